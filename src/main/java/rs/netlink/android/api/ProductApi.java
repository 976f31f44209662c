package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Request;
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
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;

/**
 * Loads one page of a category's product list together with the filters available for it.
 */
public class ProductApi {

    public static void getProducts(String categoryUrl, final int page, String sort, ArrayList<Filter> appliedFilters, final Context context, final ProductsCallback callback) {
        Logger.logMessage("Starting get PRODUCTS request for page "+page);
        HttpUrl.Builder builder = AppHelper.apiUrlBuilder();
        builder.addPathSegment("category");
        builder.addPathSegment(categoryUrl);
        builder.addQueryParameter("page",page+"");
        if(sort!=null){
            builder.addQueryParameter("sort",sort);
        }
        boolean appliedFiltersAvailable = false;
        // This first pass only finds out whether any filter has a selected value. If none do, no
        // filter segment is added to the URL.
        for(int i=0; i<appliedFilters.size(); i++){
            Filter currFilter = appliedFilters.get(i);
            if(currFilter.getSelectedFilterVaules().size()>0){
                appliedFiltersAvailable=true;
            }
        }
        String filterParams = "";
        if(appliedFiltersAvailable){
            for(int i=0; i<appliedFilters.size(); i++){
                Filter currFilter = appliedFilters.get(i);
                if(currFilter.getSelectedFilterVaules().size()>0){
                    int filterId = currFilter.getFilterId();
                    ArrayList<String> values = currFilter.getSelectedFilterVaules();
                    for(int j=0; j<values.size(); j++){
                        // Each selected value becomes "id=value", so filter 5 with values a and b
                        // gives "5=a&5=b".
                        filterParams+= filterId+"="+values.get(j);
                        if(j<values.size()-1){
                            filterParams+= "&";
                        }
                    }
                    // When the filter is not the last one in the list, a separator is appended
                    // even if no later filter adds anything. The trailing "&" is stripped below.
                    if(i<appliedFilters.size()-1){
                        filterParams+= "&";
                    }
                }
            }
            // filterParams is never empty here, because appliedFiltersAvailable guarantees at
            // least one value was written.
            String lastChar = filterParams.substring(filterParams.length()-1);
            if(lastChar.equals("&")){
                filterParams = filterParams.substring(0,filterParams.length()-1);
            }
            Logger.logMessage("Filter parameters: "+filterParams);
            // The whole query-like string is added as a single path segment, not as query
            // parameters.
            builder.addPathSegment(filterParams);
        }
        HttpUrl requestUrl=builder.build();

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(requestUrl);
        Request req= reqBuilder.build();

        OkHttpClient client= HttpClientProvider.getClient();

        client.newCall(req).enqueue(new Callback() {
            // Results are posted to the main looper so callers can touch UI directly.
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
                    JSONObject responseData = obj.getJSONObject("responseData");
                    JSONObject productsData = responseData.getJSONObject("products");
                    JSONArray productsArray = productsData.getJSONArray("data");
                    // Products use the app's configured Gson, while filters below use a
                    // default-built instance.
                    final com.google.gson.Gson gson = AppHelper.buildGson();
                    final Product[] products = gson.fromJson(productsArray.toString(), Product[].class);

                    Filter[] filters;
                    if(productsData.has("filters")){
                        JSONArray filterArray = productsData.getJSONArray("filters");
                        com.google.gson.Gson gsonFilters = new com.google.gson.GsonBuilder().create();
                        filters = gsonFilters.fromJson(filterArray.toString(), Filter[].class);
                    } else {
                        filters = new Filter[]{};
                    }
                    int lastPage = 0;
                    // A missing last_page leaves it at 0.
                    if(productsData.has("last_page")) {
                        lastPage = productsData.getInt("last_page");
                    }

                    final Filter[] filterArray = filters;
                    final int lastPageValue = lastPage;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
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



    public interface ProductsCallback {
        void onProducts(ArrayList<Product> products, ArrayList<Filter> filters,int page, int lastPage);

        void onError(String errorString);
    }
}
