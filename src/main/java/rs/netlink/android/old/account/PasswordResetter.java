/*
 * Asks the server to reset the password for an email address and reports the result to a
 * ResetListener. resetPassword posts only the email and sends no token. resetHandler treats
 * responseData.status 1 as success and any other status as error 3. It passes along the alert text
 * from messages when there is one, and an empty string otherwise. Unlike the other account calls
 * it does not use parseMessages.
 */
package rs.netlink.android.old.account;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetter extends ApiClient {

    private ResetListener listener;
    Context context;

    AsyncHttpResponseHandler resetHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String json = new String(responseBody);

            try {
                JSONObject jobj = new JSONObject(json);
                try {
                    JSONObject responseData = jobj.getJSONObject("responseData");
                    int status = responseData.getInt("status");
                    // Status 1 is the only success value. For example, status 3 with
                    // messages.alert set leads to onResetError(3, that text).
                    if (status == 1) {
                        listener.onResetSucceeded();
                    } else {
                        // The nested has checks keep a reply without messages or alert at code 3,
                        // instead of letting it throw and become code 1.
                        if (responseData.has("messages")) {
                            JSONObject messages = responseData.getJSONObject("messages");
                            if (messages.has("alert")) {
                                String error = messages.getString("alert");
                                listener.onResetError(3, error);
                            } else {
                                listener.onResetError(3, "");
                            }
                        } else {
                            listener.onResetError(3, "");
                        }
                    }
                } catch (JSONException e) {
                    listener.onResetError(1, "");
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                listener.onResetError(1, "");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Transport and HTTP failures pass the status as the code with an empty message, like
            // the no-network case below.
            listener.onResetError(statusCode, "");
        }
    };

    public PasswordResetter(Context c, ResetListener l) {
        listener = l;
        context = c;
    }

    public void resetPassword(String email) {
        if (isNetworkAvailable(context)) {
            RequestParams params = new RequestParams();
            params.put("email", email);
            post("customer/reset_password", params, resetHandler, 0, context);
        } else {
            listener.onResetError(2, "");
        }
    }

    public interface ResetListener {

        void onResetSucceeded();

        void onResetError(int code, String error);
    }
}
