package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import i.a0;
import i.c0;
import i.e_2;
import i.f_2;
import i.v;
import i.y;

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
        v.a builder = AppHelper.apiUrlBuilder();
        builder.a("category");
        builder.a(categoryUrl);
        builder.a("page",page+"");
        if(sort!=null){
            builder.a("sort",sort);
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
            builder.a(filterParams);
        }
        v requestUrl=builder.a();

        a0.a reqBuilder = new a0.a();
        reqBuilder.a(requestUrl);
        a0 req= reqBuilder.a();

        y client= HttpClientProvider.getClient();

        client.a(req).a(new f_2() {
            // Results are posted to the main looper so callers can touch UI directly.
            Handler handler = new Handler(context.getMainLooper());


            @Override public void a(e_2 call, IOException e) {
                handler.post(new Runnable() {@Override public void run() {
                    callback.onError("What a terrible failure has just happened?");
                    e.printStackTrace();
                }});


            }

            @Override public void a(e_2 call, c0 response) throws IOException {
                if (!response.o()) {
                    Logger.logMessage("GetProducts error response code: "+response.h());
                    // Throwing here skips the parsing below. The error callback is not invoked for
                    // a non-success status.
                    throw new IOException("Unexpected code " + response);
                }else{
                    Logger.logMessage("GetProducts response code: "+response.h());
                }

                // Read data in the worker thread
                try {
                    final String responseBody = response.a().g();
                    JSONObject obj = new JSONObject(responseBody);
                    JSONObject responseData = obj.getJSONObject("responseData");
                    JSONObject productsData = responseData.getJSONObject("products");
                    JSONArray productsArray = productsData.getJSONArray("data");
                    // Products use the app's configured Gson, while filters below use a
                    // default-built instance.
                    final e.c.c.f_2 gson = AppHelper.buildGson();
                    final Product[] products = gson.a(productsArray.toString(), Product[].class);

                    Filter[] filters;
                    if(productsData.has("filters")){
                        JSONArray filterArray = productsData.getJSONArray("filters");
                        e.c.c.f_2 gsonFilters = new e.c.c.g_2().a();
                        filters = gsonFilters.a(filterArray.toString(), Filter[].class);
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
                } catch (JSONException e) {
                    Logger.logMessage("JSONException: "+e.toString());
                }
            }
        });
    }



    public interface ProductsCallback {
        void onProducts(ArrayList<Product> products, ArrayList<Filter> filters,int page, int lastPage);

        void onError(String errorString);
    }
}
