/*
 * Opens the card payment page for an order in a WebView, with the order and the card choice read
 * from the launching intent. onCreate reads the extras and adds a progress overlay, then calls
 * loadPaymentPage. That method sets up the WebView client and settings and loads a URL for either
 * a standard payment, with a flag for saving the card, or a one-click payment with a stored card
 * id. Page start and finish toggle the overlay, and pressing back opens a fresh MainActivity task.
 */
package rs.netlink.android.old.payment_card;

import android.annotation.SuppressLint;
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

import androidx.annotation.RequiresApi;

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

public class PaymentCardActivity extends BasicActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String orderId;
    private String creditCardId;
    /**
     * Sent as tokenize_credit_card in standard mode; replaced by the intent extra in onCreate.
     */
    private String saveCreditCard = "0";
    /**
     * When true, one-click mode is used with creditCardId; otherwise standard mode is used.
     */
    private boolean creditCardSelected = false;

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPaymentPage(){
        webView = findViewById(R.id.webViewPaymentCard);
        // Page start shows the progress overlay and page finish hides it, and both log the page
        // title and URL.
        WebViewClient webViewClient=new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.logMessage(String.format("onPageFinished title: %s url: %s",view.getTitle(),url));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.logMessage(String.format("onPageStarted title: %s url: %s",view.getTitle(),url));
                progressBar.setVisibility(View.VISIBLE);
            }

            // The API 23 and later error callback only delegates to the default handling; the
            // older overload below also logs the error.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.logMessage("onReceivedError "+errorCode+" "+description+" "+failingUrl);

            }
        };

        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode exists only from API 21; never allowing it blocks HTTP resources on
        // an HTTPS page.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        User user = PreferencesManager.getInstance(this).getUser();

        Map<String, String> extraHeaders = new HashMap<>();
        // The user's token goes out as a "token" header on the first request only; loadUrl
        // headers do not carry over to later navigations.
        extraHeaders.put("token", user.getToken());

        String url;

        // For orderId "42" and saveCreditCard "1", the URL becomes the stored payment URL plus
        // "&orderId=42&tokenize_credit_card=1&type=MobilePayStandard".
        if(!creditCardSelected){
            url = AppPreferences.getInstance(this).getPaymentUrl() + "&orderId=" + orderId + "&tokenize_credit_card=" + saveCreditCard + "&type=MobilePayStandard";
        }else{
            url = AppPreferences.getInstance(this).getPaymentUrl() + "&orderId=" + orderId + "&credit_card_id=" + creditCardId + "&type=MobilePayOneClick";
        }

        webView.loadUrl(url, extraHeaders);
        Logger.logMessage("loading url:"+url);
    }

    @Override
    public void onBackPressed() {
        Logger.logMessage(String.format("back pressed title: %s url: %s",webView.getTitle(),webView.getUrl()));
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops this activity and the rest of its task, so back never
        // walks WebView history or returns to this page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_payment_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null, so the intent needs extras; getBoolean gives false when
        // creditCardSelected is absent.
        orderId = getIntent().getExtras().getString("orderId");
        saveCreditCard = getIntent().getExtras().getString("saveCreditCard");
        creditCardId = getIntent().getExtras().getString("creditCardId");
        creditCardSelected = getIntent().getExtras().getBoolean("creditCardSelected");
        setTitle(getString(R.string.payment_card_title));
        // The overlay is created before loadPaymentPage because the page callbacks use
        // progressBar.
        progressBar = AppHelper.addProgressOverlay(this);
        loadPaymentPage();
    }
}
