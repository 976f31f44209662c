/*
 * Loads the home screen's banners and promos. It serves them from ObjectCache when both lists are
 * cached; otherwise it fetches the home endpoint and caches each JSON array it parses. Every
 * outcome reaches the caller through a Handler on the context's main looper. A cache hit posts
 * onHome and returns null in place of a Call, so a caller that wants to cancel must check for null
 * first. On the network path, an HTTP error and every caught parse failure are funnelled into the
 * Callback's own onFailure, which posts one generic onError.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.Banner;
import rs.netlink.android.entities.Promo;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.ObjectCache;

public class HomeRequests {

    public interface HomeCallback {
        void onHome (ArrayList<Banner> banners, ArrayList<Promo> promos);
        void onError (String message);
    }

    public static Call getHome (final Context context, final HomeCallback callback){
        final Handler handler = new Handler(context.getMainLooper());

        ArrayList<Banner> cachedBanners = ObjectCache.getInstance(context).getList(Banner.class);
        ArrayList<Promo> cachedPromos = ObjectCache.getInstance(context).getList(Promo.class);

        // Both lists must be cached to skip the network; if only one is present, the request is
        // made and both are parsed and cached again. The non-short-circuit & gives the same result
        // as && here, because both sides are plain null checks.
        if (cachedBanners != null & cachedPromos != null){
            // cached
            Logger.logMessage("got home from cache");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onHome(cachedBanners, cachedPromos);
                }
            });

            return null;
        }

        Logger.logMessage(" home NOT in cache");

        Request.Builder requestBuilder = new Request.Builder();

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("home");
        HttpUrl requestUrl = urlBuilder.build();

        requestBuilder.url(requestUrl);

        Request request = requestBuilder.build();

        // HttpClientProvider.execute hands back a Call that the enqueue below starts.
        Call call = HttpClientProvider.execute(request);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()){
                    Logger.logError("GetHome error response code: " + response.code());
                    // The body is never read on this path, so the response is closed here before
                    // the error is routed on.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                Logger.logMessage("GetHome response code: " + response.code());

                try {
                    String body = response.body().string();

                    JSONObject data = new JSONObject(body);
                    JSONObject dataObject = data.getJSONObject("responseData");
                    // Expected shape:
                    // {"responseData":{"data":{"banners":{"main":[...]},"promo":[...]}}}. A
                    // missing key throws JSONException.
                    dataObject = dataObject.getJSONObject("data");

                    ObjectCache objectCache = ObjectCache.getInstance(context);

                    com.google.gson.Gson gson = AppHelper.buildGson();
                    String jsArray;
                    JSONObject jsBanners = dataObject.getJSONObject("banners");
                    jsArray = jsBanners.getJSONArray("main").toString();
                    Type bannersType= com.google.gson.reflect.TypeToken.getParameterized(ArrayList.class, Banner.class).getType();
                    final ArrayList<Banner> banners = gson.fromJson(jsArray, bannersType);
                    // Banners are cached before promos are parsed. If promo parsing then fails,
                    // the banner entry stays cached but promos do not, so the next call still goes
                    // to the network.
                    objectCache.put(jsArray, Banner.class);

                    jsArray = dataObject.getJSONArray("promo").toString();
                    Type promosType = com.google.gson.reflect.TypeToken.getParameterized(ArrayList.class, Promo.class).getType();
                    final ArrayList<Promo> promos = gson.fromJson(jsArray, promosType);
                    objectCache.put(jsArray, Promo.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onHome(banners, promos);
                        }
                    });

                } catch (NullPointerException e) {
                    Logger.logError("NullPointerException: " + e.toString());
                    onFailure(call, new IOException(e));

                } catch (JSONException e) {
                    Logger.logError("JSONException: " + e.toString());
                    onFailure(call, new IOException(e));
                } catch (com.google.gson.JsonParseException e) {
                    onFailure(call, new IOException(e));
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("What a terrible failure has just happened?");
                        e.printStackTrace();
                    }
                });
            }
        });
        return call;
    }
}
