/*
 * Logs a customer in with a Facebook access token. loginWithFacebook sends the token as an
 * access-token header, with the device id as the only form field. facebookLoginHandler parses the
 * reply into a User, saves it through PreferencesManager and tells the FacebookListener. Failures
 * reach onLoginError as 1 for unparsable or incomplete JSON, 2 for no network, 3 when
 * parseMessages returns true, or the HTTP status.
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

public class FacebookLogin extends ApiClient {

    private FacebookListener listener;
    Context context;

    AsyncHttpResponseHandler facebookLoginHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String json = new String(responseBody);

            try {
                JSONObject jobj = new JSONObject(json);
                try {
                    ArrayList<String> requiredFields = new ArrayList<>();

                    requiredFields.add("email");
                    requiredFields.add("first_name");
                    requiredFields.add("last_name");
                    requiredFields.add("phone");
                    requiredFields.add("password");
                    requiredFields.add("devId");
                    requiredFields.add("pib");
                    requiredFields.add("company_name");

                    // Only a false result from parseMessages leads to reading responseData.user. A
                    // missing user object then throws and is reported as 1, not 3.
                    if (!parseMessages(jobj, requiredFields)) {
                        JSONObject responseData = jobj.getJSONObject("responseData");
                        User user = parseUser(context, responseData.getJSONObject("user"));
                        // The user is saved before onLoggedIn, so the listener can rely on
                        // PreferencesManager already holding it.
                        PreferencesManager.getInstance(context).saveUser(user);
                        listener.onLoggedIn(user);
                    } else {
                        listener.onLoginError(3);
                    }
                } catch (JSONException e) {
                    listener.onLoginError(1);
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                listener.onLoginError(1);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            listener.onLoginError(statusCode);
        }
    };

    public FacebookLogin(Context c, FacebookListener l) {
        listener = l;
        context = c;
    }

    public void loginWithFacebook(String token) {
        if (isNetworkAvailable(context)) {
            // The token travels in a per-request header map passed to postWithHeaders, not through
            // client.addHeader as in AccountEditor and OrderLoader.
            Map<String, String> headers = new HashMap<>(1);
            headers.put("access-token", token);

            String deviceId;
            RequestParams params = new RequestParams();
            deviceId = AppPreferences.getInstance(context).getDeviceId();
            // fall back to a generated id when none is stored
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = AppUtils.getOrCreateDeviceId(context);
            }
            // devId is the only form field, and a non-empty value is sent in every request: a
            // stored id wins, otherwise AppUtils supplies one.
            params.put("devId", deviceId);

            postWithHeaders("customer/login_fb", headers, params, facebookLoginHandler, 0, context);
        } else {
            listener.onLoginError(2);
        }
    }

    public interface FacebookListener {

        void onLoggedIn(User user);

        void onLoginError(int code);
    }

}
