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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.Address;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;

/**
 * Searches addresses by city name and parses a plain JSON array response.
 */
public class AddressSearchApi {

    public static void searchAddresses(final String cityName, final Context context, final AddressSearchCallback callback) {
        Logger.logMessage("Starting Search request");
        v.a bld = AppHelper.apiUrlBuilder();
        bld.a("get-address");
        bld.a(cityName);
        v requestUrl=bld.a();
        a0.a reqBuilder=new a0.a();
        reqBuilder.a(requestUrl);
        a0 req= reqBuilder.a();
        y client= HttpClientProvider.getClient();

        client.a(req).a(new f_2() {
            Handler handler = new Handler(context.getMainLooper());

            @Override public void a(e_2 call, IOException e) {
                handler.post(new Runnable() {@Override public void run() {
                    callback.onError("What a terrible failure has just happened?");
                    e.printStackTrace();
                }});


            }

            @Override public void a(e_2 call, c0 response) throws IOException {
                // This error is posted, but execution continues and still tries to parse the body.
                // The callback can therefore fire twice.
                if (!response.o()){
                    handler.post(new Runnable() {@Override public void run() {
                        callback.onError(response.p());
                    }});
                }
                Logger.logMessage("SearchCityHandler response code: "+response.h());

                try {
                    final String responseBody = response.a().g();
                    JSONArray arr = new JSONArray(responseBody);
                    final ArrayList<Address> addresses = new ArrayList<>();
                    for(int i=0; i<arr.length(); i++){
                        JSONObject obj = arr.getJSONObject(i);
                        // Every element must carry address, city, street and post_code, otherwise
                        // getString throws JSONException.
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
                }
            }

        });

    }





    public interface AddressSearchCallback {
        void onResults(ArrayList<Address> addresses);
        void onError(String errorString);
    }
}
