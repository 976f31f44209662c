/*
 * Handles the get-city reply off the main thread: a JSON array of objects with city, post_code and
 * place becomes a list of City objects, which CityResultsRunnable then delivers together with the
 * original query. Every outcome is posted through a Handler on the context's main looper. A
 * non-success status reports the response message and a missing body reports the exception
 * message. A JSON error falls through to onFailure and its fixed text.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.City;
import rs.netlink.android.misc.Logger;

class CitySearchHandler implements Callback {
    final Context context;
    final CitySearchApi.CitySearchCallback callback;
    final String query;

    /**
     * Bound to the main looper in the constructor, so this object must be built with a non-null
     * context.
     */
    Handler handler;

    CitySearchHandler(Context context, CitySearchApi.CitySearchCallback callback, String query) {
        this.context = context;
        this.callback = callback;
        this.query = query;
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()){
            handler.post(new Runnable() {@Override public void run() {
                callback.onError(response.message());
            }});
            response.close();
            return;
        }
        Logger.logMessage("SearchCityHandler response code: "+response.code());


        try {
            final String responseBody = response.body().string();
            JSONArray arr = new JSONArray(responseBody);
            final ArrayList<City> cities = new ArrayList<>();
            for(int i=0; i<arr.length(); i++){
                JSONObject obj = arr.getJSONObject(i);
                // Any missing key throws JSONException and fails the whole list rather than
                // skipping one entry.
                String city = obj.getString("city");
                String postCode = obj.getString("post_code");
                String place = obj.getString("place");

                City cityObj = new City();
                cityObj.setCity(city);
                cityObj.setPostCode(postCode);
                cityObj.setPlace(place);

                cities.add(cityObj);
            }

            handler.post(new CityResultsRunnable(this, cities));
        }catch (NullPointerException e){
            handler.post(new Runnable() {@Override public void run() {
                callback.onError(e.getMessage());
            }});
        } catch (JSONException e) {
            e.printStackTrace();
            // Routing through onFailure gives parse errors the same generic message that
            // connection failures get.
            onFailure(call, new IOException(e));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handler.post(new Runnable() {@Override public void run() {
            callback.onError("What a terrible failure has just happened?");
            e.printStackTrace();
        }});
    }
}
