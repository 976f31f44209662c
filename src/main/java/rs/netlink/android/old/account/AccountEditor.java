/*
 * Fetches and updates the signed-in customer's profile through the API and reports each outcome to
 * one AccountListener. loadAccountInfo posts the stored user's id and editAccount PUTs the edited
 * profile; each first adds the user's token as a header on the inherited client. The two handlers
 * parse the JSON reply, save the parsed User through PreferencesManager and then notify the
 * listener. Error codes are 1 for unreadable or incomplete JSON, 2 for no network, 3 when
 * parseMessages returns true, 5 for a tax number message on edit, or else the HTTP status from
 * onFailure.
 */
package rs.netlink.android.old.account;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;

public class AccountEditor extends ApiClient {

    /**
     * Set only in the constructor. Every result of both operations, success or error, reaches the
     * caller through this listener.
     */
    private AccountListener listener;
    Context context;

    /**
     * Handles the account_info reply. The outer catch covers a body that is not JSON at all. The
     * inner catch covers a JSON reply that lacks responseData or user. Both report code 1.
     */
    AsyncHttpResponseHandler accountInfoHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String json = new String(responseBody);

            try {
                JSONObject jobj = new JSONObject(json);
                try {
                    ArrayList<String> requiredFields = new ArrayList<>();
                    requiredFields.add("token");
                    requiredFields.add("userId");
                    if (!parseMessages(jobj, requiredFields)) {
                        JSONObject responseData = jobj.getJSONObject("responseData");
                        User user = parseUser(context, responseData.getJSONObject("user"));

                        // The user is saved before the listener is called, so a listener that
                        // reads PreferencesManager already sees the fresh profile.
                        PreferencesManager.getInstance(context).saveUser(user);
                        listener.onAccountInfo(user);
                    } else {
                        listener.onAccountInfoError(3);
                    }
                } catch (JSONException e) {
                    listener.onAccountInfoError(1);
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                listener.onAccountInfoError(1);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The HTTP status becomes the error code, so it shares one code space with the 1, 2
            // and 3 used above.
            listener.onAccountInfoError(statusCode);
        }
    };

    /**
     * Follows the same flow as accountInfoHandler, but checks the edit form's field names and
     * reports through onAccountUpdated and onAccountUpdateError.
     */
    AsyncHttpResponseHandler editAccountHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String json = new String(responseBody);

            try {
                JSONObject jobj = new JSONObject(json);

                try {
                    ArrayList<String> requiredFields = new ArrayList<>();
                    requiredFields.add("token");
                    requiredFields.add("title");
                    requiredFields.add("userId");
                    requiredFields.add("last_name");
                    requiredFields.add("date_of_birth");
                    requiredFields.add("email");
                    requiredFields.add("phone");
                    requiredFields.add("street"); // адреса
                    requiredFields.add("street_number"); // бр
                    requiredFields.add("city");
                    requiredFields.add("post_code");
                    requiredFields.add("pib");
                    requiredFields.add("company_name");

                    if (!parseMessages(jobj, requiredFields)) {
                        JSONObject responseData = jobj.getJSONObject("responseData");
                        User user = parseUser(context, responseData.getJSONObject("user"));

                        PreferencesManager.getInstance(context).saveUser(user);
                        listener.onAccountUpdated(user);
                    } else {
                        listener.onAccountUpdateError(3);
                    }
                } catch (JSONException e) {
                    // When the success path throws, the reply is read again as a validation
                    // answer. Status 3 with a pib message shows that text as a long toast and
                    // reports 5; any other status reports 1. If responseData, status, messages or
                    // pib is itself missing, the JSONException thrown here leaves this catch, and
                    // the outer catch reports code 1.
                    JSONObject responseData = jobj.getJSONObject("responseData");
                    if (responseData.getInt("status") == 3) {
                        JSONObject messages = responseData.getJSONObject("messages");
                        String pib = messages.getString("pib");
                        Toast.makeText(context, pib, Toast.LENGTH_LONG).show();
                        listener.onAccountUpdateError(5);
                    } else {
                        listener.onAccountUpdateError(1);
                    }

                    e.printStackTrace();
                }
            } catch (JSONException e) {
                listener.onAccountUpdateError(1);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            listener.onAccountUpdateError(statusCode);
        }
    };

    public AccountEditor(Context c, AccountListener l) {
        listener = l;
        context = c;
    }

    /**
     * Reads the user saved by an earlier login from PreferencesManager. The header has to be added
     * before post so that the request carries it. With no network it reports 2 and sends nothing.
     */
    public void loadAccountInfo() {
        if (isNetworkAvailable(context)) {
            User user = PreferencesManager.getInstance(context).getUser();
            // The token header comes from the stored user's token and stays set on the shared
            // client.
            client.addHeader("token", user.getToken());
            RequestParams params = new RequestParams();
            params.put("userId", user.getCustomerId());
            post("customer/account_info", params, accountInfoHandler, 0, context);
        } else {
            listener.onAccountInfoError(2);
        }
    }

    /**
     * Sends the whole profile as a PUT. Several User getters feed form fields under other names,
     * for example title comes from getTitle and email from getEmail, so a change to either side
     * must keep this mapping.
     */
    public void editAccount(User user) {
        if (isNetworkAvailable(context)) {
            // Takes the token from the passed user, not the stored one, so the User handed in must
            // still carry its token.
            client.addHeader("token", user.getToken());
            RequestParams params = new RequestParams();
            params.put("userId", user.getCustomerId());
            params.put("title", user.getTitle());
            params.put("first_name", user.getFirstName());
            params.put("last_name", user.getLastName());
            params.put("date_of_birth", user.getDateOfBirth());
            params.put("email", user.getEmail());
            params.put("phone", user.getPhone());
            params.put("street", user.getStreet()); // улица
            params.put("street_number", user.getStreetNumber()); // бр улице
            params.put("city", user.getCity());// место
            params.put("post_code", user.getPostCode()); // zip
            params.put("mobile", user.getMobile());
            params.put("floor", user.getFloor()); // спрат
            params.put("flat", user.getFlat()); // стан
            params.put("quarter", user.getQuarter());
            // The tax number is sent as pib, the same name the handler looks up in the messages of
            // a status 3 reply.
            params.put("pib", user.getTaxNumber());
            params.put("company_name", user.getCompanyName());
            // Sent as a PUT rather than a POST; editAccountHandler handles the reply.
            put("customer/edit_account", params, editAccountHandler, 0, context);
        } else {
            listener.onAccountUpdateError(2);
        }
    }

    /**
     * Account info results arrive on onAccountInfo and onAccountInfoError, and edit results on
     * onAccountUpdated and onAccountUpdateError, each error with the codes described above.
     */
    public interface AccountListener {

        void onAccountInfo(User u);

        void onAccountUpdated(User u);

        void onAccountInfoError(int code);

        void onAccountUpdateError(int code);
    }
}
