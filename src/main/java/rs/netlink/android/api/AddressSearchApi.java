/*
 * Looks up addresses for a city name: a GET to the get-address path, with the name as the last
 * segment, is queued on the shared OkHttp client, and the JSON array reply becomes a list of
 * Address objects. The reply is read on an OkHttp worker thread, while every call into
 * AddressSearchCallback is posted to the main looper of the given context. A non-success status
 * reports the response message, and a missing body reports the exception message. A JSON error is
 * routed to onFailure and its fixed text.
 */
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.Address;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;

public class AddressSearchApi {

    public static void searchAddresses(final String cityName, final Context context, final AddressSearchCallback callback) {
        Logger.logMessage("Starting Search request");
        HttpUrl.Builder bld = AppHelper.apiUrlBuilder();
        bld.addPathSegment("get-address");
        // addPathSegment percent-encodes the name, so a space or a slash stays inside this one
        // segment instead of adding path levels.
        bld.addPathSegment(cityName);
        HttpUrl requestUrl=bld.build();
        Request.Builder reqBuilder=new Request.Builder();
        reqBuilder.url(requestUrl);
        Request req= reqBuilder.build();
        OkHttpClient client= HttpClientProvider.getClient();

        client.newCall(req).enqueue(new Callback() {
            // Built with the callback object, on the calling thread, from the context's main
            // looper, so context must not be null.
            Handler handler = new Handler(context.getMainLooper());

            @Override public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {@Override public void run() {
                    callback.onError("What a terrible failure has just happened?");
                    e.printStackTrace();
                }});


            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()){
                    handler.post(new Runnable() {@Override public void run() {
                        callback.onError(response.message());
                    }});
                    // Closing releases the connection; on the successful path, string() reads the
                    // body to its end and releases it there.
                    response.close();
                    return;
                }
                Logger.logMessage("SearchCityHandler response code: "+response.code());

                try {
                    // body() may be null, which lands in the NullPointerException branch and
                    // reports that exception's message.
                    final String responseBody = response.body().string();
                    JSONArray arr = new JSONArray(responseBody);
                    final ArrayList<Address> addresses = new ArrayList<>();
                    for(int i=0; i<arr.length(); i++){
                        JSONObject obj = arr.getJSONObject(i);
                        // getString throws JSONException when any of the four keys is absent, so
                        // one incomplete entry fails the whole search instead of being skipped.
                        String address = obj.getString("address");
                        String city = obj.getString("city");
                        String street = obj.getString("street");
                        String postCode = obj.getString("post_code");

                        Address addressObj = new Address();
                        addressObj.setAddress(address);
                        addressObj.setCity(city);
                        addressObj.setStreet(street);
                        addressObj.setPostCode(postCode);

                        addresses.add(addressObj);
                    }

                    handler.post(new Runnable() {@Override public void run() {
                        callback.onResults(addresses);
                    }});
                }catch (NullPointerException e){
                    handler.post(new Runnable() {@Override public void run() {
                        callback.onError(e.getMessage());
                    }});
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Wrapping the parse error lets onFailure post the same generic message that
                    // network failures get.
                    onFailure(call, new IOException(e));
                }
            }

        });

    }





    public interface AddressSearchCallback {
        void onResults(ArrayList<Address> addresses);
        void onError(String errorString);
    }
}
