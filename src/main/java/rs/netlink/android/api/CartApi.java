/*
 * Sends the shopping-basket requests to the shop API over the shared OkHttp client: loading the
 * basket, adding one unit, taking one away, sending a quantity and removing a product. Each method
 * builds its URL from AppHelper.apiUrlBuilder() and adds a device id header. It adds the token and
 * customer_id headers only when the stored user has a token, then enqueues the call
 * asynchronously. OkHttp runs the Callback on a background thread, and results reach the caller's
 * callback through a Handler on the context's main looper. getCart and addToCart write the basket
 * count kept by PreferencesManager from server figures, and getCart clears it when the reply is
 * malformed JSON.
 */
package rs.netlink.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.CardType;
import rs.netlink.android.entities.CartProduct;
import rs.netlink.android.entities.PaymentMethod;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.config.AnalyticsTracker;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.config.AppUtils;
import rs.netlink.android.old.config.CustomerType;

public class CartApi {
    /**
     * Receives the parsed basket from getCart: the products, whether the submitted code was
     * accepted, and its card type, which is null when the code is not valid or its type cannot be
     * read. It also gets the four totals as strings already formatted by the server, and the
     * payment methods for the stored user's customer type.
     */
    public interface CartLoadCallback {
        public void onCartLoaded(ArrayList<Product> products, boolean isCodeValid, CardType card_type, String totalGross, String totalDiscount, String totalShipping, String totalAmount, ArrayList<PaymentMethod> ps);

        /**
         * Status 2 means a network failure or an error HTTP status, 1 a parse failure and 7 a
         * server message. The message is empty for 1 and 2.
         */
        public void onCartError(int status, String msg);
    }

    /**
     * Loads the basket. When code is non-null it is sent as the code header so the server can
     * check it; when null the header is left out. The context is used again when the reply
     * arrives, for the Handler and for preferences, so it must stay usable until then.
     */
    public static void getCart(String code, final Context context, final CartLoadCallback callback) {
        Logger.logMessage("Starting get cart request");

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("basket");
        HttpUrl url = urlBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("devId", AppUtils.getOrCreateDeviceId(context));
        // The user is read before the token check, but its token and customer id go into headers
        // only when User.userHasToken confirms that a token exists.
        User u = PreferencesManager.getInstance(context).getUser();
        if (User.userHasToken(context)) {
            builder.addHeader("token", u.getToken());
            builder.addHeader("customer_id", u.getCustomerId());
        }
        if (code != null) {
            builder.addHeader("code", code);
        }

        final Request request = builder.build();
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            // This is created when the anonymous Callback is constructed, that is at enqueue time.
            // Binding it to the main looper makes every post run on the UI thread, whichever
            // thread called getCart.
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status 2 covers both transport failures and non-2xx replies, because
                        // onResponse forwards the latter here.
                        callback.onCartError(2, "");
                        Logger.logError("nbetwork error");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Logger.logMessage("GetCart error response code: " + response.code());
                    // The body is never read on this path, so the response is closed before
                    // delegating to onFailure, which reports the reply the same way as a network
                    // failure.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                Logger.logMessage("GetCart response code: " + response.code());

                try {
                    // string() consumes the body once, and all parsing works on this copy. The
                    // reply must be an object holding a responseData object with an int status; a
                    // missing key throws JSONException and ends in status 1.
                    String content = response.body().string();
                    JSONObject jsonContent = new JSONObject(content);
                    final JSONObject responseObject = jsonContent.getJSONObject("responseData");
                    int status = (responseObject.getInt("status"));
                    // Status 0 means no basket is returned. With a messages field the caller gets
                    // status 7 and that text; without one the method returns and no callback fires
                    // at all.
                    if (status == 0) {
                        //NOTIFICATION
                        if (responseObject.has("messages")) {
                            final String message = responseObject.getString("messages");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCartError(7, message);
                                }
                            });
                        }
                        return;
                    }

                    // the discount code fields may be missing; the card type is read only for a valid code
                    boolean isCodeOK = false;
                    CardType cardType = null;
                    // A missing code_valid leaves isCodeOK false and cardType null instead of
                    // failing the whole load. A code_type that CardType.fromType rejects leaves
                    // cardType null while isCodeOK stays true.
                    try {
                        isCodeOK = responseObject.getBoolean("code_valid");
                        if (isCodeOK) {
                            try {
                                cardType = CardType.fromType(responseObject.getString("code_type"));
                            } catch (Exception e) {
                            }
                        }
                    } catch (JSONException e) {
                    }

                    JSONObject basket;
                    String totalAmount, totalDiscount, totalShipping, totalGross;

                    basket = responseObject.getJSONObject("basket");
                    // Unlike the code fields, basket, its string_prices_formatted object and all
                    // four totals are required. A missing one throws JSONException, which clears
                    // the stored basket count.
                    JSONObject prices = basket.getJSONObject("string_prices_formatted");
                    totalGross = prices.getString("total_gross");
                    totalDiscount = prices.getString("total_discount");
                    totalShipping = prices.getString("total_shipping");
                    totalAmount = prices.getString("total_amount");

                    JSONArray basketItems = basket.getJSONArray("items");

                    // CONVERT AND CALCULATE CASH PRICE
                    String items = basketItems.toString();
                    // The same items JSON is parsed twice: CartProduct supplies the price and
                    // stock fields as the server sends them, and Product is the type handed to the
                    // caller. Both arrays come from one JSON array, so index i names the same item
                    // in each.
                    CartProduct[] itemsObjects = AppHelper.buildGson().fromJson(items, CartProduct[].class);
                    Product[] products = AppHelper.buildGson().fromJson(items, Product[].class);
                    int productsInBasket = 0;
                    for (int i = 0; i < products.length; i++) {
                        // Cash and old prices arrive as strings and go through Integer.parseInt,
                        // so they must be plain whole numbers; for example "2499" becomes 2499.
                        products[i].setCashPrice(Integer.parseInt(itemsObjects[i].getCash_price()));
                        products[i].setOldPrice(Integer.parseInt(itemsObjects[i].getOld_price()));
                        products[i].setOldPrice(Integer.parseInt(itemsObjects[i].getOld_price()));
                        products[i].setTotal_stock(itemsObjects[i].getTotal_stock());

                        // Quantities are summed into the basket count rather than counting
                        // entries. For example, items with qty 2 and 3 give 5, not 2.
                        productsInBasket += products[i].getQty();
                    }

                    JSONObject payments = responseObject.getJSONObject("payment_methods");
                    JSONArray paymentsObj = null;

                    User u = PreferencesManager.getInstance(context).getUser();
                    Gson gson = AppHelper.buildGson();
                    final ArrayList<PaymentMethod> ps = new ArrayList<>();
                    // The payment list depends on the stored user, not on the reply. A customer
                    // type equal to CustomerType.fizicko's string selects the customer array. Any
                    // other type, including null, selects the company array. The chosen array must
                    // exist or JSONException is thrown.
                    if (u.getCustomerType() != null && u.getCustomerType().equals(CustomerType.fizicko.toString())) {//fizicko
                        paymentsObj = payments.getJSONArray("customer");
                        PaymentMethod[] paymentMethods = gson.fromJson(paymentsObj.toString(), PaymentMethod[].class);
                        ps.addAll(Arrays.asList(paymentMethods));

                    } else {//pravno

                        paymentsObj = payments.getJSONArray("company");
                        PaymentMethod[] paymentMethods = gson.fromJson(paymentsObj.toString(), PaymentMethod[].class);
                        ps.addAll(Arrays.asList(paymentMethods));
                    }

                    /** METHOD THAT WILL BE CALLED WHEN FINISHED ON THE MAIN THREAD */
                    final int totalQty = productsInBasket;
                    // These are copied into finals so the posted Runnable can capture them, since
                    // isCodeOK and cardType are reassigned above and cannot be captured directly.
                    final boolean finalIsCodeOK = isCodeOK;
                    final CardType finalCardType = cardType;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The count is stored before onCartLoaded runs, so code reacting to
                            // the load already reads the new basket size.
                            PreferencesManager.getInstance(context).setBasketCount(totalQty);
                            // The array is wrapped in a new ArrayList, so the caller may add or
                            // remove entries.
                            callback.onCartLoaded(new ArrayList<Product>(Arrays.asList(products)), finalIsCodeOK, finalCardType, totalGross, totalDiscount, totalShipping, totalAmount, ps);
                        }
                    });
                } catch (NullPointerException e) {
                    // A NullPointerException while parsing, for example from a null body or a null
                    // entry in items, is reported as status 1 without touching the stored basket
                    // count.
                    Logger.logMessageWithException("NullPointerException: ", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCartError(1, "");
                            Logger.logException(e);
                        }
                    });
                } catch (JSONException e) {
                    Logger.logMessageWithException("JSONException: ", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A malformed or incomplete JSON reply resets the stored basket count
                            // before reporting status 1.
                            PreferencesManager.getInstance(context).clearBasketCount();
                            callback.onCartError(1, "");
                            Logger.logException(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Result of addToCart: onStatus carries the server's status, and onError carries a fixed
     * message for network or HTTP failures.
     */
    public interface AddToCartCallback {
        public void onStatus(int status);

        public void onError(String error);
    }

    /**
     * Adds one unit of product with a PUT whose form body carries productId and qty=1. On a parsed
     * reply it stores the server's count, reports the status, and sends analytics for the product.
     */
    public static void addToCart(final Product product, final Context context, final AddToCartCallback callback) {
        Logger.logMessage("Starting get cart request");

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("additem_basket");
        HttpUrl url = urlBuilder.build();

        FormBody.Builder formbuilder = new FormBody.Builder();
        formbuilder.add("productId", product.getId());
        formbuilder.add("qty", "1");
        FormBody formBody = formbuilder.build();

        User u = PreferencesManager.getInstance(context).getUser();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.put(formBody);
        builder.addHeader("devId", AppUtils.getOrCreateDeviceId(context));
        if (User.userHasToken(context)) {
            builder.addHeader("token", u.getToken());
            builder.addHeader("customer_id", u.getCustomerId());
        }
        final Request request = builder.build();
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Non-2xx replies also arrive here through onResponse. The exception is
                        // printed, not passed on, so callers only ever see this fixed string.
                        callback.onError("What a terrible failure has just happened?");
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Logger.logMessage("GetCart error response code: " + response.code());
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                Logger.logMessage("GetCart response code: " + response.code());

                try {
                    String content = response.body().string();
                    JSONObject jsonContent = new JSONObject(content);
                    JSONObject responseObject = jsonContent.getJSONObject("responseData");
                    final int status = (responseObject.getInt("status"));
                    Logger.logMessage("OnAddToCart status: " + status);
                    // count is required alongside status. When it is absent, JSONException is
                    // thrown before anything is posted.
                    final int count = responseObject.getInt("count");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The basket count is replaced with the server's figure rather than
                            // incremented locally. For example, a count of 4 in the reply sets it
                            // to 4 whatever it held before.
                            PreferencesManager.getInstance(context).setBasketCount(count);
                            callback.onStatus(status);

                            // The context must be an Activity here or the cast fails on the main
                            // thread. The screen hit is sent for any status, not only a success.
                            AnalyticsTracker.sendScreen((Activity) context, "Added in basket");
                            // LOG ADDED
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_content", product.getName());
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, product.getId());

                            // The event is the viewed-content one, valued at the product's cash
                            // price, with the product name and id as parameters.
                            AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, product.getCashPrice(), parameters);
                        }
                    });

                } catch (NullPointerException e) {
                    // Parse failures are only logged here; neither onStatus nor onError is called
                    // for them.
                    Logger.logMessage("NullPointerException: " + e.toString());
                } catch (JSONException e) {
                    Logger.logMessage("JSONException: " + e.toString());
                }
            }
        });
    }

    /**
     * Result of decrementCart, split the same way as AddToCartCallback.
     */
    public interface DecrementCallback {
        public void onStatus(int status);

        public void onError(String error);
    }

    /**
     * Takes one unit away by sending qty=-1 to the same additem_basket endpoint that addToCart
     * uses. Here productId and qty travel as query parameters instead of a form body. It neither
     * updates the stored basket count nor sends analytics.
     */
    public static void decrementCart(final Product product, final Context context, final DecrementCallback callback) {
        Logger.logMessage("Starting get cart request");

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("additem_basket");
        urlBuilder.addQueryParameter("productId", product.getId());
        urlBuilder.addQueryParameter("qty", "-1");
        HttpUrl url = urlBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // The device id is read from AppPreferences here, whereas getCart and addToCart use
        // AppUtils.getOrCreateDeviceId.
        builder.addHeader("devId", AppPreferences.getInstance(context).getDeviceId());
        User u = PreferencesManager.getInstance(context).getUser();
        if (User.userHasToken(context)) {
            builder.addHeader("token", u.getToken());
            builder.addHeader("customer_id", u.getCustomerId());
        }
        byte[] byteArray = new byte[0];
        // OkHttp rejects a PUT without a request body, so an empty body with no media type is
        // attached, and all the data travels in the query string.
        builder.put(RequestBody.create(null, byteArray));
        final Request request = builder.build();
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("What a terrible failure has just happened?");
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Logger.logMessage("GetCart error response code: " + response.code());
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                Logger.logMessage("GetCart response code: " + response.code());

                try {
                    String content = response.body().string();
                    JSONObject jsonContent = new JSONObject(content);
                    JSONObject responseObject = jsonContent.getJSONObject("responseData");
                    final int status = (responseObject.getInt("status"));
                    Logger.logMessage("OnAddToCart status: " + status);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the status from the reply is passed on; its other fields are
                            // ignored.
                            callback.onStatus(status);
                        }
                    });

                } catch (NullPointerException e) {
                    Logger.logMessage("NullPointerException: " + e.toString());
                } catch (JSONException e) {
                    Logger.logMessage("JSONException: " + e.toString());
                }
            }
        });
    }

    /**
     * Result of setCartQuantity: onStatus gets the server's status, and onError gets a fixed
     * failure message.
     */
    public interface AddQuantityCallback {
        public void onStatus(int status);

        public void onError(String error);
    }

    /**
     * Sends qty for product to additem_basket as a query parameter; for example, qty 3 becomes
     * qty=3, the same endpoint decrementCart calls with -1. The value is not checked here, so zero
     * or negative numbers reach the server unchanged.
     */
    public static void setCartQuantity(final Product product, int qty, final Context context, final AddQuantityCallback callback) {
        Logger.logMessage("Starting get cart request");

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("additem_basket");
        urlBuilder.addQueryParameter("productId", product.getId());
        urlBuilder.addQueryParameter("qty", qty + "");
        HttpUrl url = urlBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("devId", AppPreferences.getInstance(context).getDeviceId());
        User u = PreferencesManager.getInstance(context).getUser();
        if (User.userHasToken(context)) {
            builder.addHeader("token", u.getToken());
            builder.addHeader("customer_id", u.getCustomerId());
        }
        byte[] byteArray = new byte[0];
        // This is the same empty body as in decrementCart, since OkHttp needs one for a PUT.
        builder.put(RequestBody.create(null, byteArray));
        final Request request = builder.build();
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("What a terrible failure has just happened?");
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Logger.logMessage("GetCart error response code: " + response.code());
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                Logger.logMessage("GetCart response code: " + response.code());

                try {
                    String content = response.body().string();
                    JSONObject jsonContent = new JSONObject(content);
                    JSONObject responseObject = jsonContent.getJSONObject("responseData");
                    final int status = (responseObject.getInt("status"));
                    Logger.logMessage("OnAddToCart status: " + status);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStatus(status);
                            // The context must be an Activity. The screen hit and the added-to-cart
                            // event fire for any returned status.
                            AnalyticsTracker.sendScreen((Activity) context, "Added in basket");
                            // LOG ADDED
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_content", product.getName());
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, product.getId());

                            // This path logs the added-to-cart event, while addToCart logs
                            // viewed-content. The stored basket count is not updated here.
                            AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, product.getCashPrice(), parameters);
                        }
                    });

                } catch (NullPointerException e) {
                    Logger.logMessage("NullPointerException: " + e.toString());
                } catch (JSONException e) {
                    Logger.logMessage("JSONException: " + e.toString());
                }
            }
        });
    }

    public interface DeleteCallback {
        public void onStatus(int status);

        public void onError(String error);
    }

    /**
     * Removes product by POSTing an empty body to delete_basket, with the product id as one path
     * segment. addPathSegment percent-encodes the id, so characters such as a slash stay inside
     * that segment.
     */
    public static void deleteFromCart(final Product product, final Context context, final DeleteCallback callback) {
        Logger.logMessage("Starting get cart request");

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("delete_basket");
        urlBuilder.addPathSegment(product.getId());
        HttpUrl url = urlBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("devId", AppPreferences.getInstance(context).getDeviceId());
        User u = PreferencesManager.getInstance(context).getUser();
        if (User.userHasToken(context)) {
            builder.addHeader("token", u.getToken());
            builder.addHeader("customer_id", u.getCustomerId());
        }
        byte[] byteArray = new byte[0];
        // OkHttp also requires a body for POST, and the empty one keeps the request valid.
        builder.post(RequestBody.create(null, byteArray));
        final Request request = builder.build();
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("What a terrible failure has just happened?");
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Logger.logMessage("GetCart error response code: " + response.code());
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                Logger.logMessage("GetCart response code: " + response.code());

                try {
                    String content = response.body().string();
                    JSONObject jsonContent = new JSONObject(content);
                    JSONObject responseObject = jsonContent.getJSONObject("responseData");
                    final int status = (responseObject.getInt("status"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The stored basket count is left as it was; within this class only
                            // getCart and addToCart write it.
                            callback.onStatus(status);

                        }
                    });

                } catch (NullPointerException e) {
                    // As in addToCart, a parse failure is logged without notifying the callback.
                    Logger.logMessage("NullPointerException: " + e.toString());
                } catch (JSONException e) {
                    Logger.logMessage("JSONException: " + e.toString());
                }
            }
        });
    }
}
