/*
 * Loads one page of the promotions list from the all-actions endpoint and delivers the products,
 * the available filters and the last page number to the caller on the main thread. The query
 * carries the page, a fixed page size of 100, an optional sort, and comma-joined promotion and
 * category filter keys collected from the user's selections. The JSON reply is walked down to
 * responseData.products; products are mapped with the app's Gson setup and filters with a default
 * Gson. Every failure path leads into onFailure, which posts a single fixed error message.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.FilterAllPromotions;
import rs.netlink.android.entities.Product;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;

public class PromotionsApi {

    public static void fetchPromotions(final int page, String sort, ArrayList<FilterAllPromotions> allFilters, final Context context, final PromotionsCallback callback) {

        Logger.logMessage("Starting get all promotions request for page " + page);
        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();

        urlBuilder.addPathSegment("all-actions");
        // The page number is passed through unchanged and echoed back in onPromotionsLoaded, so a
        // caller can match a result to the page it asked for.
        urlBuilder.addQueryParameter("pageNumber", page + "");
        urlBuilder.addQueryParameter("perPage", "100");

        // A null sort leaves the sort parameter out of the URL entirely.
        if( sort != null ) {
            urlBuilder.addQueryParameter("sort", sort);
        }

        ArrayList<String> promotionFilter = new ArrayList<>();
        ArrayList<String> categoryFilter = new ArrayList<>();

        // Only selections with a non-empty value count, and it is the map key, not the value, that
        // gets sent; filters with any other name are ignored. For example, selections {"12":"x",
        // "15":""} under "KATEGORIJE" give categoryFilter=12.
        for( FilterAllPromotions filter : allFilters ) {
            for ( Map.Entry<String, String> entry : filter.getSelectedFilterVaules().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if( "PROMOTIVNA PONUDA".equals(filter.getFilterName())
                        && !TextUtils.isEmpty(value)) {
                    promotionFilter.add(key);
                } else if( "KATEGORIJE".equals(filter.getFilterName())
                        && !TextUtils.isEmpty(value) ) {
                    categoryFilter.add(key);
                }
            }
        }

        // An empty list adds no parameter, so a request with no selections carries no filter
        // parameters at all.
        if( promotionFilter.size() > 0 ) {
            urlBuilder.addQueryParameter("promoFilter", TextUtils.join(",", promotionFilter));
        }

        if( categoryFilter.size() > 0 ) {
            urlBuilder.addQueryParameter("categoryFilter", TextUtils.join(",", categoryFilter));
        }

        HttpUrl url = urlBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        Request request = requestBuilder.build();

        OkHttpClient client = HttpClientProvider.getClient();
        client.newCall(request).enqueue(new Callback() {
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Logger.logError("all promotions error response code: " + response.code());
                    // Going to onFailure here means the error callback is called, so the caller gets a result
                    // for a non-2xx status.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                try {

                    // string() consumes the body, so it can be read only once; a null body throws
                    // NullPointerException, which the catch below handles.
                    final String responseBody = response.body().string();

                    JSONObject jsonObject = new JSONObject(responseBody);

                    // Expects the shape responseData.products.data; when a key is missing, a
                    // JSONException is logged and the error callback is sent.
                    jsonObject = jsonObject.getJSONObject("responseData");
                    jsonObject = jsonObject.getJSONObject("products");

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // Products go through AppHelper.buildGson, while filters use a default Gson
                    // built in place.
                    final Product[] products = AppHelper.buildGson().fromJson(jsonArray.toString(), Product[].class);

                    FilterAllPromotions[] filters;

                    // filters and last_page are both optional: a missing filters key gives an
                    // empty array, and a missing last_page gives 0.
                    if( jsonObject.has("filters") ) {
                        jsonArray = jsonObject.getJSONArray("filters");
                        filters = new GsonBuilder().create().fromJson(jsonArray.toString(), FilterAllPromotions[].class);
                    } else {
                        filters = new FilterAllPromotions[0];
                    }

                    int lastPage = 0;

                    if( jsonObject.has("last_page") ) {
                        lastPage = jsonObject.getInt("last_page");
                    }

                    final FilterAllPromotions[] filterItems = filters;
                    final int finalLastPage = lastPage;
                    // Each Arrays.asList result is wrapped in a new ArrayList so the caller
                    // receives resizable lists it can add to or remove from.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPromotionsLoaded(new ArrayList<>(Arrays.asList(products)), new ArrayList<>(Arrays.asList(filterItems)), page, finalLastPage);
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

            @Override
            public void onFailure(Call call, IOException e) {
                // Every error path ends here, including non-2xx statuses and parse failures; the
                // stack trace is printed on the main thread when the posted Runnable runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("What a terrible failure has just happened?");
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * Both methods run on the main thread.
     */
    public interface PromotionsCallback {
        void onPromotionsLoaded(ArrayList<Product> products, ArrayList<FilterAllPromotions> filters, int page, int lastPage);
        void onError(String errorMessage);
    }

}
