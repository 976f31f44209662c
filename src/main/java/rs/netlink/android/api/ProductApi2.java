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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;

public class ProductApi2 {

    /**
     * Requests the product by id and hands the parsed Product, or an error message, to the
     * listener on the main thread; the listener must not be null.
     */
    public static void getProduct(final String productId, final Context context, final ProductListener listener){
       
        Logger.logMessage("Starting get promo request");
        User user = PreferencesManager.getInstance(context).getUser();
        Request request;
        // Only a user with a VAT number sends the token and userId headers; anyone else gets the
        // same URL with no headers.
        if (user != null && user.hasVatNumber()){
            Request.Builder builder = new Request.Builder();
            // The product id is concatenated into the path as is, so it must already be path-safe.
            builder.url("https://www.electronics-shop.example/rest/public/product/"+productId+"?description_format=html");
            builder.addHeader("token", user.getVatNumber());
            builder.addHeader("userId", user.getCustomerId());
            request = builder.build();
        }else{
            Request.Builder builder = new Request.Builder();
            builder.url("https://www.electronics-shop.example/rest/public/product/"+productId+"?description_format=html");
            request = builder.build();
        }

        // The call is asynchronous, so getProduct returns before either callback runs.
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            // Callbacks arrive off the main thread; every listener call is posted through this
            // handler so UI code can touch views.
            Handler handler = new Handler(context.getMainLooper());
            @Override
            public void onFailure(Call call, final IOException e1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProductError("What a terrible failure has just happened?");
                        e1.printStackTrace();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status goes to onFailure, so onProductError is not only
                // reached for transport failures.
                if(response.isSuccessful()) {
                    Logger.logMessage("GetPromo response code: " + response.code());
                    try{
                        String responseBody = response.body().string();
                        Logger.logMessage("GetPromo responseBody: " + responseBody);
                        JSONObject root = new JSONObject(responseBody);

                        JSONObject wrapper = root.getJSONObject("responseData");
                        Logger.logMessage(wrapper.toString());
                        // required field; its value is not used here
                        wrapper.getInt("status");
                        JSONObject jsonProduct = wrapper.getJSONObject("product");

                        // Fields are mapped by Gson from the product object; the id comes from the
                        // argument, not from the response.
                        final Product product = AppHelper.buildGson().fromJson(jsonProduct.toString(),Product.class);
                        product.setId(productId);
                        ArrayList<String> images = new ArrayList<>();
                        // The main image is always first in the list, even when null, followed by
                        // any extra "images" entries in server order.
                        images.add(product.getImageUrl());
                        if(jsonProduct.has("images")) {
                            JSONArray jsonImages = jsonProduct.getJSONArray("images");
                            for (int i = 0; i < jsonImages.length(); i++) {
                                images.add(jsonImages.getString(i));
                            }
                        }
                        product.setImages(images);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProductLoaded(product);
                            }
                        });

                    }catch (NullPointerException ex){
                        Logger.logMessage( "NullPointerException: " + ex.toString());
                        onFailure(call, new IOException(ex));
                    } catch (JSONException e) {
                        Logger.logMessage( "JSONException: " + e.toString());
                        onFailure(call, new IOException(e));
                    }

                }else {
                    Logger.logMessage("GetPromo error response code: " + response.code());
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                }
            }
        });
    }

    /**
     * Sends a star vote for the product; without a user holding a VAT number no request is made
     * and the listener is never called.
     */
    public static void vote(final Product product, final int stars, final Context context, final VoteListener listener){

        User user = PreferencesManager.getInstance(context).getUser();
        Request request = null;
        if (user != null && user.hasVatNumber()){
            Request.Builder builder = new Request.Builder();
            HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
            urlBuilder.addPathSegment("vote");
            urlBuilder.addQueryParameter("productId",product.getId());
            // Stars go out as given, with no range check in this method.
            urlBuilder.addQueryParameter("stars",""+stars);
            urlBuilder.addQueryParameter("token",user.getVatNumber());
            builder.url(urlBuilder.build());
            builder.addHeader("token",user.getVatNumber());
            // empty POST body
            builder.post(RequestBody.create(null, new byte[0]));

            request = builder.build();
        }

        if(request != null){
            HttpClientProvider.getClient().newCall(request).enqueue(new VoteCallback(context, listener, product));
        }
    }

    public interface ProductListener{
        void onProductLoaded(Product product);
        void onProductError(String msg);
    }

    public interface VoteListener{
        void onVoteSuccess(Product product);
        void onVoteError(String msg);
    }
}
