/*
 * Shows the result after an order is submitted. If preferences hold a non-empty saved success
 * response, the fragment shows it as HTML in a WebView. Otherwise it shows the scrollable default
 * layout. The "show order" button opens OrderDetailsActivity when the arguments gave an order id,
 * and it always finishes the host activity.
 */
package rs.netlink.android.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import rs.netlink.android.R;
import rs.netlink.android.old.config.AppPreferences;

public class OrderSuccessFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private ScrollView scrollContainer;

    Button showOrderButton;

    String orderId;
    String htmlContent;
    String totalPriceString;

    private void openOrderDetails() {
        // Details open only when an order id was passed. totalPriceString is forwarded so the
        // details screen can show this text as the total, because no int price is sent.
        if (orderId != null) {
            Intent orderDetailsIntent = new Intent(getActivity(), OrderDetailsActivity.class);
            orderDetailsIntent.putExtra("orderId", orderId);
            orderDetailsIntent.putExtra("totalPriceString", totalPriceString);
            startActivity(orderDetailsIntent);
        }

        // Runs whether or not details were opened, so the button always closes the order form
        // flow.
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_form_success, container, false);

        // The host must be an AppCompatActivity with a support action bar, or this cast or the
        // title call fails.
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        appCompatActivity.getSupportActionBar()
                .setTitle(R.string.orders_order_form_success_toolbar_title);

        scrollContainer = view.findViewById(R.id.scrollViewContainer);

        webView = view.findViewById(R.id.webViewOrderSuccess);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        // The saved response is read when the view is created, so the last stored value is the one
        // shown.
        htmlContent = AppPreferences.getInstance(getActivity()).getOrderSuccessResponse();

        //load order details
        if (getArguments() != null) {
            orderId = getArguments().getString("orderId");
            totalPriceString = getArguments().getString("totalPriceString");
        }

        if (!htmlContent.isEmpty()) {
            scrollContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // With a null base URL, the HTML loads as a standalone document, and relative links
            // inside it do not resolve to a site.
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        } else {
            scrollContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        showOrderButton = view.findViewById(R.id.button_show_order);
        // The fragment is its own click listener, and onClick picks the action by view id.
        showOrderButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_show_order:
                openOrderDetails();
                break;
        }
    }

}
