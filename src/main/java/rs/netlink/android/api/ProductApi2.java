package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import i.a0;
import i.b0;
import i.c0;
import i.e_2;
import i.f_2;
import i.v;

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
    public static void getPromo(final String productId, final Context context, final PromoListener listener){
       
        Logger.logMessage("Starting get promo request");
        User user = PreferencesManager.getInstance(context).getUser();
        a0 request;
        // Only a user with a VAT number sends the token and userId headers; anyone else gets the
        // same URL with no headers.
        if (user != null && user.hasVatNumber()){
            a0.a builder = new a0.a();
            // The product id is concatenated into the path as is, so it must already be path-safe.
            builder.b("https://www.electronics-shop.example/rest/public/product/"+productId+"?description_format=html");
            builder.a("token", user.getVatNumber());
            builder.a("userId", user.getCustomerId());
            request = builder.a();
        }else{
            a0.a builder = new a0.a();
            builder.b("https://www.electronics-shop.example/rest/public/product/"+productId+"?description_format=html");
            request = builder.a();
        }

        // The call is asynchronous, so getPromo returns before either callback runs.
        HttpClientProvider.getClient().a(request).a(new f_2() {
            // Callbacks arrive off the main thread; every listener call is posted through this
            // handler so UI code can touch views.
            Handler handler = new Handler(context.getMainLooper());
            @Override
            public void a(e_2 call, final IOException e1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPromoError("What a terrible failure has just happened?");
                        e1.printStackTrace();
                    }
                });
            }

            @Override
            public void a(e_2 call, c0 response) throws IOException {
                // A non-success status throws instead of notifying, so onPromoError is only
                // reached for transport failures.
                if(response.o()) {
                    Logger.logMessage("GetPromo response code: " + response.h());
                    try{
                        String responseBody = response.a().g();
                        Logger.logMessage("GetPromo responseBody: " + responseBody);
                        JSONObject root = new JSONObject(responseBody);

                        JSONObject wrapper = root.getJSONObject("responseData");
                        Logger.logMessage(wrapper.toString());
                        // required field; its value is not used here
                        wrapper.getInt("status");
                        JSONObject jsonProduct = wrapper.getJSONObject("product");

                        // Fields are mapped by Gson from the product object; the id comes from the
                        // argument, not from the response.
                        final Product product = AppHelper.buildGson().a(jsonProduct.toString(),Product.class);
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
                                listener.onPromoLoaded(product);
                            }
                        });

                    }catch (NullPointerException ex){
                        Logger.logMessage( "NullPointerException: " + ex.toString());
                    } catch (JSONException e) {
                        Logger.logMessage( "JSONException: " + e.toString());
                    }

                }else {
                    Logger.logMessage("GetPromo error response code: " + response.h());
                    throw new IOException("Unexpected code " + response);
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
        a0 request = null;
        if (user != null && user.hasVatNumber()){
            a0.a builder = new a0.a();
            v.a urlBuilder = AppHelper.apiUrlBuilder();
            urlBuilder.a("vote");
            urlBuilder.a("productId",product.getId());
            // Stars go out as given, with no range check in this method.
            urlBuilder.a("stars",""+stars);
            urlBuilder.a("token",user.getVatNumber());
            builder.a(urlBuilder.a());
            builder.a("token",user.getVatNumber());
            // empty POST body
            builder.b(b0.a(null, new byte[0]));

            request = builder.a();
        }

        if(request != null){
            HttpClientProvider.getClient().a(request).a(new VoteCallback(context, listener, product));
        }
    }

    /**
     * onPromoLoaded receives the Product despite the parameter name.
     */
    public interface PromoListener{
        void onPromoLoaded(Product imageUrl);
        void onPromoError(String msg);
    }

    public interface VoteListener{
        void onVoteSuccess(Product product);
        void onVoteError(String msg);
    }
}
