/*
 * Loads the shop list from ObjectCache when it is present, and otherwise fetches the shops path
 * from the API. A fetched list is parsed from responseData.shops with Gson, passed through
 * AppHelper.filterItemsWithAddress, written to the cache and then delivered, so a later call can
 * return it without a request. Results and errors reach the StoresListener through a handler on
 * the context's main looper, even on the cache path. Because of this, the listener is never called
 * from inside getStores itself.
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
import rs.netlink.android.misc.ObjectCache;
import rs.netlink.android.old.adapters.items.MarketItem;

public class StoresApi {
    public static void getStores(final Context context, final StoresListener listener) {
        Logger.logMessage("getStores");
        // The handler is created up front because both the cache branch and the network callback
        // post through it.
        final Handler handler = new Handler(context.getMainLooper());
        final ArrayList<MarketItem> cached = ObjectCache.getInstance(context).getList(MarketItem.class);

        // Only null counts as a miss; a cached empty list is still returned, and no request is
        // made.
        if (cached != null){
            Logger.logMessage("got stores from cache");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStoresLoaded(cached);
                }
            });
        }else {
            Logger.logMessage("stores NOT in cache");


            HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
            urlBuilder.addPathSegment("shops");
            HttpUrl url = urlBuilder.build();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request request = builder.build();

            HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    Logger.logError("stores for  err");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStoresError(e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {

                        try{
                            String resp = response.body().string();
                            Logger.logMessage("stores  " + resp);

                            JSONObject root = new JSONObject(resp);
                            JSONObject rd = root.getJSONObject("responseData");
                            Logger.logMessage(rd.toString());

                            JSONArray jsonShops = rd.getJSONArray("shops");
                            MarketItem[] marketItems = AppHelper.buildGson().fromJson(jsonShops.toString(), MarketItem[].class);

                            // The cache is written on OkHttp's worker thread before the success
                            // runnable is posted, so the list is already cached by the time
                            // onStoresLoaded runs.
                            final ArrayList<MarketItem> items = AppHelper.filterItemsWithAddress(marketItems);

                            // store loaded stores in cache
                            ObjectCache.getInstance(context).putList(items);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onStoresLoaded(items);
                                }
                            });

                        }catch (Exception ex){
                            // An exception during reading or parsing is thrown before putList, so
                            // this reply is not cached and the next getStores call fetches again.
                            // The exception's message, which may be null, goes to onStoresError.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onStoresError(ex.getMessage());
                                }
                            });

                        }

                    } else {
                        // A non-success code goes to onFailure, which notifies the listener.
                        response.close();
                        onFailure(call, new IOException("Unexpected code " + response));
                    }
                }
            });
        }
    }

    /**
     * Called on the main thread, either from the cache or after a fetch; onStoresError gets an
     * exception message that may be null.
     */
    public interface StoresListener {
        void onStoresLoaded(ArrayList<MarketItem> stores);

        void onStoresError(String msg);

    }
}
