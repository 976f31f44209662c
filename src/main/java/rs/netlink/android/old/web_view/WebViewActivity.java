/*
 * Opens one page in a WebView with JavaScript on. The page address is the configured API URL plus
 * an optional page id from the "urlId" extra. Known ids ("terms", "delivery", "payment") also set
 * the screen title. A missing or unknown id loads the bare base URL.
 */
package rs.netlink.android.old.web_view;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import rs.netlink.android.R;
import rs.netlink.android.old.BasicActivity;
import rs.netlink.android.old.config.AppPreferences;

public class WebViewActivity extends BasicActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays empty when there is no extra. The default branch also empties any unknown id, so
        // only the three listed ids can reach the URL.
        String urlId = "";
        if (getIntent().hasExtra("urlId")) {
            urlId = getIntent().getExtras().getString("urlId");
            switch (urlId) {
                case "terms":
                    urlId = "terms";
                    setTitle(getString(R.string.title_activity_terms));
                    break;
                case "delivery":
                    urlId = "delivery";
                    setTitle(getString(R.string.title_activity_delivery));
                    break;
                case "payment":
                    urlId = "payment";
                    setTitle(getString(R.string.title_activity_payment));
                    break;
                default:
                    urlId = "";
                    break;
            }
        }

        WebView webView = findViewById(R.id.webViewTerms);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        String baseUrl = AppPreferences.getInstance(this).getApiUrl();

        // A "/" is added only when neither side has one. For example, base "a/b" and id "delivery"
        // give "a/b/delivery", base "a/b/" gives the same, and an empty id gives "a/b/". An empty
        // base URL makes charAt throw.
        String separator = "";
        if (baseUrl.charAt(baseUrl.length()-1) != '/' && (urlId.isEmpty() || urlId.charAt(0) != '/')) {
            separator = "/";
        }

        webView.loadUrl(baseUrl + separator + urlId);

    }
}
