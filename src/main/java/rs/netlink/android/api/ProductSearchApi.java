package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import i.a0;
import i.c0;
import i.e_2;
import i.f_2;
import i.v;
import i.y;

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

/**
 * Keyword product search. The response holds products under responseData.products.Items.products.
 */
public class ProductSearchApi {

    public static void searchProducts(final String keyword, final Context context, final ProductSearchCallback callback) {
        Logger.logMessage("Starting Search request");
        v.a bld = AppHelper.apiUrlBuilder();
        bld.a("keywords");
        bld.a(keyword);
        v requestUrl=bld.a();
        a0.a reqBuilder=new a0.a();
        reqBuilder.a(requestUrl);
        a0 req= reqBuilder.a();
        y client= HttpClientProvider.getClient();

        client.a(req).a(new f_2() {
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void a(e_2 call, IOException e) {
                handler.post(new Runnable() {@Override public void run() {
                    callback.onError("What a terrible failure has just happened?");
                    e.printStackTrace();
                }});


            }

            @Override
            public void a(e_2 call, c0 response) throws IOException {
                // A non-success status reports an error but falls through to parsing, which can
                // report a second time.
                if (!response.o()){
                    handler.post(new Runnable() {@Override public void run() {
                        callback.onError(response.p());
                    }});

                }
                Logger.logMessage("Search response code: "+response.h());

                try {
                    final String responseBody = response.a().g();
                    // Logging the length rather than the body keeps the log short.
                    Logger.logMessage("Search responseBody length: "+responseBody.length());
                    JSONObject responseObj = new  JSONObject(responseBody);

                    JSONObject responseData = responseObj.getJSONObject("responseData");

                    Logger.logMessage(responseData.toString());
                    // throws JSONException when the status is missing
                    responseData.getInt("status");

                    JSONObject productsItemsHolder = responseData.getJSONObject("products");
                    JSONObject productsItems = productsItemsHolder.getJSONObject("Items");
                    final Product[] products;
                    // If Items has no products key, the search returns an empty list instead of an
                    // error.
                    if(productsItems.has("products")) {
                        JSONArray productsArray = productsItems.getJSONArray("products");


                        e.c.c.f_2 gson = AppHelper.buildGson();
                        products = gson.a(productsArray.toString(), Product[].class);
                    } else {
                        products = new Product[0];
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResults(new ArrayList<>(Arrays.asList(products)), keyword);
                        }});

                }catch (NullPointerException e){
                    handler.post(new Runnable() {@Override public void run() {
                        callback.onError(e.getMessage());
                    }});

                } catch (JSONException e) {
                    handler.post(new Runnable() {@Override public void run() {
                        callback.onError(e.getMessage());
                    }});

                }
            }

        });

    }





    public interface ProductSearchCallback {
        void onResults(ArrayList<Product> products, String query);
        void onError(String errorString);
    }
}
