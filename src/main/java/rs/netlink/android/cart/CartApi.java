/*
 * Wraps the basket endpoints of the HTTP API: loading the basket, setting an item's quantity in
 * two variants, and deleting an item. Every method builds an OkHttp request with a device id
 * header, adds token and customer_id headers when the stored user has a token, and enqueues the
 * request on the shared client. Replies are read as JSON under "responseData". Every listener call
 * is posted to the main looper through a Handler, so listeners run on the UI thread. Loading the
 * basket also stores the sum of all item quantities as the basket count in preferences.
 */
package rs.netlink.android.cart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.appevents.AppEventsLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.CardType;
import rs.netlink.android.entities.CartProduct;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.config.AnalyticsTracker;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.config.AppUtils;

public class CartApi {

    /**
     * Receives the basket result. Totals arrive as server-formatted strings, not numbers. The
     * failure codes used here are 7 for server messages, 1 for a response that could not be
     * parsed, and 2 for a transport failure or an error status.
     */
    public interface CartLoadListener {
        void onCartLoaded(final ArrayList<Product> products, boolean isCodeValid,
                          CardType type, String total_gross, String total_discount,
                          String total_shipping, String total_amount);
        void onFailure(int status, String message);
    }

    /**
     * Loads the basket. The device id header is always sent. The token and customer_id headers are
     * sent only for users with a token. A null code omits the code header entirely, so no
     * discount code is checked.
     */
    public static void getCart(String code, final Context context, final CartLoadListener listener) {
        Logger.logMessage("Starting get cart request");
        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("cac_basket");

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        requestBuilder.addHeader("devId", AppUtils.getOrCreateDeviceId(context));

        // The user is loaded before the token check, but its token and customer id are only read
        // inside that check.
        User user = PreferencesManager.getInstance(context).getUser();

        if (User.userHasToken(context)) {
            requestBuilder.addHeader("token", user.getToken());
            requestBuilder.addHeader("customer_id", user.getCustomerId());
        }

        if (code != null) {
            requestBuilder.addHeader("code", code);
        }
        Request request = requestBuilder.build();

        OkHttpClient client = HttpClientProvider.getClient();
        // enqueue runs the call on an OkHttp worker thread. That is why each result below is
        // passed through the Handler instead of calling the listener directly.
        client.newCall(request).enqueue(new Callback() {
            // One Handler per call, bound to the context's main looper. Posting to it moves the
            // result from the network thread to the UI thread.
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply becomes an IOException passed to onFailure, so HTTP errors and
                // transport failures both reach the listener as status 2. The response is closed
                // first because its body is not read on this path.
                if (!response.isSuccessful()) {
                    Logger.logMessage("GetCart error response code: " + response.code());
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    Logger.logMessage("GetCart response code: " + response.code());
                    try {
                        final String total_gross;
                        final String total_discount;
                        final String total_shipping;
                        final String total_amount;

                        // string() reads the whole body and closes it. A null body throws
                        // NullPointerException, which is caught below and reported as status 1.
                        String body = response.body().string();
                        JSONObject responseData = new JSONObject(body).getJSONObject("responseData");
                        // A status of 0 is a server-side failure. If that reply has no "messages"
                        // field, no listener method is called at all.
                        if (responseData.getInt("status") == 0) {
                            if (responseData.has("messages")) {
                                final String messages = responseData.getString("messages");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(7, messages);
                                    }
                                });
                            }
                        } else {
                            // A missing code_valid leaves codeValid false. If the code is valid
                            // but code_type cannot be mapped, cardType stays null, because both
                            // exceptions are swallowed.
                            CardType cardType = null;
                            boolean codeValid = false;
                            try {
                                codeValid = responseData.getBoolean("code_valid");
                                if (codeValid) {
                                    try {
                                        cardType = CardType.fromType(responseData.getString("code_type"));
                                    } catch (Exception ignored) {}
                                }
                            } catch (JSONException ignored) {}

                            // From here on, a missing basket, price or items key throws
                            // JSONException. That is handled below by clearing the stored basket
                            // count.
                            JSONObject basket = responseData.getJSONObject("basket");

                            JSONObject formattedPrices = basket.getJSONObject("string_prices_formatted");
                            total_gross = formattedPrices.getString("total_gross");
                            total_discount = formattedPrices.getString("total_discount");
                            total_shipping = formattedPrices.getString("total_shipping");
                            total_amount = formattedPrices.getString("total_amount");

                            // The same items are read twice: once as cart entries for their prices and stock, once as products
                            String itemsJSON = basket.getJSONArray("items").toString();
                            // Both arrays are parsed from the same JSON text, so index i points to
                            // the same basket item in each. The loop relies on this.
                            CartProduct[] cartProducts = AppHelper.buildGson().fromJson(itemsJSON, CartProduct[].class);
                            final Product[] products = AppHelper.buildGson().fromJson(itemsJSON, Product[].class);

                            int count = 0;
                            for (int i = 0; i < products.length; i++) {
                                Product product = products[i];
                                // The CartProduct price fields are strings and are parsed with
                                // Integer.parseInt, so they must hold whole numbers.
                                product.setCashPrice(Integer.parseInt(cartProducts[i].getCash_price()));
                                product.setOldPrice(Integer.parseInt(cartProducts[i].getOld_price()));
                                product.setOldPrice(Integer.parseInt(cartProducts[i].getOld_price()));
                                product.setTotal_stock(cartProducts[i].getTotal_stock());

                                // The stored count is the sum of quantities, not the number of
                                // lines. For example, two items with qty 2 and 3 give 5.
                                count += products[i].getQty();
                            }
                            PreferencesManager.getInstance(context).setBasketCount(count);
                            // Copied into final locals so the Runnable can capture them; the
                            // original variables are reassigned inside the try blocks.
                            final boolean finalCodeValid = codeValid;
                            final CardType finalCardType = cardType;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onCartLoaded(new ArrayList<>(Arrays.asList(products)),
                                            finalCodeValid, finalCardType,
                                            total_gross, total_discount, total_shipping, total_amount);
                                }
                            });
                        }

                    } catch (NullPointerException e) {
                        Logger.logMessageWithException("NullPointerException: ", e);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Status 1 with an empty message marks a reply that could not be
                                // read. Here the stored basket count is left unchanged.
                                listener.onFailure(1, "");
                                Logger.logException(e);
                            }
                        });
                    } catch (final JSONException jsonException) {
                        Logger.logMessageWithException("JSONException: ", jsonException);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only this JSON failure path clears the stored basket count
                                // before telling the listener.
                                PreferencesManager.getInstance(context).clearBasketCount();
                                listener.onFailure(1, "");
                                Logger.logException(jsonException);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Reached both from real transport errors and from the error-status branch in
                // onResponse. In both cases the listener gets status 2 and an empty message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(2, "");
                        Logger.logError("nbetwork error");
                    }
                });
            }
        });
    }

    public interface CartObserver {

    }

    /**
     * Sets the item's quantity on the server to the product's current quantity. A quantity of 0 is
     * raised to 1 and written back into the product first, so the caller sees 1 afterwards.
     */
    public static void addToCart(final Product product, final Context context, final QuantityListener listener) {
        Logger.logMessage("Starting get cart request");
        if (product.getQty() == 0)
            product.setQty(1);

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("additem_cac_basket");

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("productId", product.getId());
        bodyBuilder.add("qty", product.getQty() + "");
        FormBody body = bodyBuilder.build();

        User user = PreferencesManager.getInstance(context).getUser();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        // Sent as a PUT with a form body holding productId and qty.
        requestBuilder.put(body);
        requestBuilder.addHeader("devId", AppUtils.getOrCreateDeviceId(context));

        if (User.userHasToken(context)) {
            requestBuilder.addHeader("token", user.getToken());
            requestBuilder.addHeader("customer_id", user.getCustomerId());
        }

        Request request = requestBuilder.build();

        OkHttpClient client = HttpClientProvider.getClient();
        client.newCall(request).enqueue(new Callback() {
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Logger.logMessage("GetCart error response code: " + response.code());
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    Logger.logMessage("GetCart response code: " + response.code());
                    try {
                        String body = response.body().string();
                        JSONObject responseData = new JSONObject(body).getJSONObject("responseData");

                        // The status is passed on to onSuccess unchanged. Unlike getCart, a value
                        // of 0 is not treated as a failure here.
                        final int status = responseData.getInt("status");
                        Logger.logMessage("OnAddToCart status: " + status);

                        // The value is discarded. A missing or non-integer "count" throws
                        // JSONException, and then no callback is posted.
                        responseData.getInt("count");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(status);
                                // The cast needs the context to be an Activity, so callers must
                                // pass one. It runs after the listener has already been told of
                                // success.
                                AnalyticsTracker.sendScreen((Activity) context, "Added in basket");

                                Bundle params = new Bundle();
                                params.putString("fb_content", product.getName());
                                params.putString("fb_content_id",product.getId());

                                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                // Records a content-view event in the Facebook app events logger,
                                // using the cash price as the value and the product's name and id
                                // as parameters.
                                logger.logEvent("fb_mobile_content_view", product.getCashPrice(), params);
                            }
                        });


                    } catch (NullPointerException e) {
                        // A reply that cannot be parsed is only logged. The listener then gets
                        // neither onSuccess nor onError.
                        Logger.logMessage("NullPointerException: " + e.toString());
                    } catch (JSONException e) {
                        Logger.logMessage("JSONException: " + e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener always gets the same fixed text, whatever the cause. The
                        // exception itself is only printed.
                        listener.onError("What a terrible failure has just happened?");
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * onSuccess gets the status from the server reply. onError gets a fixed failure text.
     */
    public interface QuantityListener {
        void onSuccess(int status);
        void onError(String message);
    }

    /**
     * Used by addToCartWithQuantity and has the same shape as QuantityListener. onResult receives
     * the raw server status.
     */
    public interface CartResultListener {
        void onResult(int status);
        void onError(String message);
    }

    /**
     * Works like addToCart but sends the given quantity and leaves the product unchanged. A
     * quantity of 0 is sent as it is, with no raise to 1.
     */
    public static void addToCartWithQuantity(final Product product, final int quantity, final Context context, final CartResultListener listener) {
        Logger.logMessage("Starting get cart request");
        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("additem_cac_basket");

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("productId", product.getId());
        bodyBuilder.add("qty", quantity + "");
        FormBody body = bodyBuilder.build();

        User user = PreferencesManager.getInstance(context).getUser();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        requestBuilder.put(body);
        requestBuilder.addHeader("devId", AppUtils.getOrCreateDeviceId(context));

        if (User.userHasToken(context)) {
            requestBuilder.addHeader("token", user.getToken());
            requestBuilder.addHeader("customer_id", user.getCustomerId());
        }

        Request request = requestBuilder.build();

        OkHttpClient client = HttpClientProvider.getClient();
        client.newCall(request).enqueue(new Callback() {
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Logger.logMessage("GetCart error response code: " + response.code());
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    Logger.logMessage("GetCart response code: " + response.code());
                    try {
                        String body = response.body().string();
                        JSONObject responseData = new JSONObject(body).getJSONObject("responseData");

                        final int status = responseData.getInt("status");
                        Logger.logMessage("OnAddToCart status: " + status);

                        responseData.getInt("count");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The status is passed on unchanged. The analytics calls below
                                // also need the context to be an Activity.
                                listener.onResult(status);
                                AnalyticsTracker.sendScreen((Activity) context, "Added in basket");

                                Bundle params = new Bundle();
                                params.putString("fb_content", product.getName());
                                params.putString("fb_content_id",product.getId());

                                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                logger.logEvent("fb_mobile_content_view", product.getCashPrice(), params);
                            }
                        });


                    } catch (NullPointerException e) {
                        // As in addToCart, parse failures are only logged, and the listener hears
                        // nothing.
                        Logger.logMessage("NullPointerException: " + e.toString());
                    } catch (JSONException e) {
                        Logger.logMessage("JSONException: " + e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The caller gets the same fixed message for every transport or
                        // error-status failure.
                        listener.onError("What a terrible failure has just happened?");
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    public interface DeleteCartListener {
        void onResult(int status);
        void onError(String message);
    }

    /**
     * Removes the product from the basket. The product id is a path segment of the URL, not a form
     * field.
     */
    public static void deleteFromCart(final Product product, final Context context, final DeleteCartListener listener) {
        Logger.logMessage("Starting get cart request");
        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("delete_cac_basket");
        urlBuilder.addPathSegment(product.getId());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        // The device id is read from AppPreferences here, while the other methods call
        // AppUtils.getOrCreateDeviceId.
        requestBuilder.addHeader("devId", AppPreferences.getInstance(context).getDeviceId());

        User user = PreferencesManager.getInstance(context).getUser();

        if (User.userHasToken(context)) {
            requestBuilder.addHeader("token", user.getToken());
            requestBuilder.addHeader("customer_id", user.getCustomerId());
        }

        // OkHttp's post needs a non-null body, so an empty one with no media type is sent.
        requestBuilder.post(RequestBody.create(null, new byte[0]));

        Request request = requestBuilder.build();

        OkHttpClient client = HttpClientProvider.getClient();
        client.newCall(request).enqueue(new Callback() {
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Logger.logMessage("GetCart error response code: " + response.code());
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    Logger.logMessage("GetCart response code: " + response.code());
                    try {
                        String body = response.body().string();
                        JSONObject responseData = new JSONObject(body).getJSONObject("responseData");

                        // Only the status is read from the reply, and it is handed to onResult
                        // unchanged.
                        final int status = responseData.getInt("status");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(status);
                            }
                        });

                    } catch (NullPointerException e) {
                        // Parse failures are logged without any callback, so the listener is not
                        // told.
                        Logger.logMessage("NullPointerException: " + e.toString());
                    } catch (JSONException e) {
                        Logger.logMessage("JSONException: " + e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError("What a terrible failure has just happened?");
                        e.printStackTrace();
                    }
                });
            }
        });
    }
}
