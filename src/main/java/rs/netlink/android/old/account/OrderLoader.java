/*
 * Fetches one order from the customer's order history and rebuilds it as a CheckoutInfo with its
 * basket items, status summary, tracking entries and status names. loadOrder adds the stored
 * user's token to the client and issues a GET whose path holds the customer id and order code.
 * orderHandler parses the reply and hands the result to the OrderListener. Nothing is saved: the
 * order goes only to onOrderLoaded, and errors reach onOrderError as 1 for bad or incomplete JSON,
 * 2 for no network, 3 when parseMessages returns true, or the HTTP status.
 */
package rs.netlink.android.old.account;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.OrderItem;
import rs.netlink.android.entities.OrderLine;
import rs.netlink.android.entities.StatusInfo;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.adapters.items.BasketItem;
import rs.netlink.android.old.adapters.items.CheckoutInfo;

public class OrderLoader extends ApiClient {

    private OrderListener listener;
    Context context;

    /**
     * Every key read with getString, getInt or getJSONArray outside the has checks is mandatory.
     * One missing key, or a value of the wrong type, throws JSONException and the whole order is
     * reported as 1, with no partial result. The four has blocks are optional; when their key is
     * absent, the matching CheckoutInfo property is left as it was.
     */
    AsyncHttpResponseHandler orderHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String json = new String(responseBody);

            try {
                final JSONObject jobj = new JSONObject(json);
                try {
                    ArrayList<String> requiredFields = new ArrayList<>();

                    // The empty list means parseMessages is given no field names to check.
                    if (!parseMessages(jobj, requiredFields)) {
                        final JSONObject orderObj = jobj.getJSONObject("responseData").getJSONObject("order");

                        final CheckoutInfo info = new CheckoutInfo();
                        info.setOrderCode(orderObj.getString("order_code"));
                        info.setFirstName(orderObj.getString("first_name"));
                        info.setLastName(orderObj.getString("last_name"));
                        info.setEmail(orderObj.getString("email"));
                        info.setMobile(orderObj.getString("mobile"));
                        info.setPhone(orderObj.getString("phone"));
                        info.setStreet(orderObj.getString("street"));
                        info.setFloor(orderObj.getString("floor"));
                        info.setFlat(orderObj.getString("flat"));
                        info.setCity(orderObj.getString("city"));
                        info.setCountry(orderObj.getString("country"));
                        info.setSubmittedDate(orderObj.getString("submited_date"));
                        info.setPostCode(orderObj.getString("post_code"));
                        info.setPaymentMethods(orderObj.getString("payment_methods"));
                        info.setStatus(orderObj.getString("status"));

                        final JSONArray items = orderObj.getJSONArray("items");

                        final ArrayList<BasketItem> basket = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            BasketItem bi = new BasketItem();
                            bi.setId(item.getString("product_id"));
                            bi.setName(item.getString("name"));
                            bi.setCode(item.getString("code"));
                            // getInt coerces numeric values, so a qty or price of 12.5 arrives as
                            // 12, while text that is not a number fails the whole order.
                            bi.setQuantity(item.getInt("qty"));
                            bi.setImageUrl(item.getString("image"));
                            bi.setImageDir(item.getString("image_dir"));
                            bi.setMpPrice(item.getInt("price"));
                            basket.add(bi);
                        }
                        info.setItems(basket);

                        // Only the first element's short_name is used. An empty min_status array
                        // throws on getJSONObject(0) and turns the whole load into error 1.
                        if (orderObj.has("min_status")) {
                            info.setStatusShortName(orderObj.getJSONArray("min_status").getJSONObject(0).getString("short_name"));
                        }

                        // Each track_and_trace entry keeps only its lastStatus. The list is set
                        // only when it is non-empty, so an empty array leaves trackAndTrace
                        // untouched, whereas an empty track_and_trace_statuses array below still
                        // sets an empty list.
                        if (orderObj.has("track_and_trace")) {
                            final ArrayList<OrderItem> orderItems = new ArrayList<>();
                            final JSONArray trackAndTrace = orderObj.getJSONArray("track_and_trace");
                            if (trackAndTrace.length() > 0) {
                                for (int i = 0; i < trackAndTrace.length(); i++) {
                                    final JSONObject statusObj = trackAndTrace.getJSONObject(i);
                                    final OrderItem statusItem = new OrderItem();
                                    statusItem.setLastStatus(statusObj.getString("lastStatus"));
                                    orderItems.add(statusItem);
                                }
                                info.setTrackAndTrace(orderItems);
                            }
                        }

                        // An array of arrays: each inner array becomes one OrderLine list in the
                        // same position, so index i of trackAndTraceStatuses matches the i-th
                        // inner array. order_item_number is read as an int and stored as text, so
                        // 7 becomes "7".
                        if (orderObj.has("track_and_trace_statuses")) {
                            final ArrayList<ArrayList<OrderLine>> orderLinesItems = new ArrayList<>();
                            final JSONArray statusesArray = orderObj.getJSONArray("track_and_trace_statuses");
                            for (int i = 0; i < statusesArray.length(); i++) {
                                final JSONArray statusObj = statusesArray.getJSONArray(i);
                                final ArrayList<OrderLine> oItems = new ArrayList<>();
                                for (int j = 0; j < statusObj.length(); j++) {
                                    final OrderLine oi = new OrderLine();
                                    final JSONObject lineObj = statusObj.getJSONObject(j);
                                    oi.setStatus(lineObj.getString("status"));
                                    oi.setOrderItemNumber(String.valueOf(lineObj.getInt("order_item_number")));
                                    oi.setBbisDate(lineObj.getString("bbis_date"));
                                    oItems.add(oi);
                                }
                                orderLinesItems.add(oItems);
                            }
                            info.setTrackAndTraceStatuses(orderLinesItems);
                        }


                        if (orderObj.has("status_name")) {
                            final ArrayList<StatusInfo> statuses = new ArrayList<>();
                            final JSONArray statusesArray = orderObj.getJSONArray("status_name");
                            for (int i = 0; i < statusesArray.length(); i++) {
                                StatusInfo statusInfo = new StatusInfo();
                                final JSONObject jsonObject = statusesArray.getJSONObject(i);
                                // status_id is likewise read as an int and stored as a string, so
                                // 4 becomes "4".
                                statusInfo.setStatusId(String.valueOf(jsonObject.getInt("status_id")));
                                statusInfo.setName(jsonObject.getString("name"));
                                statusInfo.setShortName(jsonObject.getString("short_name"));
                                statuses.add(statusInfo);
                            }
                            info.setStatusNames(statuses);
                        }

                        listener.onOrderLoaded(info);
                    } else {
                        listener.onOrderError(3);
                    }
                } catch (JSONException e) {
                    listener.onOrderError(1);
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                listener.onOrderError(1);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            listener.onOrderError(statusCode);
        }
    };

    public OrderLoader(Context c, OrderListener l) {
        listener = l;
        context = c;
    }

    public void loadOrder(String orderCode) {
        if (isNetworkAvailable(context)) {
            // Requires a user saved by an earlier login. For example, customer id 42 and order
            // code A1 give the path order_history/42/A1, sent with no query params.
            User user = PreferencesManager.getInstance(context).getUser();
            // The token is sent as the token header. The header is added to the shared
            // client, so later requests from that client may carry it as well.
            client.addHeader("token", user.getToken());
            get("order_history/" + user.getCustomerId() + "/" + orderCode, null, orderHandler, 0, context);
        } else {
            listener.onOrderError(2);
        }
    }

    public interface OrderListener {

        void onOrderLoaded(CheckoutInfo info);

        void onOrderError(int code);
    }
}
