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
import rs.netlink.android.old.adapters.items.MarketItem;

public class SearchApi {
    /**
     * Looks up shops carrying the named product and returns those with an address on the main
     * thread.
     */
    public static void searchProducts(final String productName, final Context context, final SearchListener listener) {
        Logger.logMessage("Starting Search request");

        v.a urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.a("product_by_shops");
        // The name is added as one path segment, so slashes or spaces in it are encoded rather
        // than splitting the path.
        urlBuilder.a(productName);
        v formBody = urlBuilder.a();
        a0.a builder = new a0.a();
        builder.a(formBody);
        a0 request1 = builder.a();

        // Asynchronous; the listener gets exactly one callback on success, parse failure or
        // transport failure.
        HttpClientProvider.getClient().a(request1).a(new f_2() {

            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void a(e_2 call, final IOException e1) {
                Logger.logError("stores for product err");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSearchError(e1.getMessage());
                    }
                });
            }

            @Override
            public void a(e_2 call, c0 response) throws IOException {
                if (response.o()) {

                    try{
                        String resp = response.a().g();
                        Logger.logMessage("stores for producgt " + resp);

                        JSONObject root = new JSONObject(resp);
                        JSONObject rd = root.getJSONObject("responseData");
                        Logger.logMessage(rd.toString());

                        JSONArray jsonShops = rd.getJSONArray("shops");
                        MarketItem[] marketItems = AppHelper.buildGson().a(jsonShops.toString(), MarketItem[].class);

                        // Shops without an address are dropped, so the result can be shorter than
                        // the server list or empty.
                        final ArrayList<MarketItem> items = AppHelper.filterItemsWithAddress(marketItems);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSearchResults(items);
                            }
                        });
                    }catch (Exception ex){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSearchError(ex.getMessage());
                            }
                        });

                    }

                } else {
                    // A non-success code throws here, so onSearchError is not reached for it.
                    throw new IOException("Unexpected code " + response);
                }
            }
        });
    }

    public interface SearchListener {
        void onSearchResults(ArrayList<MarketItem> stores);

        void onSearchError(String msg);

    }
}
