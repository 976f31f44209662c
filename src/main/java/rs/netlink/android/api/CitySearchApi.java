/*
 * Starts a city lookup: a GET to the get-city path, with the name as its last segment, is queued
 * on the shared OkHttp client. All parsing and reporting is left to CitySearchHandler, which also
 * receives the name so that it can hand it back to the caller as the query.
 */
package rs.netlink.android.api;

import android.content.Context;

import okhttp3.Request;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.util.ArrayList;

import rs.netlink.android.entities.City;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;

public class CitySearchApi {

    public static void searchCities(final String cityName, final Context context, final CitySearchCallback callback) {
        Logger.logMessage("Starting Search request");
        HttpUrl.Builder bld = AppHelper.apiUrlBuilder();
        bld.addPathSegment("get-city");
        // addPathSegment percent-encodes the name, so spaces or slashes stay inside this segment.
        bld.addPathSegment(cityName);
        HttpUrl requestUrl=bld.build();
        Request.Builder reqBuilder=new Request.Builder();
        reqBuilder.url(requestUrl);
        Request req= reqBuilder.build();
        OkHttpClient client= HttpClientProvider.getClient();

        client.newCall(req).enqueue(new CitySearchHandler(context, callback, cityName));


    }





    public interface CitySearchCallback {
        void onResults(ArrayList<City> cities, String query);
        void onError(String errorString);
    }
}
