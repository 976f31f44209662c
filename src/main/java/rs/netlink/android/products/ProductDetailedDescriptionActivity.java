/*
 * Shows one product's code, name and full HTML description, with menu actions to open the cart or
 * share the product link. onCreate reads the Product from the "product_item" extra. populateViews
 * then fills the two text views and loads the description into a WebView. The share action builds
 * its subject from the title text that populateViews set.
 */
package rs.netlink.android.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.parceler.Parcels;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.entities.Product;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.PreferencesManager;

public class ProductDetailedDescriptionActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView codeView;
    TextView titleView;
    WebView descriptionView;
    Product product;

    /**
     * Needs product and all three views assigned first; onCreate assigns them before calling this
     * method.
     */
    private void populateViews()
    {
        codeView.setText(product.getCode());
        titleView.setText(product.getName());

        String description = product.getDescription();

        // The description string is the page content itself and is rendered as HTML, so markup in
        // it is interpreted rather than shown as text.
        descriptionView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detailed_description);
        toolbar = findViewById(R.id.toolbar_activity_product_detailed_description);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        codeView = findViewById(R.id.text_view_code);
        titleView = findViewById(R.id.text_view_title);
        TextView descriptionText = findViewById(R.id.text_view_description);
        descriptionView = findViewById(R.id.wvDescription);

        product = Parcels.unwrap(getIntent().getParcelableExtra("product_item"));
        populateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cart and share items are made visible here. The badge shows the basket count stored
        // in preferences at the moment the menu is built.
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
            // Cart opens MainActivity with the "show_fragment" extra set to "cart", which tells it
            // which screen to show.
            case R.id.action_main_menu_show_cart:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("show_fragment", "cart");
                startActivity(intent);
                return true;
            case R.id.action_main_menu_share:
                // Share sends the product's share URL as plain text through the system chooser,
                // with a subject made from a fixed prefix and the displayed title.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, product.getShareUrl());
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Pogleadaj " + titleView.getText().toString());
                startActivity(Intent.createChooser(sendIntent, "Share"));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
