/*
 * Loads the current user's order history. load() adds the stored user's token header to the shared
 * client and requests "orders_history/<customerId>". The handler turns responseData.orders.data
 * into OrderSummary entries and passes them to the callback. Error codes follow the other API
 * classes: 2 means no network, 1 means unparsable JSON, 3 means the server returned status 0
 * messages, and any other code is the HTTP status.
 */
package rs.netlink.android.old.account;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.adapters.items.OrderSummary;

public class OrdersApi extends ApiClient {

    public interface OrdersCallback {
        void onOrdersLoaded(ArrayList<OrderSummary> orders);
        void onError(int code);
    }

    private OrdersCallback callback;
    Context context;

    public OrdersApi(Context context, OrdersCallback callback) {
        this.callback = callback;

        this.context = context;
    }

    /**
     * A stored user must exist, since its token value and customer id are read without a null
     * check.
     */
    public void load() {

        if (isNetworkAvailable(context)) {
            User user = PreferencesManager.getInstance(context).getUser();

            client.addHeader("token", user.getToken());

            ApiClient.get("orders_history/" + user.getCustomerId(), null, handler, 0, context);

        } else {
            callback.onError(2);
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
                    keys.add("token");

                    // The "token" key lets a server message about the token be collected alongside
                    // the general alert.
                    if (!parseMessages(data, keys)) {
                        JSONObject responseData = data.getJSONObject("responseData");

                        JSONObject orders = responseData.getJSONObject("orders");

                        JSONArray ordersData = orders.getJSONArray("data");

                        ArrayList<OrderSummary> summaries = new ArrayList<OrderSummary>();

                        for (int j = 0; j < ordersData.length(); ++j) {

                            JSONObject order = ordersData.getJSONObject(j);

                            OrderSummary entry = new OrderSummary();
                            entry.setOrderId(order.getString("order_id"));

                            // The server date is in seconds and is multiplied by 1000 to get
                            // milliseconds. For example, 1500000000 becomes 1500000000000.
                            entry.setTimestamp(order.getLong("submited_date") * 1000);
                            entry.setStatus(order.getString("status"));

                            JSONArray items = order.getJSONArray("orders_items");
                            // Both sums use integer arithmetic over orders_items. For example,
                            // price 1500 with qty 2 plus price 300 with qty 1 gives total 3300 and
                            // n 3.
                            int total = 0;
                            int n = 0;
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject item = items.getJSONObject(i);
                                total += item.getInt("price") * item.getInt("qty");
                                n += item.getInt("qty");
                            }

                            // Only the first min_status element is read. An empty array throws
                            // JSONException, which makes the whole load fail with error 1.
                            if (order.has("min_status")) {
                                entry.setStatusShortName(order.getJSONArray("min_status").getJSONObject(0).getString("short_name"));
                            }

                            entry.setTotalPrice(total);
                            entry.setItemCount(n);

                            summaries.add(entry);
                        }

                        callback.onOrdersLoaded(summaries);

                    } else {
                        callback.onError(3);
                    }

                } catch (JSONException e) {
                    callback.onError(1);
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                callback.onError(1);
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
