/*
 * Loads the brand list for display. load() checks for a network and issues GET "brands" through
 * ApiClient. The handler parses responseData.brands into BrandEntry items and reports them to the
 * callback. Errors use numeric codes: 2 for no network, 1 for unparsable JSON, 3 when the server
 * returns status 0, and otherwise the HTTP code from onFailure.
 */
package rs.netlink.android.old.account;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.old.adapters.items.BrandEntry;

public class BrandsApi extends ApiClient {

    public interface BrandsCallback {
        void onBrandsLoaded(ArrayList<BrandEntry> brands);
        void onError(int code);
    }

    private BrandsCallback callback;
    Context context;

    public BrandsApi(Context context, BrandsCallback callback) {
        this.callback = callback;

        this.context = context;
    }

    /**
     * Result and errors arrive asynchronously through the callback.
     */
    public void load() {

        if (isNetworkAvailable(context)) {
            ApiClient.get("brands", null, brandsHandler, 0, context);

        } else {
            callback.onError(2);
        }

    }


    AsyncHttpResponseHandler brandsHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int code, Header[] headers, byte[] responseBody) {

            String response = new String(responseBody);

            try {
                JSONObject data = new JSONObject(response);
                try {

                    ArrayList<String> keys = new ArrayList<String>();

                    // No field keys are passed, so only a general alert can be collected. A false
                    // result means the brand data is present.
                    if (!parseMessages(data, keys)) {
                        JSONObject responseData = data.getJSONObject("responseData");

                        JSONArray brands = responseData.getJSONArray("brands");

                        ArrayList<BrandEntry> entries = new ArrayList<>();

                        for (int i = 0; i < brands.length(); ++i) {
                            JSONObject brand = brands.getJSONObject(i);

                            // Each brand must carry both brand_name and image. A missing key
                            // aborts the whole list with error 1.
                            entries.add(new BrandEntry(brand.getString("brand_name"), brand.getString("image")));
                        }

                        callback.onBrandsLoaded(entries);

                    } else {
                        callback.onError(3);
                    }

                } catch (JSONException e) {
                    callback.onError(1);
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                callback.onError(1);
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int code, Header[] headers, byte[] responseBody,
                              Throwable error) {
            // The HTTP status code from the library is forwarded unchanged as the error code.
            callback.onError(code);
        }

    };


}
