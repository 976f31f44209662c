/*
 * Fetches the user's notification list. load() adds the token header and GETs "notification-list".
 * The handler reads responseData.messages, builds one NotificationInfo per entry from its nested
 * aps and data objects, and sorts the list newest-first by date string. It then passes the list to
 * the callback. Progress and failures are also written through Logger. Error codes follow the
 * other API classes: 2 means no network, 1 means unparsable JSON, and any other code is the HTTP
 * status.
 */
package rs.netlink.android.old.account;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.NotificationInfo;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;

public class NotificationsApi extends ApiClient {

    public interface NotificationsCallback {
        void onNotificationsLoaded(ArrayList<NotificationInfo> notifications);
        void onNotificationsError(int code);
    }

    private NotificationsCallback callback;
    Context context;

    public NotificationsApi(Context context, NotificationsCallback callback) {

        Logger.logTimestamp();

        this.callback = callback;

        this.context = context;
    }

    /**
     * A stored user is required for the token header.
     */
    public void load() {
        Logger.logTimestamp();

        if (isNetworkAvailable(context)) {
            User user = PreferencesManager.getInstance(context).getUser();

            client.addHeader("token", user.getToken());

            ApiClient.get("notification-list", null, handler, 0, context);

        } else {
            callback.onNotificationsError(2);
        }
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int code, Header[] headers, byte[] responseBody) {


            Logger.logMessage("success?");

            String response = new String(responseBody);

            try {
                JSONObject data = new JSONObject(response);
                try {

                    ArrayList<String> keys = new ArrayList<String>();

                    if (!parseMessages(data, keys)) {
                        JSONObject responseData = data.getJSONObject("responseData");

                        ArrayList<NotificationInfo> notifications = new ArrayList<>();

                        JSONArray items = responseData.getJSONArray("messages");



                        for (int i = 0; i < items.length(); ++i) {

                            JSONObject alert = items.getJSONObject(i);

                            // Each list entry nests its content as messages.aps for the alert text
                            // and messages.data for the payload. Both must exist or the whole load
                            // fails with error 1.
                            JSONObject finalData = alert.getJSONObject("messages");

                            JSONObject aps = finalData.getJSONObject("aps");
                            JSONObject payload = finalData.getJSONObject("data");

                            NotificationInfo notification = new NotificationInfo();
                            if (!aps.isNull("alert")) {
                                notification.setAlertText(aps.getString("alert"));
                            }

                            if (!payload.isNull("notification_id")) {
                                notification.setId(payload.getString("notification_id"));
                            }

                            if (!payload.isNull("type")) {
                                notification.setTargetType(payload.getString("type"));
                            }

                            if (!payload.isNull("date")) {
                                notification.setDate(payload.getString("date"));
                            }

                            if (!payload.isNull("item_name")) {
                                notification.setMessage(payload.getString("item_name"));
                            }

                            if (!payload.isNull("item_id")) {
                                notification.setTargetId(payload.getString("item_id"));
                            }

                            // Only a read value of exactly 1 sets read to true. Any other
                            // number sets false, and null leaves the default.
                            if (!payload.isNull("read")) {
                                notification.setRead(payload.getInt("read") == 1);
                            }

                            notifications.add(notification);

                        }

                        Logger.logMessage("success it is!");


                        // The date string is stored through setDate and compared as text in
                        // reverse, so later dates come first when the strings sort
                        // chronologically.
                        Collections.sort(notifications, new Comparator<NotificationInfo>() {
                            @Override
                            public int compare(NotificationInfo lhs, NotificationInfo rhs) {

                                // An entry without a date compares equal to any other entry.
                                if (lhs.getDate() == null || rhs.getDate() == null) {
                                    return 0;
                                }

                                return rhs.getDate().compareTo(lhs.getDate());
                            }
                        });

                        callback.onNotificationsLoaded(notifications);

                    } else {
                        Logger.logError("fail 1");
                        callback.onNotificationsError(3);
                    }

                } catch (JSONException e) {
                    Logger.logMessageWithException("fail 2", e);

                    callback.onNotificationsError(1);
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                Logger.logMessageWithException("fail 3", e);

                callback.onNotificationsError(1);
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int code, Header[] headers, byte[] responseBody,
                              Throwable error) {

            Logger.logError("failure "+code + " /// ");


            // The HTTP status from the library is forwarded as the error code after logging.
            callback.onNotificationsError(code);
        }

    };

}
