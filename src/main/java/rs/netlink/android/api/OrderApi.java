package rs.netlink.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import i.a0;
import i.c0;
import i.e_2;
import i.f_2;
import i.s;
import i.v;
import i.y;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.config.AppUtils;
import rs.netlink.android.old.config.CustomerType;

public class OrderApi {

    /**
     * Posts the order form built from the user. A non-null email is sent as "code". Error types
     * reported: 1 for a parse or server rejection, 2 for a transport failure, 3 for a non-success
     * HTTP code.
     */
    public static void submitOrder(final User user, final String email, final Context context, final OrderListener listener) {

        Logger.logMessage("Starting submit order request");
        v.a reqUrl = AppHelper.apiUrlBuilder();
        reqUrl.a("order");
        reqUrl.a("submit");

        v body = reqUrl.a();

        a0.a reqBuilder = new a0.a();
        reqBuilder.a(body);
        // The token is added only when the stored user has a VAT number, while the device id is
        // always sent.
        if (User.userHasVatNumber(context)) {
            reqBuilder.a("token", user.getVatNumber());
        }
        reqBuilder.a("devId", AppUtils.getOrCreateDeviceId(context));

        // Form keys and User getters are paired as written; most keys take values from differently
        // named getters, so keep each pair when editing.
        s.a formBody = new s.a()
                .a("customer_id", user.getCustomerId())
                .a("first_name", user.getFirstName())
                .a("last_name", user.getLastName())
                .a("email", user.getTitle())
                .a("phone", user.getAddress())
                .a("mobile", user.getCountry())
                .a("street", user.getCity())
                .a("notes", user.getDisplayName())
                .a("street_number", user.getStreetNumber())
                .a("floor", user.getRegion())
                .a("flat", user.getPhone())
                .a("quarter", user.getMobile())
                .a("city", user.getStreet())
                .a("post_code", user.getPostCode())
                .a("payment_id", user.getLanguage());
        // Company fields are added only when the value from getEmail matches the pravno customer
        // type.
        if (user.getEmail().equals(CustomerType.pravno.toString())) {
            formBody.a("pib", user.getTaxNumber());
            formBody.a("company_name", user.getCompanyName());
        }

        if (email != null) {
            formBody.a("code", email);
        }

        y client = HttpClientProvider.getClient();
        reqBuilder.b(formBody.a());
        client.a(reqBuilder.a()).a(new f_2() {
            Handler handler = new Handler(context.getMainLooper());
            @Override
            public void a(e_2 call, c0 response) throws IOException {

                // This does not return, so after onSubmitError(3) the body is still parsed and a
                // second callback may follow.
                if(!response.o()) {
                    Logger.logMessage("order/submit error response code: " + response.h());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSubmitError(3,"");
                        }
                    });
                }
                Logger.logMessage("order/submit response code: " + response.h());

                // parse response body
                final String responseBody = response.a().g();
                Logger.logMessage("response body is" + responseBody);
                try {
                    JSONObject rd = new JSONObject(responseBody);
                    // A top-level "html" answer is the success form; orderNumber and orderId must
                    // then be present or the parse error path runs.
                    if(rd.has("html")){
                        final String html = rd.getString("html");
                        final String orderNumber = rd.getString("orderNumber");
                        final String orderId = rd.getString("orderId");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // On success the basket count is reset and a local
                                // "basket_updated" broadcast is sent before the listener runs.
                                AppPreferences prefs = AppPreferences.getInstance(context);

                                // reset items count in basket
                                prefs.setBasketCount(0);

                                Intent localIntent = new Intent("basket_updated");
                                // announce the basket change
                                d.q.a.a.a(context).a(localIntent);

                                listener.onOrderPlaced(orderNumber, orderId, html);
                            }
                        });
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

                // Parses the same body again to read the wrapped responseData form when there is
                // no "html" key.
                try {
                    JSONObject root = new JSONObject(responseBody);
                    final JSONObject jsonObject = root.getJSONObject("responseData");

                    final int status = jsonObject.getInt("status");

                    // A non-zero status means the order was placed; the order number and a numeric
                    // orderId are read from "messages".
                    if (status != 0) {

                        JSONObject orderNumberObj = jsonObject.getJSONObject("messages");

                        final String orderNumber = orderNumberObj.getString("Order number");

                        // The long orderId is turned into text, so 1042 becomes "1042".
                        final String orderId = String.valueOf(orderNumberObj.getLong("orderId"));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                AppPreferences prefs = AppPreferences.getInstance(context);

                                // reset items count in basket
                                prefs.setBasketCount(0);

                                Intent localIntent = new Intent("basket_updated");
                                // announce the basket change
                                d.q.a.a.a(context).a(localIntent);

                                listener.onOrderPlaced(orderNumber, orderId, "");
                            }
                        });


                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Prefers the "alert" message, then "email", then the whole
                                // messages object, with brackets and quotes removed.
                                try {
                                    if (jsonObject.getJSONObject("messages").has("alert")) {
                                        String s = jsonObject.getJSONObject("messages").getString("alert");
                                        listener.onSubmitError(1, s.replace("[", "").replace("]", "").replace("\"", ""));
                                    }else  if (jsonObject.getJSONObject("messages").has("email")) {
                                        String s = jsonObject.getJSONObject("messages").getString("email");
                                        listener.onSubmitError(1, s.replace("[", "").replace("]", "").replace("\"", ""));
                                    } else {
                                        listener.onSubmitError(1, jsonObject.getString("messages"));
                                    }
                                } catch (JSONException e1) {
                                    Logger.logMessage("JSONException: " + e1.toString());
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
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
            public void a(e_2 call, final IOException e1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error is posted twice, so onSubmitError(2) runs one main-loop turn
                        // after the stack trace is printed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSubmitError(2, "");

                            }
                        });
                        e1.printStackTrace();
                    }
                });
            }
        });
    }

    public interface OrderListener {
        void onOrderPlaced(String number, String orderId, String html);

        void onSubmitError(int type, String msg);
    }
}
