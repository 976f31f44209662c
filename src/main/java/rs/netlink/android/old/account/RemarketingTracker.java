/*
 * Fires a remarketing conversion request and reports the outcome to a RemarketingListener. The
 * response body is never read, so any successful reply counts as sent. The handler is built anew
 * on each call inside sendRemarketingCode and logs every outcome through Logger before notifying
 * the listener.
 */
package rs.netlink.android.old.account;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import rs.netlink.android.misc.Logger;

public class RemarketingTracker extends ApiClient {

    private RemarketingListener listener;
    Context context;

    public RemarketingTracker(Context c, RemarketingListener l) {
        listener = l;
        context = c;
    }

    public void sendRemarketingCode() {
        if (isNetworkAvailable(context)) {
            AsyncHttpResponseHandler remarketingHandler = new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.logMessage("sendRemarketingCode success");
                    listener.onRemarketingSent();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Logger.logError("sendRemarketingCode failure " + statusCode);
                    listener.onRemarketingError(statusCode);
                }
            };

            // Passes an absolute address to getOptionalParams with no params and no Context,
            // unlike the relative API paths used by the other classes.
            getOptionalParams("https://www.googleadservices.com/pagead/conversion/YOUR_CONVERSION_ID", null, remarketingHandler, 0);
        } else {
            // With no network it reports code 2, the same code the other classes use for that
            // case, and sends no request.
            listener.onRemarketingError(2);
        }
    }

    public interface RemarketingListener {

        void onRemarketingSent();

        void onRemarketingError(int code);
    }
}
