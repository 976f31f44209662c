/*
 * Sends an order as a POST form to order/submit and reports the outcome to an OrderListener on the
 * main thread of the given context. The request is enqueued on the shared OkHttp client, and the
 * anonymous callback parses the reply in one of two shapes: a top-level object with "html", or a
 * "responseData" wrapper with a status. Both success shapes set the stored basket count to zero
 * and broadcast "basket_updated" locally before onOrderPlaced, so receivers of that broadcast see
 * an empty basket first. Each path through the callback posts exactly one listener call.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.config.AppUtils;
import rs.netlink.android.old.config.CustomerType;

public class OrderApi {

    /**
     * Posts the order form built from the user. A non-null promo code is sent as "code". Error types
     * reported: 1 for a parse or server rejection, 2 for a transport failure, 3 for a non-success
     * HTTP code.
     */
    public static void submitOrder(final User user, final String promoCode, final Context context, final OrderListener listener) {

        Logger.logMessage("Starting submit order request");
        HttpUrl.Builder reqUrl = AppHelper.apiUrlBuilder();
        reqUrl.addPathSegment("order");
        reqUrl.addPathSegment("submit");

        HttpUrl url = reqUrl.build();

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        // The token is added only when the stored user has a token, while the device id is
        // always sent.
        if (User.userHasToken(context)) {
            reqBuilder.addHeader("token", user.getToken());
        }
        reqBuilder.addHeader("devId", AppUtils.getOrCreateDeviceId(context));

        // The builder stays open so the optional company and promo fields below can be appended
        // before build() is called at the post step.
        FormBody.Builder formBody = new FormBody.Builder()
                .add("customer_id", user.getCustomerId())
                .add("first_name", user.getFirstName())
                .add("last_name", user.getLastName())
                .add("email", user.getEmail())
                .add("phone", user.getPhone())
                .add("mobile", user.getMobile())
                .add("street", user.getStreet())
                .add("notes", user.getNotes())
                .add("street_number", user.getStreetNumber())
                .add("floor", user.getFloor())
                .add("flat", user.getFlat())
                .add("quarter", user.getQuarter())
                .add("city", user.getCity())
                .add("post_code", user.getPostCode())
                .add("payment_id", user.getPaymentId());
        // Company fields are added only when the value from getCustomerType matches the pravno customer
        // type.
        if (user.getCustomerType().equals(CustomerType.pravno.toString())) {
            // Any customer type other than pravno sends neither pib nor company_name.
            formBody.add("pib", user.getTaxNumber());
            formBody.add("company_name", user.getCompanyName());
        }

        // Only null leaves the field out; an empty string is still sent as an empty code field.
        if (promoCode != null) {
            formBody.add("code", promoCode);
        }

        OkHttpClient client = HttpClientProvider.getClient();
        reqBuilder.post(formBody.build());
        client.newCall(reqBuilder.build()).enqueue(new Callback() {
            // The callback object is created inside submitOrder, so this handler is bound to the
            // context's main looper and every listener call below runs on that thread rather than
            // on OkHttp's worker thread.
            Handler handler = new Handler(context.getMainLooper());
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // This returns, so after onSubmitError(3) the body is not parsed and no
                // second callback may follow.
                if(!response.isSuccessful()) {
                    Logger.logMessage("order/submit error response code: " + response.code());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSubmitError(3,"");
                        }
                    });
                    response.close();
                    return;
                }
                Logger.logMessage("order/submit response code: " + response.code());

                // parse response body
                final String responseBody = response.body().string();
                Logger.logMessage("response body is" + responseBody);
                try {
                    // In the first shape, if html is present then orderNumber and orderId must be
                    // present too, or getString throws and the catch below reports error 1.
                    JSONObject rd = new JSONObject(responseBody);
                    if(rd.has("html")){
                        final String html = rd.getString("html");
                        final String orderNumber = rd.getString("orderNumber");
                        final String orderId = rd.getString("orderId");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                PreferencesManager prefs = PreferencesManager.getInstance(context);

                                // reset items count in basket
                                prefs.setBasketCount(0);

                                Intent localIntent = new Intent("basket_updated");
                                // announce the basket change
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

                                listener.onOrderPlaced(orderNumber, orderId, html);
                            }
                        });
                        // Returning here keeps the responseData parse below from running on an
                        // html reply.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.logMessage("JSONException: " + e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSubmitError(1,"");
                        }
                    });
                    return;
                }

                // This runs only when the body parsed but had no html key; the same text must then
                // carry a responseData object with an integer status.
                try {
                    JSONObject root = new JSONObject(responseBody);
                    final JSONObject jsonObject = root.getJSONObject("responseData");

                    final int status = jsonObject.getInt("status");

                    // Any non-zero status, for example 1, counts as a placed order; only 0 is
                    // treated as a rejection.
                    if (status != 0) {

                        JSONObject orderNumberObj = jsonObject.getJSONObject("messages");

                        final String orderNumber = orderNumberObj.getString("Order number");

                        // In this shape orderId is read as a number and turned into text, so 1042
                        // becomes "1042", and the order number comes from the key "Order number";
                        // html is passed as an empty string.
                        final String orderId = String.valueOf(orderNumberObj.getLong("orderId"));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                PreferencesManager prefs = PreferencesManager.getInstance(context);

                                // reset items count in basket
                                prefs.setBasketCount(0);

                                Intent localIntent = new Intent("basket_updated");
                                // announce the basket change
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

                                listener.onOrderPlaced(orderNumber, orderId, "");
                            }
                        });


                    } else {
                        // The message lookup runs inside the runnable on the main thread, so its
                        // JSONException is caught there rather than by the outer catch.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // alert is used before email, and brackets and double quotes
                                    // are stripped, so ["Code expired"] reaches the listener as
                                    // Code expired. If neither key exists, the whole messages
                                    // value is passed as JSON text without stripping, and a
                                    // missing messages object gives error 1 with an empty message.
                                    if (jsonObject.getJSONObject("messages").has("alert")) {
                                        String s = jsonObject.getJSONObject("messages").getString("alert");
                                        listener.onSubmitError(1, s.replace("[", "").replace("]", "").replace("\"", ""));
                                    }else  if (jsonObject.getJSONObject("messages").has("email")) {
                                        String s = jsonObject.getJSONObject("messages").getString("email");
                                        listener.onSubmitError(1, s.replace("[", "").replace("]", "").replace("\"", ""));
                                    } else {
                                        listener.onSubmitError(1, jsonObject.getString("messages"));
                                    }
                                } catch (JSONException e) {
                                    Logger.logMessage("JSONException: " + e.toString());
                                    listener.onSubmitError(1, "");
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    // A missing responseData, status or messages key, or a value of the wrong
                    // type, ends here as error 1 with an empty message; the NullPointerException
                    // catch below reports the same way.
                    Logger.logMessage("JSONException: " + e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSubmitError(1,"");
                        }
                    });
                } catch (NullPointerException e) {

                    Logger.logMessage("NullPointerException: " + e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSubmitError(1,"");
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                // Transport failures are error type 2; the listener call reaches the main thread
                // through the handler, and the stack trace is printed there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSubmitError(2, "");

                            }
                        });
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * Both methods run on the context's main thread. type is 1, 2 or 3 as described on
     * submitOrder, msg may be empty, and html is empty when the reply used the responseData shape.
     */
    public interface OrderListener {
        void onOrderPlaced(String number, String orderId, String html);

        void onSubmitError(int type, String msg);
    }
}
