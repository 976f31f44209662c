/*
 * Sends email, password and device id to the login endpoint and turns the reply into one of three
 * outcomes for the LoginListener: a parsed and saved User, a demand to change the password, or an
 * error code. login stores the submitted User in pendingUser before sending. The handler reads it
 * back when the reply asks for a password reset, so that path reports the submitted user and its
 * email, not a parsed one.
 */
package rs.netlink.android.old.account;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;

/**
 * Logs in with email and password, or tells the listener that a password change is required. The
 * listener's onLoginFailed gets the usual codes 1, 2 and 3 or an HTTP status.
 */
public class Login extends ApiClient {

    private LoginListener listener;
    Context context;
    /**
     * Set at the start of every login call, even when there is no network. A second login before
     * the first reply arrives replaces it, so the reset path then reports the newer user.
     */
    private User pendingUser;

    AsyncHttpResponseHandler loginHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String json = new String(responseBody);

            try {
                JSONObject jobj = new JSONObject(json);
                try {
                    // Read before the reset check, so a reply without responseData fails with code
                    // 1 on either path.
                    JSONObject responseData = jobj.getJSONObject("responseData");
                    // the server may demand a password change before a regular login
                    if (responseData.has("data")) {
                        JSONObject dataObj = responseData.getJSONObject("data");
                        // When reset_password is true, nothing is parsed or saved and the listener
                        // gets isChangePassword true. A false flag, or a missing data or
                        // reset_password key, falls through to the normal login path.
                        if (dataObj.has("reset_password")) {
                            boolean reset_password = dataObj.getBoolean("reset_password");
                            if (reset_password) {
                                listener.onLoginSucceeded(pendingUser, true, pendingUser.getEmail());
                                return;
                            }
                        }
                    }

                    ArrayList<String> requiredFields = new ArrayList<>();

                    requiredFields.add("email");
                    requiredFields.add("password");
                    requiredFields.add("devId");

                    if (!parseMessages(jobj, requiredFields)) {
                        User user = parseUser(context, responseData.getJSONObject("user"));
                        PreferencesManager.getInstance(context).saveUser(user);
                        // The email passed along is the one parsed from the server's user, not the
                        // one the caller submitted.
                        listener.onLoginSucceeded(user, false, user.getEmail());
                    } else {
                        listener.onLoginFailed(3);
                    }
                } catch (JSONException e) {
                    listener.onLoginFailed(1);
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                listener.onLoginFailed(1);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            listener.onLoginFailed(statusCode);
        }
    };

    public Login(Context c, LoginListener l) {
        listener = l;
        context = c;
    }

    public void login(User user) {
        pendingUser = user;
        if (isNetworkAvailable(context)) {
            RequestParams params = new RequestParams();
            params.put("email", user.getEmail());
            params.put("password", user.getPassword());
            params.put("devId", user.getDeviceId());
            post("customer/login", params, loginHandler, 0, context);
        } else {
            listener.onLoginFailed(2);
        }
    }

    public interface LoginListener {
        void onLoginSucceeded(User user, boolean isChangePassword, String email);

        void onLoginFailed(int code);

    }

}
