/*
 * Loads promo product pages with a cache in front. Each page fetched from the network is stored as
 * its raw JSON array under a key built from category id and page, so a repeated request is
 * answered from ObjectCache without a network call. Both the cached and the network paths report
 * through a Handler on the context's main looper. loadPromoCategories fans out one first-page
 * request per promo and collects the lists into an array in promo order.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Request;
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
import rs.netlink.android.entities.Promo;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.ObjectCache;

public class PromoApi {

    public static void loadPromoPage(String categoryId, final int page, final Context context, final PromoPageCallback callback) {
        // Created before the cache check, so even a cache hit is delivered later on the main
        // thread and never inside this call.
        final Handler handler = new Handler(context.getMainLooper());

        final String cacheKey = cacheKey(categoryId, page);
        final ArrayList<Product> cached = ObjectCache.getInstance(context).getList(Product.class, cacheKey);


        if (cached != null) {
            Logger.logMessage("got promo from cache "+cacheKey);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The cache stores no last page, so a hit reports page + 1 as lastPage; for
                    // page 2 the callback receives lastPage 3.
                    callback.onPage(cached, page, page + 1);
                }
            });
            return;
        }

        Logger.logMessage("promo NOT in cache "+cacheKey);


        HttpUrl.Builder builder = AppHelper.apiUrlBuilder();
        builder.addPathSegment("promo");
        builder.addPathSegment(categoryId);
        // The same page value goes into the query and into the cache key, so a cached entry
        // matches exactly one requested page.
        builder.addQueryParameter("page",page + "");

        HttpUrl requestUrl=builder.build();


        Request.Builder reqBuilder=new Request.Builder();
        reqBuilder.url(requestUrl);
        Request req = reqBuilder.build();


        HttpClientProvider.execute(req).enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {@Override public void run() {
                callback.onError("What a terrible failure has just happened?");
                e.printStackTrace();
            }});

            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-success status goes to onFailure, which fires the error callback.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                try {
                    final String responseBody = response.body().string();
                    JSONObject obj = new JSONObject(responseBody);
                    JSONObject responseData = obj.getJSONObject("responseData");
                    JSONObject productsData = responseData.getJSONObject("products");
                    JSONArray productsArray = productsData.getJSONArray("data");
                    com.google.gson.Gson gson = AppHelper.buildGson();
                    String arrayStr = productsArray.toString();
                    // The raw array text is cached before Gson parses it, and a later hit rebuilds
                    // the products from that text through ObjectCache.getList.
                    ObjectCache.getInstance(context).putJson(arrayStr,Product.class,cacheKey);
                    final Product[] products = gson.fromJson(arrayStr, Product[].class);

                    int lastPage = 0;
                    if (productsData.has("last_page")) {
                        // lastPage stays 0 when the reply has no last_page.
                        lastPage = productsData.getInt("last_page");
                    }

                    final int lastPageValue = lastPage;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPage(new ArrayList<>(Arrays.asList(products)), page, lastPageValue);

                        }
                    });
                } catch (NullPointerException e) {
                    Logger.logMessage("NullPointerException: " + e.toString());
                    onFailure(call, new IOException(e));
                } catch (JSONException e) {
                    Logger.logMessage("JSONException: " + e.toString());
                    onFailure(call, new IOException(e));
                }

            }

        });

    }

    public static void loadPromoCategories(final ArrayList<Promo> promos, Context context, final PromoCategoriesCallback callback) {

        // With an empty promos list, count is 0, no page is requested, and neither onLoaded nor
        // onError is ever called.
        final int count = promos.size();
        // Single-element arrays let the anonymous callbacks change shared state that plain final
        // locals could not. loadPromoPage posts every callback to the main looper, so these values
        // are only touched on that thread.
        final Integer[] completed = {0};
        // Slot i belongs to promos.get(i), so the results keep promo order whatever order the
        // replies arrive in.
        final ArrayList<Product>[] results = new ArrayList[count];


        final boolean[] failed = {false};

        for (int i = 0; i < count; i++) {
            String categoryId = promos.get(i).getCategoryId();
            final ArrayList<Product> categoryProducts = new ArrayList<>();
            results[i] = categoryProducts;
            PromoPageCallback pageCb = new PromoPageCallback() {
                @Override
                public void onPage(ArrayList<Product> products, int page, int lastPage) {
                    // After any failure, pages that arrive later are dropped, and onLoaded is
                    // never called.
                    if(failed[0]){
                        return;
                    }
                    categoryProducts.addAll(products);
                    completed[0]++;

                    // report once every category has delivered its first page
                    if (completed[0] == count) {
                        // Example: with three promos, onLoaded fires on the third onPage, with all
                        // three lists filled.
                        callback.onLoaded(results);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // onError is called once for each failing category, so two failures give the
                    // caller two error calls.
                    failed[0] = true;
                    callback.onError(errorMessage);
                }
            };

            // Only page 0 of each category is loaded, and it may be served from the cache.
            loadPromoPage(categoryId, 0, context, pageCb);

        }
    }

    /**
     * Example: category 12 with page 0 gives the key _PROMO_12_0.
     */
    private static String cacheKey(String categoryId, int page) {
        return "_PROMO_" + categoryId + "_" + page;
    }


    public interface PromoCategoriesCallback {
        void onLoaded(ArrayList<Product>[] productsForCategory);
        void onError(String errorString);
    }

    public interface PromoPageCallback {
        void onPage(ArrayList<Product> products, int page, int lastPage);
        void onError(String errorString);
    }
}
