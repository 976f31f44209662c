/*
 * Marks one notification as read on the server. markRead adds the stored user's token header to
 * the shared client and POSTs the notification_id to "read-notification". The result is reported
 * through the callback.
 */
package rs.netlink.android.old.account;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;

public class ReadApi extends ApiClient {

    public interface ReadCallback {
        void onMarkedRead();
        void onError(int code);
    }

    Context context;

    private ReadCallback callback;

    public ReadApi(Context context, ReadCallback callback) {
        this.callback = callback;

        this.context = context;
    }

    /**
     * A stored user is required, since its token is read without a null check. Without a network,
     * error 2 is reported and nothing is sent.
     */
    public void markRead(String id) {

        if (isNetworkAvailable(context)) {
            User user = PreferencesManager.getInstance(context).getUser();

            client.addHeader("token", user.getToken());

            RequestParams params = new RequestParams();
            params.put("notification_id", id);

            ApiClient.post("read-notification", params, handler, 0, context);

        } else {
            callback.onError(2);
        }
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        // Any success response counts as done; the body is not parsed.
        @Override
        public void onSuccess(int code, Header[] headers, byte[] responseBody) {
            callback.onMarkedRead();
        }

        @Override
        public void onFailure(int code, Header[] headers, byte[] responseBody,
                              Throwable error) {
            callback.onError(code);
        }

    };

}
