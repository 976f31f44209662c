/*
 * Looks up which shops carry a product by requesting product_by_shops/<name> on the shared OkHttp
 * client and hands the result to a SearchListener. The responseData.shops array is mapped to
 * MarketItem objects with Gson and passed through AppHelper.filterItemsWithAddress, and the list
 * that call returns is what the listener receives. Every outcome is posted to the context's main
 * looper, and a non-success HTTP code takes the same onFailure path as a transport error.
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

import org.json.JSONArray;
import org.json.JSONObject;

import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.adapters.items.MarketItem;

public class SearchApi {
    public static void searchProducts(final String productName, final Context context, final SearchListener listener) {
        Logger.logMessage("Starting Search request");

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("product_by_shops");
        // addPathSegment percent-encodes the name as one segment, so a name such as "a/b" is sent
        // as a%2Fb rather than adding a path level.
        urlBuilder.addPathSegment(productName);
        HttpUrl url = urlBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {

            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onFailure(Call call, final IOException e) {
                Logger.logError("stores for product err");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSearchError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    try{
                        String resp = response.body().string();
                        Logger.logMessage("stores for producgt " + resp);

                        JSONObject root = new JSONObject(resp);
                        JSONObject rd = root.getJSONObject("responseData");
                        Logger.logMessage(rd.toString());

                        JSONArray jsonShops = rd.getJSONArray("shops");
                        // The shops array is turned back into JSON text so Gson can map it onto
                        // MarketItem[]; a missing key or a mismatched element throws and lands in
                        // the catch below.
                        MarketItem[] marketItems = AppHelper.buildGson().fromJson(jsonShops.toString(), MarketItem[].class);

                        final ArrayList<MarketItem> items = AppHelper.filterItemsWithAddress(marketItems);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSearchResults(items);
                            }
                        });
                    }catch (Exception ex){
                        // Any exception from reading or parsing, not only a JSON error, is
                        // reported with its message, which can be null.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSearchError(ex.getMessage());
                            }
                        });

                    }

                } else {
                    // A non-success code goes to onFailure, so onSearchError is reached for it.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                }
            }
        });
    }

    /**
     * Both methods are called on the main thread; onSearchError receives an exception message that
     * may be null.
     */
    public interface SearchListener {
        void onSearchResults(ArrayList<MarketItem> stores);

        void onSearchError(String msg);

    }
}
