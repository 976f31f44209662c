/*
 * Registers a push notification token with the server. registerToken builds a POST to
 * "push_notification" with the token and a fixed type "1" as parameters. It sends the stored
 * user's token and a device id as headers. The handler reports onTokenRegistered when the response has no
 * status-0 messages, and otherwise error 3. Error 1 means unparsable JSON, 2 means no network, and
 * any other code is the HTTP status.
 */
package rs.netlink.android.old.account;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.config.AppUtils;

public class PushApi extends ApiClient {

    private PushCallback callback;
    private Context context;

    public interface PushCallback {
        void onError(int code);
        void onTokenRegistered();
    }

    public PushApi(Context context, PushCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The user header is optional: with no stored user, only devId is sent.
     */
    public void registerToken(String token) {

        if (isNetworkAvailable(context)) {
            User user = PreferencesManager.getInstance(context).getUser();


            Map<String, String> extra = new HashMap<String, String>();
            if (user != null) {
                extra.put("token", user.getToken());
            }

            RequestParams params = new RequestParams();
            params.put("notification_token", token);
            params.put("type", "1");

            String deviceId = AppPreferences.getInstance(context).getDeviceId();
            // Falls back to AppUtils when preferences hold no device id or an empty one, so devId
            // is always sent.
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = AppUtils.getOrCreateDeviceId(context);
            }

            extra.put("devId", deviceId);


            // The headers are added to the shared client and stay on it for later requests from
            // other API classes.
            ApiClient.postWithHeaders("push_notification", extra, params, handler, 0, context);

        } else {
            callback.onError(2); // nema networka
        }
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int code, Header[] headers, byte[] responseBody) {

            String response = new String(responseBody);

            try {

                JSONObject data = new JSONObject(response);
                try {

                    ArrayList<String> keys = new ArrayList<String>();

                    // These keys match the posted parameters, so validation messages about them
                    // are collected into messages.
                    keys.add("notification_token");
                    keys.add("type");

                    if (!parseMessages(data, keys)) {
                        callback.onTokenRegistered();
                    } else {
                        callback.onError(3);
                    }

                }  catch (JSONException e) {
                    callback.onError(1); // json error
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                callback.onError(1); // json error
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int code, Header[] headers, byte[] responseBody,
                              Throwable error) {
            callback.onError(code);
        }

    };
}
