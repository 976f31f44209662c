package rs.netlink.android.api;

import android.content.Context;

import i.a0;
import i.v;
import i.y;

import java.util.ArrayList;

import rs.netlink.android.entities.City;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;

/**
 * Starts a city search. Parsing and delivery are handled by CitySearchHandler.
 */
public class CitySearchApi {

    public static void searchCities(final String cityName, final Context context, final CitySearchCallback callback) {
        Logger.logMessage("Starting Search request");
        v.a bld = AppHelper.apiUrlBuilder();
        bld.a("get-city");
        bld.a(cityName);
        v requestUrl=bld.a();
        a0.a reqBuilder=new a0.a();
        reqBuilder.a(requestUrl);
        a0 req= reqBuilder.a();
        y client= HttpClientProvider.getClient();

        // The query is passed along so results can be matched to the search that produced them.
        client.a(req).a(new CitySearchHandler(context, callback, cityName));


    }





    public interface CitySearchCallback {
        void onResults(ArrayList<City> cities, String query);
        void onError(String errorString);
    }
}
