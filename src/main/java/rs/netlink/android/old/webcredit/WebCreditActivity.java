/*
 * Runs a credit payment for one order in a WebView. The order id comes from the intent, and the
 * user's id and token come from saved preferences. onCreate reads the order id and adds the
 * progress overlay before setupWebView, because the page callbacks show and hide that overlay.
 * Back does not return to the previous screen: it restarts MainActivity in a cleared task.
 */
package rs.netlink.android.old.webcredit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.BasicActivity;
import rs.netlink.android.old.config.AppPreferences;

public class WebCreditActivity extends BasicActivity {
    /**
     * Fields are set in onCreate: orderId from the extras, progressBar from the overlay, and
     * webView inside setupWebView.
     */
    private WebView webView;
    private String orderId;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_credit;
    }

    private void setupWebView() {
        webView = findViewById(R.id.webViewWebCredit);
        // The progress overlay is visible from onPageStarted until onPageFinished, once for each
        // page load, including redirects inside the flow.
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.logMessage(String.format("onPageFinished title: %s url: %s", view.getTitle(), url));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.logMessage(String.format("onPageStarted title: %s url: %s", view.getTitle(), url));
                progressBar.setVisibility(View.VISIBLE);
            }

            // This overload only calls super and logs nothing. The legacy overload below is the
            // one that logs the error code and failing URL.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.logMessage("onReceivedError " + errorCode + " " + description + " " + failingUrl);
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript and DOM storage are both turned on for the payment pages.
        webView.getSettings().setDomStorageEnabled(true);

        // From API 21, pages loaded over HTTPS may not load HTTP resources. Older devices keep the
        // WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // getUser must return a saved user, because its token and customer id are read without a
        // null check.
        User user = PreferencesManager.getInstance(this).getUser();
        Map<String, String> headers = new HashMap<>();
        headers.put("token", user.getToken());

        // The parameters are added with "&", not "?", so the configured credit URL must already
        // carry a query string. The token goes only as a "token" request header on this first
        // load.
        webView.loadUrl(AppPreferences.getInstance(this).getWebCreditUrl() + "&userId=" + user.getCustomerId() + "&orderId=" + orderId, headers);
        // Only the header names are logged, not the token value.
        Logger.logMessage("loading url:" + AppPreferences.getInstance(this).getWebCreditUrl() + "&userId=" + user.getCustomerId() + "&orderId=" + orderId + " headers: " + headers.keySet());
    }

    @Override
    public void onBackPressed() {
        Logger.logMessage(String.format("back pressed title: %s url: %s", webView.getTitle(), webView.getUrl()));
        // The two flags clear the whole task and start MainActivity as its new root, so back never
        // reveals the payment page or any earlier screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must not be null. A missing "orderId" leaves the value null, and it is then
        // sent as the text "null".
        orderId = getIntent().getExtras().getString("orderId");
        setTitle(getString(R.string.payment_web_credit_title));

        progressBar = AppHelper.addProgressOverlay(this);

        setupWebView();
    }
}
