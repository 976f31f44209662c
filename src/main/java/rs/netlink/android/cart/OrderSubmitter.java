/*
 * Sends the current cart as an order by posting the user's details, and an optional code, as a
 * form to the API path order/submit_cac, then reads the JSON reply. The request runs
 * asynchronously on the shared OkHttp client. Every OrderCallback call is posted to the main
 * thread through a Handler. Failures are coded: 3 for a non-2xx HTTP status, 2 for a transport
 * IOException, and 1 for a rejected order or an unreadable reply. Both success shapes reset the
 * basket count to 0 and broadcast "basket_updated" locally before calling onSuccess.
 */
package rs.netlink.android.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import okhttp3.Request;
import okhttp3.Response;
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
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.config.AppUtils;
import rs.netlink.android.old.config.CustomerType;

/**
 * Holds no state; each submitOrder call builds and sends its own request.
 */
public class OrderSubmitter {

    /**
     * Both methods run on the main thread. onSuccess gets an empty html string when the reply
     * carries no "html" key. onFailure gets code 1, 2 or 3, with a message that is empty except
     * for a rejection the server explains.
     */
    public interface OrderCallback {
        void onSuccess(String orderNumber, String orderId, String html);

        void onFailure(int errorCode, String errorMessage);
    }

    /**
     * The context supplies the token check, the device id, the main looper for the Handler, and
     * the preferences and broadcast used on success.
     */
    public static void submitOrder(User user, String code, Context context, final OrderCallback callback) {
        Logger.logMessage("Starting submit order request");

        // The API base URL gets two path segments, giving .../order/submit_cac.
        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("order");
        urlBuilder.addPathSegment("submit_cac");
        HttpUrl url = urlBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        // Headers
        if (User.userHasToken(context)) {
            // The "token" header is only sent when the stored user has a token; otherwise
            // only "devId" identifies the device.
            builder.addHeader("token", user.getToken());
        }
        builder.addHeader("devId", AppUtils.getOrCreateDeviceId(context));

        // Form body
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("customer_id", user.getCustomerId());
        formBody.add("first_name", user.getFirstName());
        formBody.add("last_name", user.getLastName());
        formBody.add("email", user.getEmail());
        formBody.add("mobile", user.getMobile());
        formBody.add("street", user.getStreet());
        formBody.add("office_id", user.getOfficeId());
        formBody.add("notes", user.getNotes());
        formBody.add("payment_id", user.getPaymentId());
        // Only users whose getCustomerType() equals the "pravno" customer type send "pib" and
        // "company_name".
        if (user.getCustomerType().equals(CustomerType.pravno.toString())) {
            formBody.add("pib", user.getTaxNumber());
            formBody.add("company_name", user.getCompanyName());
        }

        // A null code leaves the "code" field out of the form entirely rather than sending it
        // empty.
        if (code != null)
            formBody.add("code", code);
        OkHttpClient client = HttpClientProvider.getClient();

        // Setting the form body makes the request a POST with a URL-encoded body.
        builder.post(formBody.build());

        // enqueue returns at once; the Callback methods below run on an OkHttp background thread.
        client.newCall(builder.build()).enqueue(new Callback() {
            // Created once per call from the context's main looper, so every callback and the UI
            // work on success run on the main thread.
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // A non-2xx status is reported as code 3. The response is closed here because its
                // body is never read on this path.
                if (!response.isSuccessful()) {
                    Logger.logMessage("order/submit error response code: " + response.code());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(3, ""); // FAILED
                        }
                    });
                    response.close();
                    return;
                }

                Logger.logMessage("order/submit response code: " + response.code());
                // string() reads the whole body. A null body throws NullPointerException, which
                // the last catch reports as code 1.
                String body = response.body().string();
                try {
                    JSONObject jsonRoot = new JSONObject(body);

                    // This shape requires "html", "orderNumber" and "orderId" all as strings. If
                    // either of the last two is missing, JSONException is thrown and reported as
                    // code 1.
                    if (jsonRoot.has("html")) {
                        String html = jsonRoot.getString("html");
                        String orderNumber = jsonRoot.getString("orderNumber");
                        String orderId = jsonRoot.getString("orderId");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The basket is cleared and local receivers of "basket_updated"
                                // are notified before the caller learns of success.
                                rs.netlink.android.misc.PreferencesManager.getInstance(context).setBasketCount(0);
                                Intent intent = new Intent("basket_updated");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                callback.onSuccess(orderNumber, orderId, html);
                            }
                        });
                    } else {
                        // Without "html", the body is parsed again and must hold a "responseData"
                        // object. Any status other than 0 means the order was accepted.
                        final JSONObject jsonObject = new JSONObject(body).getJSONObject("responseData");

                        if (jsonObject.getInt("status") != 0) {
                            JSONObject successMessages = jsonObject.getJSONObject("messages");
                            String orderNum = successMessages.getString("Order number");
                            // orderId is read as a number and turned into text; for example, a
                            // value of 123 becomes "123".
                            String orderId = String.valueOf(successMessages.getLong("orderId"));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // START SUCCESS
                                    rs.netlink.android.misc.PreferencesManager.getInstance(context).setBasketCount(0);
                                    Intent intent = new Intent("basket_updated");
                                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    callback.onSuccess(orderNum, orderId, "");
                                    //FINISH SUCCESS
                                }
                            });
                        } else {
                            // Status 0 means rejection. The messages are read inside the posted
                            // Runnable, so that block has its own JSONException handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // START FAILED
                                    try {
                                        if (jsonObject.getJSONObject("messages").has("alert")) {
                                            String alertErrorMsg = jsonObject.getJSONObject("messages").getString("alert");
                                            // Brackets and double quotes are stripped, so a value
                                            // such as ["Bad input"] reaches the caller as Bad
                                            // input.
                                            callback.onFailure(1, alertErrorMsg.replace("[", "").replace("]", "").replace("\"", ""));
                                        } else if (jsonObject.getJSONObject("messages").has("email")) {
                                            String emailErrorMsg = jsonObject.getJSONObject("messages").getString("email");
                                            callback.onFailure(1, emailErrorMsg.replace("[", "").replace("]", "").replace("\"", ""));
                                        } else {
                                            // With neither key present, the whole "messages" value
                                            // is passed as text.
                                            callback.onFailure(1, jsonObject.getString("messages"));
                                        }
                                    } catch (JSONException e) {
                                        Logger.logMessage("JSONException: " + e.toString());
                                        // A malformed or missing "messages" object ends as code 1
                                        // with an empty message.
                                        callback.onFailure(1, ""); // FAILED
                                    }
                                    //FINISH FAILED
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // This covers missing keys or non-JSON text in either success shape, and a
                    // missing "responseData".
                    Logger.logMessage("JSONException: " + e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(1, ""); // FAILED
                        }
                    });
                } catch (NullPointerException e) {
                    // This is reached, for example, when the response has no body.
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
            public void onFailure(okhttp3.Call call, IOException e) {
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
