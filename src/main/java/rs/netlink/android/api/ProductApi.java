/*
 * All three requests are queued on the shared OkHttp client and handled on its worker thread.
 * getProducts and getProduct post every outcome to a Handler on the context's main looper. Both
 * funnel non-success statuses, missing bodies and JSON errors into their own onFailure, so the
 * caller only sees the fixed error text. The user is read from PreferencesManager on each call
 * that may send a token, and vote hands its reply to VoteCallback.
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
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.Filter;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;

/**
 * Loads one page of a category's product list together with the filters available for it, loads
 * a single product by id and sends a star vote for a product.
 */
public class ProductApi {

    /**
     * Builds category/<categoryUrl>?page=N, with sort only when it is non-null, and adds one more
     * path segment when any filter has selected values. appliedFilters must not be null, and an
     * empty list sends no filter segment. The page argument is echoed back to onProducts
     * unchanged.
     */
    public static void getProducts(String categoryUrl, final int page, String sort, ArrayList<Filter> appliedFilters, final Context context, final ProductsCallback callback) {
        Logger.logMessage("Starting get PRODUCTS request for page "+page);
        HttpUrl.Builder builder = AppHelper.apiUrlBuilder();
        builder.addPathSegment("category");
        builder.addPathSegment(categoryUrl);
        builder.addQueryParameter("page",page+"");
        if(sort!=null){
            builder.addQueryParameter("sort",sort);
        }
        // This first pass only decides whether a filter segment is needed, so a list whose filters
        // all have nothing selected adds no segment at all.
        boolean appliedFiltersAvailable = false;
        for(int i=0; i<appliedFilters.size(); i++){
            Filter currFilter = appliedFilters.get(i);
            if(currFilter.getSelectedFilterVaules().size()>0){
                appliedFiltersAvailable=true;
            }
        }
        String filterParams = "";
        if(appliedFiltersAvailable){
            // Example: filter 5 with values x and y, followed by filter 7 with none. Pass i=0
            // gives "5=x&5=y&", pass i=1 adds nothing, and the trailing & is stripped below to
            // leave "5=x&5=y".
            for(int i=0; i<appliedFilters.size(); i++){
                Filter currFilter = appliedFilters.get(i);
                if(currFilter.getSelectedFilterVaules().size()>0){
                    int filterId = currFilter.getFilterId();
                    ArrayList<String> values = currFilter.getSelectedFilterVaules();
                    for(int j=0; j<values.size(); j++){
                        filterParams+= filterId+"="+values.get(j);
                        if(j<values.size()-1){
                            filterParams+= "&";
                        }
                    }
                    if(i<appliedFilters.size()-1){
                        filterParams+= "&";
                    }
                }
            }
            // filterParams cannot be empty here, because at least one filter contributed an
            // id=value pair. A trailing & remains whenever the last filter with values is not the
            // last filter in the list.
            String lastChar = filterParams.substring(filterParams.length()-1);
            if(lastChar.equals("&")){
                filterParams = filterParams.substring(0,filterParams.length()-1);
            }
            Logger.logMessage("Filter parameters: "+filterParams);
            // The whole joined string goes in as a single path segment, not as separate query
            // parameters.
            builder.addPathSegment(filterParams);
        }
        HttpUrl requestUrl=builder.build();

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(requestUrl);
        Request req= reqBuilder.build();

        OkHttpClient client= HttpClientProvider.getClient();

        client.newCall(req).enqueue(new Callback() {
            // Created on the calling thread when the callback object is built; context must not be
            // null.
            Handler handler = new Handler(context.getMainLooper());


            @Override public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {@Override public void run() {
                    callback.onError("What a terrible failure has just happened?");
                    e.printStackTrace();
                }});


            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Logger.logMessage("GetProducts error response code: "+response.code());
                    // Returning here skips the parsing below. The error callback is invoked for
                    // a non-success status.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }else{
                    Logger.logMessage("GetProducts response code: "+response.code());
                }

                // Read data in the worker thread
                try {
                    final String responseBody = response.body().string();
                    JSONObject obj = new JSONObject(responseBody);
                    // The product array must sit at responseData.products.data; a missing key
                    // throws JSONException and ends in the generic error.
                    JSONObject responseData = obj.getJSONObject("responseData");
                    JSONObject productsData = responseData.getJSONObject("products");
                    JSONArray productsArray = productsData.getJSONArray("data");
                    // Products are mapped with the Gson from AppHelper.buildGson, and filters with
                    // a plain GsonBuilder instance.
                    final com.google.gson.Gson gson = AppHelper.buildGson();
                    final Product[] products = gson.fromJson(productsArray.toString(), Product[].class);

                    Filter[] filters;
                    if(productsData.has("filters")){
                        JSONArray filterArray = productsData.getJSONArray("filters");
                        com.google.gson.Gson gsonFilters = new com.google.gson.GsonBuilder().create();
                        filters = gsonFilters.fromJson(filterArray.toString(), Filter[].class);
                    } else {
                        // A reply without filters yields an empty filter list, not null.
                        filters = new Filter[]{};
                    }
                    // Stays 0 when the reply has no last_page.
                    int lastPage = 0;
                    if(productsData.has("last_page")) {
                        lastPage = productsData.getInt("last_page");
                    }

                    // Final copies are needed because the anonymous Runnable can only capture
                    // effectively final locals.
                    final Filter[] filterArray = filters;
                    final int lastPageValue = lastPage;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each array is copied into a new ArrayList, so the caller gets lists
                            // it can resize.
                            callback.onProducts(new ArrayList<>(Arrays.asList(products)), new ArrayList<>(Arrays.asList(filterArray)),page,lastPageValue);
                        }
                    });
                }catch (NullPointerException e){
                    Logger.logMessage("NullPointerException: "+e.toString());
                    onFailure(call, new IOException(e));
                } catch (JSONException e) {
                    Logger.logMessage("JSONException: "+e.toString());
                    onFailure(call, new IOException(e));
                }
            }
        });
    }



    /**
     * Both methods are called on the main looper of the context passed to getProducts.
     */
    public interface ProductsCallback {
        void onProducts(ArrayList<Product> products, ArrayList<Filter> filters,int page, int lastPage);

        void onError(String errorString);
    }

    /**
     * Requests one product with an HTML description. The reply's responseData.product is mapped to
     * a Product whose id is set from productId. Its image list starts with the main image URL,
     * followed by each entry of its images array.
     */
    public static void getProduct(final String productId, final Context context, final ProductListener listener){
       
        Logger.logMessage("Starting get promo request");
        User user = PreferencesManager.getInstance(context).getUser();
        Request request;
        // Only a user with a token sends the token and userId headers; anyone else gets the
        // same URL with no headers.
        if (user != null && user.hasToken()){
            Request.Builder builder = new Request.Builder();
            // This URL is built from a fixed host string with productId appended as given, not
            // through AppHelper.apiUrlBuilder.
            builder.url("https://www.electronics-shop.example/rest/public/product/"+productId+"?description_format=html");
            builder.addHeader("token", user.getToken());
            builder.addHeader("userId", user.getCustomerId());
            request = builder.build();
        }else{
            Request.Builder builder = new Request.Builder();
            builder.url("https://www.electronics-shop.example/rest/public/product/"+productId+"?description_format=html");
            request = builder.build();
        }

        // The call is asynchronous, so getProduct returns before either callback runs.
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            // Built from the context's main looper, so both listener methods run on the main
            // thread.
            Handler handler = new Handler(context.getMainLooper());
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProductError("What a terrible failure has just happened?");
                        e.printStackTrace();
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

                        final Product product = AppHelper.buildGson().fromJson(jsonProduct.toString(),Product.class);
                        // Overrides any id parsed from the JSON, so the product carries the id
                        // that was requested.
                        product.setId(productId);
                        ArrayList<String> images = new ArrayList<>();
                        // The main image always goes first, so the first list entry is
                        // getImageUrl() even when that value is null.
                        images.add(product.getImageUrl());
                        if(jsonProduct.has("images")) {
                            JSONArray jsonImages = jsonProduct.getJSONArray("images");
                            for (int i = 0; i < jsonImages.length(); i++) {
                                // Example: imageUrl a.jpg with images [b.jpg, c.jpg] gives the
                                // list [a.jpg, b.jpg, c.jpg].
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
                        // A null body ends here and reaches onProductError with the generic
                        // message.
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
     * Sends a star vote for the product; without a user holding a token no request is made
     * and the listener is never called.
     */
    public static void vote(final Product product, final int stars, final Context context, final VoteListener listener){

        // The user is read fresh on each vote, so a token saved since the last call is picked up.
        User user = PreferencesManager.getInstance(context).getUser();
        Request request = null;
        if (user != null && user.hasToken()){
            Request.Builder builder = new Request.Builder();
            HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
            urlBuilder.addPathSegment("vote");
            // product.getId() becomes the productId parameter, and the token is sent twice, as a
            // query parameter and as a header.
            urlBuilder.addQueryParameter("productId",product.getId());
            urlBuilder.addQueryParameter("stars",""+stars);
            urlBuilder.addQueryParameter("token",user.getToken());
            builder.url(urlBuilder.build());
            builder.addHeader("token",user.getToken());
            // empty POST body
            builder.post(RequestBody.create(null, new byte[0]));

            request = builder.build();
        }

        if(request != null){
            // The reply, with the context, listener and product, is handed to VoteCallback.
            HttpClientProvider.getClient().newCall(request).enqueue(new VoteCallback(context, listener, product));
        }
    }

    /**
     * Both methods are called on the main looper of the context given to getProduct.
     */
    public interface ProductListener{
        void onProductLoaded(Product product);
        void onProductError(String msg);
    }

    public interface VoteListener{
        void onVoteSuccess(Product product);
        void onVoteError(String msg);
    }
}
