/*
 * Reads and edits the stored customer's wish list through the API: fetching the list, adding a
 * product and removing one. Each method reads the user from PreferencesManager and puts the
 * customer id into the URL path. It sends the "token" and "customer_id" headers only when
 * User.userHasToken is true. The reply is judged by the integer at responseData.status, where only
 * 1 means success. Every result and error is posted through a Handler on the context's main
 * looper. addToFavorites and removeFromFavorites return their enqueued Call, and getFavorites and
 * addToFavorites skip the error callback when the call was cancelled.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.config.AppPreferences;

public class FavoritesRequests {

    /**
     * onFavorites receives the list only when the JSON status is 1. A bad status, a parse failure
     * or a transport failure goes to onError with a short text or the exception message.
     */
    public interface FavoritesCallback {
        void onFavorites (ArrayList<Product> products);
        void onError (String message);
    }

    /**
     * Returns void, unlike addToFavorites and removeFromFavorites, which return their Call.
     */
    public static void getFavorites (Context context, FavoritesCallback callback){
        Logger.logMessage("Starting get favorites request");

        User user = PreferencesManager.getInstance(context).getUser();

        // user.getCustomerId() is called before any token check, so this method needs a stored
        // user even though the headers below are optional.
        HttpUrl requestUrl = AppHelper.buildApiUrlSegments(new String[]{"get_wish_list", user.getCustomerId()});

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        // The device id header is sent even for users without a token. The token and
        // customer_id headers are added only when a token exists.
        requestBuilder.addHeader("devId", AppPreferences.getInstance(context).getDeviceId());
        if (User.userHasToken(context)) {
            requestBuilder.addHeader("token", user.getToken());
            requestBuilder.addHeader("customer_id", user.getCustomerId());
        }
        Request request = requestBuilder.build();

        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {

            // The handler is created when the Callback object is built, on the calling thread. It
            // is bound to the main looper whatever thread that is, so every callback below lands
            // on the UI thread.
            private Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status code is only logged; an error response is still parsed and
                // judged solely by responseData.status.
                Logger.logMessage("getFavorites response code: " + response.code());

                try {
                    // An IOException from reading the body is not caught by the catch below and
                    // leaves onResponse through its throws clause.
                    String body = response.body().string();
                    Logger.logMessage("getFavorites body: " + body);

                    JSONObject listObject = new JSONObject(body);
                    JSONObject data = listObject.getJSONObject("responseData");

                    final int status = data.getInt("status");
                    Logger.logMessage("getFavorites status: " + status);

                    JSONArray productsArray = data.getJSONArray("list");
                    // Gson maps responseData.list onto a Product array. Because status is read
                    // first, a body missing either key throws JSONException before anything is
                    // posted.
                    final Product[] products = AppHelper.buildGson().fromJson(productsArray.toString(), Product[].class);

                    // The status test runs inside the Runnable, so both the success and the
                    // bad-status error are delivered on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status == 1){
                                // Arrays.asList gives a fixed-size view; copying it into a new
                                // ArrayList lets the receiver add or remove items.
                                callback.onFavorites(new ArrayList<>(Arrays.asList(products)));
                            }else{
                                callback.onError("bad status from rest");
                            }
                        }
                    });

                }catch (NullPointerException | JSONException ex){
                    Logger.logException(ex);
                    // A call that was cancelled through the returned or held Call suppresses the
                    // error callback, so a screen that cancelled on close is not called back.
                    if (call.isCanceled()){
                        Logger.logMessage("call is canceled from code, skipping listener failure method");
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(ex.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logException(e);
                if (call.isCanceled()){
                    Logger.logMessage("call is canceled from code, skipping listener failure method");
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError("getFavorites http failure");
                        }
                    });
                }
            }
        });
    }


    /**
     * Adds one product to the wish list with a PUT to
     * add_product_wish_list/{customerId}?productId={id} and returns the enqueued Call so the
     * caller can cancel it.
     */
    public static Call addToFavorites (Product product, Context context, AddFavoriteCallback callback){
        Logger.logMessage("Starting addToFavorites request");

        User user = PreferencesManager.getInstance(context).getUser();

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("add_product_wish_list");
        urlBuilder.addPathSegment(user.getCustomerId());
        urlBuilder.addQueryParameter("productId", product.getId());
        HttpUrl requestUrl = urlBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        if (User.userHasToken(context)) {
            requestBuilder.addHeader("token", user.getToken());
            requestBuilder.addHeader("customer_id", user.getCustomerId());
        }
        // An empty body with no media type is attached through requestBuilder.put.
        // removeFromFavorites passes the same body through requestBuilder.post, so the two requests
        // differ only in the builder method used.
        requestBuilder.put(RequestBody.create(null, new byte[0]));
        Request request = requestBuilder.build();

        // The Call is kept in a local so it can be both enqueued and returned. Cancelling it
        // before the response arrives makes OkHttp call onFailure, where the isCanceled check
        // skips the error callback.
        Call call = HttpClientProvider.getClient().newCall(request);
        call.enqueue(new Callback() {

            private Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.logMessage("addToFavorites response code: " + response.code());

                try {
                    String body = response.body().string();
                    Logger.logMessage("addToFavorites body: " + body);

                    JSONObject listObject = new JSONObject(body);
                    JSONObject data = listObject.getJSONObject("responseData");

                    final int status = data.getInt("status");
                    Logger.logMessage("addToFavorites status: " + status);

                    // No cancellation check guards this post, so a response parsed before a cancel
                    // still reaches onSuccess or onError.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status == 1){
                                callback.onSuccess();
                            }else{
                                callback.onError("bad status from rest");
                            }
                        }
                    });

                }catch (NullPointerException | JSONException ex){
                    Logger.logException(ex);
                    if (call.isCanceled()){
                        Logger.logMessage("call is canceled from code, skipping listener failure method");
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(ex.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logException(e);
                if (call.isCanceled()){
                    Logger.logMessage("call is canceled from code, skipping listener failure method");
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError("addToFavorites http failure");
                        }
                    });
                }
            }
        });
        return call;
    }


    /**
     * Answer for addToFavorites: onSuccess only when responseData.status is 1, and onError for
     * every other outcome not suppressed by cancellation.
     */
    public interface AddFavoriteCallback{
        void onSuccess ();
        void onError (String message);
    }





    /**
     * Answer for removeFromFavorites, with the same meaning of onSuccess and onError as
     * AddFavoriteCallback.
     */
    public interface RemoveFavoriteCallback{
        void onSuccess ();
        void onError (String message);
    }

    /**
     * Unlike add, failures here are reported even after the call is cancelled, because there is no
     * call.isCanceled() check.
     */
    public static Call removeFromFavorites (Product product, Context context, RemoveFavoriteCallback callback){
        Logger.logMessage("Starting removeFromFavorites request");

        User user = PreferencesManager.getInstance(context).getUser();

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        // Same URL shape as addToFavorites except for the first segment, delete_wish_listid,
        // followed by the customer id and the productId query parameter.
        urlBuilder.addPathSegment("delete_wish_listid");
        urlBuilder.addPathSegment(user.getCustomerId());
        urlBuilder.addQueryParameter("productId", product.getId());
        HttpUrl requestUrl = urlBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        if (User.userHasToken(context)) {
            requestBuilder.addHeader("token", user.getToken());
            requestBuilder.addHeader("customer_id", user.getCustomerId());
        }
        requestBuilder.post(RequestBody.create(null, new byte[0]));
        Request request = requestBuilder.build();

        Call call = HttpClientProvider.getClient().newCall(request);
        call.enqueue(new Callback() {

            private Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.logMessage("removeFromFavorites response code: " + response.code());

                try {
                    String body = response.body().string();
                    Logger.logMessage("removeFromFavorites body: " + body);

                    JSONObject listObject = new JSONObject(body);
                    JSONObject data = listObject.getJSONObject("responseData");

                    final int status = data.getInt("status");
                    Logger.logMessage("removeFromFavorites status: " + status);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status == 1){
                                callback.onSuccess();
                            }else{
                                callback.onError("bad status from rest");
                            }
                        }
                    });

                }catch (NullPointerException | JSONException ex){
                    Logger.logException(ex);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ex.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logException(e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("removeFromFavorites http failure");
                    }
                });
            }
        });
        return call;
    }
}
