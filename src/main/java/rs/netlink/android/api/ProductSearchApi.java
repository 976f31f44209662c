/*
 * Searches products by keyword with a GET to the keywords path, with the keyword as the last
 * segment. The reply holds the products under responseData.products.Items.products. A missing
 * products array yields an empty result, while a missing status, products or Items key counts as a
 * JSON error. Every outcome is posted through a Handler on the context's main looper, and
 * onResults returns the keyword alongside the list.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.Product;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;

public class ProductSearchApi {

    public static void searchProducts(final String keyword, final Context context, final ProductSearchCallback callback) {
        Logger.logMessage("Starting Search request");
        HttpUrl.Builder bld = AppHelper.apiUrlBuilder();
        bld.addPathSegment("keywords");
        // addPathSegment percent-encodes the keyword, so spaces or slashes stay inside this one
        // segment.
        bld.addPathSegment(keyword);
        HttpUrl requestUrl=bld.build();
        Request.Builder reqBuilder=new Request.Builder();
        reqBuilder.url(requestUrl);
        Request req= reqBuilder.build();
        OkHttpClient client= HttpClientProvider.getClient();

        client.newCall(req).enqueue(new Callback() {
            // Built from the context's main looper when the callback object is created, so context
            // must not be null.
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {@Override public void run() {
                    callback.onError("What a terrible failure has just happened?");
                    e.printStackTrace();
                }});


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()){
                    handler.post(new Runnable() {@Override public void run() {
                        callback.onError(response.message());
                    }});

                }
                Logger.logMessage("Search response code: "+response.code());

                try {
                    final String responseBody = response.body().string();
                    // Only the length of the body is logged, not its text.
                    Logger.logMessage("Search responseBody length: "+responseBody.length());
                    JSONObject responseObj = new  JSONObject(responseBody);

                    JSONObject responseData = responseObj.getJSONObject("responseData");

                    Logger.logMessage(responseData.toString());
                    // throws JSONException when the status is missing
                    responseData.getInt("status");

                    JSONObject productsItemsHolder = responseData.getJSONObject("products");
                    JSONObject productsItems = productsItemsHolder.getJSONObject("Items");
                    final Product[] products;
                    // Only the products array is optional here; Items and its parent are required.
                    if(productsItems.has("products")) {
                        JSONArray productsArray = productsItems.getJSONArray("products");


                        com.google.gson.Gson gson = AppHelper.buildGson();
                        products = gson.fromJson(productsArray.toString(), Product[].class);
                    } else {
                        // An empty array instead of null keeps Arrays.asList below from failing
                        // and gives the caller an empty list.
                        products = new Product[0];
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Copying into a new ArrayList gives the caller a list it can resize.
                            callback.onResults(new ArrayList<>(Arrays.asList(products)), keyword);
                        }});

                }catch (NullPointerException e){
                    handler.post(new Runnable() {@Override public void run() {
                        callback.onError(e.getMessage());
                    }});

                } catch (JSONException e) {
                    // JSON errors here report the exception's own message rather than the fixed
                    // failure text that the city and address lookups use.
                    handler.post(new Runnable() {@Override public void run() {
                        callback.onError(e.getMessage());
                    }});

                }
            }

        });

    }





    public interface ProductSearchCallback {
        /**
         * Called on the main looper with the keyword that started the search.
         */
        void onResults(ArrayList<Product> products, String query);
        void onError(String errorString);
    }
}
