package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import i.a0;
import i.c0;
import i.e_2;
import i.f_2;
import i.v;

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
    /**
     * Returns shops from the cache when present, otherwise fetches, filters and caches them; the
     * listener always runs on the main thread.
     */
    public static void getStores(final Context context, final StoresListener listener) {
        Logger.logMessage("getStores");
        final Handler handler = new Handler(context.getMainLooper());
        // The handler is created before the cache check because both branches post through it.
        final ArrayList<MarketItem> cached = ObjectCache.getInstance(context).getList(MarketItem.class);

        // Any non-null cached list, even an empty one, is served without a network call, so no
        // refresh happens once something is cached.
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


            v.a urlBuilder = AppHelper.apiUrlBuilder();
            urlBuilder.a("shops");
            v formBody = urlBuilder.a();
            a0.a builder = new a0.a();
            builder.a(formBody);
            a0 request1 = builder.a();

            HttpClientProvider.getClient().a(request1).a(new f_2() {

                @Override
                public void a(e_2 call, final IOException e1) {
                    Logger.logError("stores for  err");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStoresError(e1.getMessage());
                        }
                    });
                }

                @Override
                public void a(e_2 call, c0 response) throws IOException {
                    if (response.o()) {

                        try{
                            String resp = response.a().g();
                            Logger.logMessage("stores  " + resp);

                            JSONObject root = new JSONObject(resp);
                            JSONObject rd = root.getJSONObject("responseData");
                            Logger.logMessage(rd.toString());

                            JSONArray jsonShops = rd.getJSONArray("shops");
                            MarketItem[] marketItems = AppHelper.buildGson().a(jsonShops.toString(), MarketItem[].class);

                            // Only shops with an address are kept, and only that filtered list is
                            // cached.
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
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onStoresError(ex.getMessage());
                                }
                            });

                        }

                    } else {
                        // A non-success code throws and does not notify the listener.
                        throw new IOException("Unexpected code " + response);
                    }
                }
            });
        }
    }

    public interface StoresListener {
        void onStoresLoaded(ArrayList<MarketItem> stores);

        void onStoresError(String msg);

    }
}
