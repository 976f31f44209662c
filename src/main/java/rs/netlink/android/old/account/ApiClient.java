/*
 * Base for the account API classes. It sends requests through one shared static AsyncHttpClient
 * and resolves relative paths against the API root from AppPreferences. Subclasses call get, post,
 * put or postWithHeaders with their own response handler. In the handler they call parseMessages
 * to decide between the error-message branch and the data branch, and may call parseUser to merge
 * a user JSON object into the stored User. Each call to these helpers sets the user agent and
 * timeout on the same client. Because of that, those settings and any header added through
 * addHeader carry over to every later request from any subclass.
 */
package rs.netlink.android.old.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.config.CustomerType;

public class ApiClient {

    /**
     * Built once per process from the platform release and SDK level. It is sent on every request
     * by the helpers below.
     */
    private static final String USER_AGENT = "Tehnomanija/2.4.47 (Android; v"+ Build.VERSION.RELEASE + "; SDK " + Build.VERSION.SDK_INT + "; app build 24161)";

    /**
     * Holds one server-side message text, either a general alert or a field message, collected by
     * parseMessages.
     */
    public class Message {

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setKey(String key) {

        }
    }

    /**
     * One shared static instance for all subclasses. Settings applied for one request remain for
     * the next.
     */
    protected static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Requests the relative url after buildUrl resolves it. A timeout of 0 means the 20000 ms
     * default; any other value is passed through unchanged.
     */
    protected static void get(String url, RequestParams params,
                              AsyncHttpResponseHandler responseHandler, int timeout, Context context) {
        client.setUserAgent(USER_AGENT);

        if (timeout == 0) {
            client.setTimeout(20000);
        } else {
            client.setTimeout(timeout);
        }

        url = buildUrl(url, context);

        client.get(url, params, responseHandler);
    }

    protected static void post(String url, RequestParams params,
                               AsyncHttpResponseHandler responseHandler, int timeout, Context context) {
        client.setUserAgent(USER_AGENT);

        if (timeout == 0) {
            client.setTimeout(20000);
        } else {
            client.setTimeout(timeout);
        }

        // A null params value takes the overload without a body, so no empty parameter set is
        // sent.
        if (params == null) {
            client.post(buildUrl(url, context), responseHandler);
        } else {
            client.post(buildUrl(url, context), params, responseHandler);
        }
    }

    protected static void put(String url, RequestParams params,
                              AsyncHttpResponseHandler responseHandler, int timeout, Context context) {
        client.setUserAgent(USER_AGENT);

        if (timeout == 0) {
            client.setTimeout(20000);
        } else {
            client.setTimeout(timeout);
        }

        if (params == null) {
            client.put(buildUrl(url, context), responseHandler);
        } else {
            client.put(buildUrl(url, context), params, responseHandler);
        }
    }

    /**
     * Unlike the other helpers, the url is used exactly as given, without buildUrl. The caller
     * must pass an absolute address.
     */
    protected static void getOptionalParams(String url, RequestParams params,
                                            AsyncHttpResponseHandler responseHandler, int timeout) {

        client.setUserAgent(USER_AGENT);

        if (timeout == 0) {
            client.setTimeout(20000);
        } else {
            client.setTimeout(timeout);
        }

        if (params == null) {
            client.get(url, responseHandler);
        } else {
            client.get(url, params, responseHandler);
        }
    }

    /**
     * Every entry in headers is added to the shared client before posting. The headers map must be
     * non-null.
     */
    protected static void postWithHeaders(String url, Map<String, String> headers, RequestParams params,
                                          AsyncHttpResponseHandler responseHandler, int timeout, Context context) {
        client.setUserAgent(USER_AGENT);

        if (timeout == 0) {
            client.setTimeout(20000);
        } else {
            client.setTimeout(timeout);
        }

        for(String name : headers.keySet()) {
            client.addHeader(name, headers.get(name));
        }

        client.post(buildUrl(url, context), params, responseHandler);
    }

    /**
     * Adds a leading slash when it is missing, then prefixes the configured API root. For example,
     * "brands" and "/brands" both become the API root plus "/brands". The url must have at least
     * one character.
     */
    private static String buildUrl(String url, Context context) {
        if (url.charAt(0) != '/') {
            url = "/" + url;
        }

        return AppPreferences.getInstance(context).getApiUrl() + url;
    }

    /**
     * Counts as available whenever the system reports any active network. Connection state is not
     * checked.
     */
    protected boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Starts from the stored user, or a new User when none is stored, so fields missing from data
     * keep their earlier values. Most keys are skipped when absent or JSON null. title,
     * date_of_birth, email, customer_id and token are checked only for presence. Each value is
     * copied into the setter named next to it.
     */
    public User parseUser(Context context, JSONObject data) throws JSONException {

        User entry = PreferencesManager.getInstance(context).getUser();

        if (entry == null) {
            entry = new User();
        }

        if (data.has("first_name") && !data.isNull("first_name")) {
            entry.setFirstName(data.getString("first_name"));
        }

        if (data.has("last_name") && !data.isNull("last_name")) {
            entry.setLastName(data.getString("last_name"));
        }

        if (data.has("title")) {
            entry.setTitle(data.getString("title"));
        }

        if (data.has("date_of_birth")) {
            entry.setDateOfBirth(data.getString("date_of_birth"));
        }

        if (data.has("email")) {
            entry.setEmail(data.getString("email"));
        }

        if (data.has("phone") && !data.isNull("phone")) {
            entry.setPhone(data.getString("phone"));
        }

        if (data.has("street") && !data.isNull("street")) {
            entry.setStreet(data.getString("street"));
        }

        if (data.has("street_number") && !data.isNull("street_number")) {
            entry.setStreetNumber(data.getString("street_number"));
        }

        if (data.has("city") && !data.isNull("city")) {
            entry.setCity(data.getString("city"));
        }

        if (data.has("post_code") && !data.isNull("post_code")) {
            entry.setPostCode(data.getString("post_code"));
        }

        if (data.has("mobile") && !data.isNull("mobile")) {
            entry.setMobile(data.getString("mobile"));
        }

        if (data.has("floor") && !data.isNull("floor")) {
            entry.setFloor(data.getString("floor"));
        }

        if (data.has("flat") && !data.isNull("flat")) {
            entry.setFlat(data.getString("flat"));
        }

        if (data.has("quarter") && !data.isNull("quarter")) {
            entry.setQuarter(data.getString("quarter"));
        }

        if (data.has("customer_id")) {
            entry.setCustomerId(data.getString("customer_id"));
        }

        if (data.has("token")) {
            entry.setToken(data.getString("token"));
        }

        // The customer type defaults to fizicko and is overwritten by "type" when the response has
        // it.
        entry.setCustomerType(CustomerType.fizicko.toString());


        if (data.has("type")) {
            entry.setCustomerType(data.getString("type"));
        }

        // Only a type equal to pravno reads the company fields pib and company_name.
        if (entry.getCustomerType().equals(CustomerType.pravno.toString())) {
            entry.setTaxNumber(data.optString("pib", entry.getTaxNumber()));

            if (data.has("pib")) {
                entry.setTaxNumber(data.getString("pib"));
            }

            if (data.has("company_name")) {
                entry.setCompanyName(data.getString("company_name"));
            }
        }

        return entry;
    }

    //lista grešaka
    protected ArrayList<Message> messages = new ArrayList<Message>();

    public ArrayList<Message> getMessages() {
        return messages;
    }


    /**
     * Returns true when responseData.status is 0, which the subclasses treat as the failure
     * branch. Any other status returns false and leaves the previous messages untouched. Throws
     * JSONException when responseData or status is missing.
     */
    protected boolean parseMessages(JSONObject data, ArrayList<String> keys) throws JSONException {


        JSONObject responseData = data.getJSONObject("responseData");

        int status = responseData.getInt("status");

        if (status == 0) {

            JSONObject messages = responseData.getJSONObject("messages");
            // Cleared only on the failure branch, so the list reflects the most recent failed
            // response.
            this.messages.clear();

            //PRVO uzmi general greske
            if (messages.has("alert")) {
                Message entry = new Message();
                entry.setText(messages.getString("alert"));
                entry.setKey("alert");

                this.messages.add(entry);
            }

            // sada ostale
            for (int i=0; i < keys.size(); ++i) {

                // Field messages are collected only for the keys the caller passes, after the
                // general alert. An empty key list yields at most the alert.
                if (messages.has(keys.get(i))) {
                    Message entry = new Message();
                    entry.setText(messages.getString(keys.get(i)));
                    entry.setKey(keys.get(i));

                    this.messages.add(entry);
                }

            }

            return true;

        } else {

            return false;

        }

    }

};
