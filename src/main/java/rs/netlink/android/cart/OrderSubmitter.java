package rs.netlink.android.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import i.a0;
import i.c0;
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

/**
 * Sends the basket as an order to the "order/submit_cac" endpoint and reports the result on the
 * main thread through an OrderCallback.
 */
public class OrderSubmitter {

    /**
     * Both methods are always invoked on the main looper of the Context passed to submitOrder.
     */
    public interface OrderCallback {
        void onSuccess(String orderNumber, String orderId, String html);

        /**
         * Error codes used here: 1 for a rejected order or unreadable reply, 2 for a network
         * failure, 3 for a non-success HTTP status.
         */
        void onFailure(int errorCode, String errorMessage);
    }

    /**
     * A null code leaves the "code" field out of the form; context must stay usable until the
     * response arrives, since it is captured for the handler and preferences.
     */
    public static void submitOrder(User user, String code, Context context, final OrderCallback callback) {
        Logger.logMessage("Starting submit order request");

        v.a urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.a("order");
        urlBuilder.a("submit_cac");
        v url = urlBuilder.a();

        a0.a builder = new a0.a();
        builder.a(url);

        // Headers
        if (User.userHasVatNumber(context)) {
            // The "token" header is only sent when the stored user has a VAT number; otherwise
            // only "devId" identifies the device.
            builder.a("token", user.getVatNumber());
        }
        builder.a("devId", AppUtils.getOrCreateDeviceId(context));

        // Form body
        s.a formBody = new s.a();
        formBody.a("customer_id", user.getCustomerId());
        formBody.a("first_name", user.getFirstName());
        formBody.a("last_name", user.getLastName());
        // The form keys do not match the User getters they read from; keep each key with its
        // current getter unless the server contract changes.
        formBody.a("email", user.getTitle());
        formBody.a("mobile", user.getCountry());
        formBody.a("street", user.getCity());
        formBody.a("office_id", user.getOfficeId());
        formBody.a("notes", user.getDisplayName());
        formBody.a("payment_id", user.getLanguage());
        // Only users whose getEmail() equals the "pravno" customer type send "pib" and
        // "company_name".
        if (user.getEmail().equals(CustomerType.pravno.toString())) {
            formBody.a("pib", user.getTaxNumber());
            formBody.a("company_name", user.getCompanyName());
        }

        if (code != null)
            formBody.a("code", code);
        y client = HttpClientProvider.getClient();

        builder.b(formBody.a());

        // The callback runs on the HTTP client's worker thread, so every call into callback is
        // posted through handler to reach the main thread.
        client.a(builder.a()).a(new f_2() {
            // Created when the anonymous callback object is built, still on the calling thread, so
            // it uses the main looper of the passed context.
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void a(i.e_2 call, c0 response) {
                // There is no return here, so after onFailure(3) is posted the body is still
                // parsed and onSuccess or another onFailure may also be posted.
                if (!response.o()) {
                    Logger.logMessage("order/submit error response code: " + response.h());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(3, ""); // FAILED
                        }
                    });
                }

                Logger.logMessage("order/submit response code: " + response.h());
                String body = response.a().g();
                try {
                    JSONObject jsonRoot = new JSONObject(body);

                    // Two reply shapes are accepted: a top-level "html" with orderNumber and
                    // orderId, or a "responseData" object carrying a status and messages.
                    if (jsonRoot.has("html")) {
                        String html = jsonRoot.getString("html");
                        String orderNumber = jsonRoot.getString("orderNumber");
                        String orderId = jsonRoot.getString("orderId");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The basket count is reset and "basket_updated" broadcast before
                                // onSuccess so listeners see an empty basket by the time the
                                // caller reacts.
                                AppPreferences.getInstance(context).setBasketCount(0);
                                Intent intent = new Intent("basket_updated");
                                d.q.a.a.a(context).a(intent);
                                callback.onSuccess(orderNumber, orderId, html);
                            }
                        });
                    } else {
                        final JSONObject jsonObject = new JSONObject(body).getJSONObject("responseData");

                        // Any non-zero status counts as success; only 0 is treated as a rejected
                        // order.
                        if (jsonObject.getInt("status") != 0) {
                            JSONObject successMessages = jsonObject.getJSONObject("messages");
                            String orderNum = successMessages.getString("Order number");
                            // orderId is read as a number here and turned into a string, unlike
                            // the "html" branch which reads it as a string.
                            String orderId = String.valueOf(successMessages.getLong("orderId"));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // START SUCCESS
                                    AppPreferences.getInstance(context).setBasketCount(0);
                                    Intent intent = new Intent("basket_updated");
                                    d.q.a.a.a(context).a(intent);
                                    callback.onSuccess(orderNum, orderId, "");
                                    //FINISH SUCCESS
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // START FAILED
                                    try {
                                        if (jsonObject.getJSONObject("messages").has("alert")) {
                                            String alertErrorMsg = jsonObject.getJSONObject("messages").getString("alert");
                                            // Square brackets and double quotes are stripped so a
                                            // JSON array string such as ["Invalid"] shows as
                                            // Invalid.
                                            callback.onFailure(1, alertErrorMsg.replace("[", "").replace("]", "").replace("\"", ""));
                                        } else if (jsonObject.getJSONObject("messages").has("email")) {
                                            String emailErrorMsg = jsonObject.getJSONObject("messages").getString("email");
                                            callback.onFailure(1, emailErrorMsg.replace("[", "").replace("]", "").replace("\"", ""));
                                        } else {
                                            // Falls back to the raw JSON text of "messages" when
                                            // neither "alert" nor "email" is present.
                                            callback.onFailure(1, jsonObject.getString("messages"));
                                        }
                                    } catch (JSONException e) {
                                        Logger.logMessage("JSONException: " + e.toString());
                                    }
                                    //FINISH FAILED
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Logger.logMessage("NullPointerException: " + e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(1, ""); // FAILED
                        }
                    });
                }
            }

            @Override
            public void a(i.e_2 call, IOException e) {
                // The failure is posted twice over, so onFailure(2) runs one extra main-loop turn
                // later than this outer runnable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(2, ""); // FAILED due to no Connection
                            }
                        });
                        e.printStackTrace();
                    }
                });
            }
        });
    }
}
