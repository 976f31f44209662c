/*
 * Shows a product's code, name and a table of its specifications. populateViews turns each
 * ProductSpecification into an HTML table row with the name and value escaped. It then wraps the
 * rows in a page with fixed styling and loads that page into a WebView. SpecificationWebViewClient
 * keeps link taps inside that WebView. The menu provides cart and share actions, reading the
 * product and title that onCreate and populateViews set.
 */
package rs.netlink.android.products;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.parceler.Parcels;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.ProductSpecification;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.PreferencesManager;

public class ProductDetailedSpecificationActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView codeView;
    TextView titleView;
    WebView specificationView;
    Product product;

    private void populateViews()
    {
        codeView.setText(product.getCode());
        titleView.setText(product.getName());

        // Rows are accumulated in this builder; an empty specification list produces an empty
        // table.
        StringBuilder sbSpecification = new StringBuilder();

        for(ProductSpecification specification : product.getSpecifications()){
            sbSpecification.append("<tr><td style=\"width: 40%; font-weight: 500; color:#555555; font-size: 14px;\">");
            // String.valueOf turns a null name or value into the text "null" instead of failing.
            // htmlEncode escapes characters such as < and &, so values appear as text rather than
            // as markup.
            sbSpecification.append(TextUtils.htmlEncode(String.valueOf(specification.getName())));
            sbSpecification.append("</td>");
            sbSpecification.append("<td style=\"width: 60%; font-weight: 300; color:rgb(102, 102, 102); font-size: 13px;\">");
            sbSpecification.append(TextUtils.htmlEncode(String.valueOf(specification.getValue())));
            sbSpecification.append("</td></tr>");
        }

        // The style gives every cell a light border and shades odd rows, so rows alternate
        // colours: the first, third and fifth rows get the light background.
        String head = "<!DOCTYPE html><html><body><head><style>\ntable, th, td {\n  border: 1px solid #e7e7e7;\n  border-collapse: collapse;\n}\ntr, td {\n  padding: 5px;\n}tbody tr:nth-child(odd){\n  background-color: #fafafa;\n}</style></head>";

        // The escaped rows go inside a full-width table, and that table completes the page begun
        // in head.
        head = head + "<table style=\"width:100%\">" + sbSpecification.toString() + "</table></body></html>";

        // The page built here refers to no outside resources, so no base URL or history URL is
        // given.
        specificationView.loadDataWithBaseURL(null, head, "text/html", "utf-8", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detailed_specification);
        toolbar = findViewById(R.id.toolbar_activity_product_detailed_description);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        codeView = findViewById(R.id.text_view_code);
        titleView = findViewById(R.id.text_view_title);
        TextView descriptionText = findViewById(R.id.text_view_description);
        specificationView = findViewById(R.id.wvDescription);
        // The client is set before any content is loaded, so every link tapped in the table is
        // handled by shouldOverrideUrlLoading below.
        specificationView.setWebViewClient(new SpecificationWebViewClient());
        specificationView.getSettings().setJavaScriptEnabled(true); //Enables JavaScript

        product = Parcels.unwrap(getIntent().getParcelableExtra("product_item"));
        populateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_new, menu);
        MenuItem cartItem = menu.findItem(R.id.action_main_menu_show_cart);
        cartItem.setVisible(true);
        MenuItem shareItem = menu.findItem(R.id.action_main_menu_share);
        shareItem.setVisible(true);
        AppHelper.updateCartBadgeView(this, menu, null, PreferencesManager.getInstance(this).getBasketCount());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_main_menu_show_cart:
                // Cart opens MainActivity with the "show_fragment" extra set to "cart", which
                // tells it which screen to show.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("show_fragment", "cart");
                startActivity(intent);
                return true;
            case R.id.action_main_menu_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the product's share URL, and the subject adds the displayed
                // title after a fixed prefix.
                sendIntent.putExtra(Intent.EXTRA_TEXT, product.getShareUrl());
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Pogleadaj " + titleView.getText().toString());
                startActivity(Intent.createChooser(sendIntent, "Share"));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Keeps link navigation inside this WebView
    public class SpecificationWebViewClient extends WebViewClient {

        /**
         * The URL is loaded into the same view and the method returns true, so the system never
         * passes the link to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
