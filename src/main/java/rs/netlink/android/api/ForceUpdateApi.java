/*
 * Fetches the latest Android app versions for two stores from the force_update/android endpoint
 * and hands them to the caller on the main thread as comparable numbers. The JSON reply may
 * contain PSVersion and HuaweiVersion strings, and each is converted with
 * AppHelper.versionTagToLong. An absent key, or a value without a dot, yields 0. A non-2xx status,
 * a transport failure, malformed JSON and a non-numeric version part all end in onError with an
 * empty message, so callers cannot tell these cases apart.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;

public class ForceUpdateApi {

    /**
     * Asks for the store versions of the Android app and reports each as a number with the dots
     * removed and three digits for each part.
     */
    public static void fetchVersions(final Context context, final VersionCallback callback) {
        // The URL becomes the API base followed by force_update/android, with no query parameters
        // and no extra headers.
        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("force_update");
        urlBuilder.addPathSegment("android");
        HttpUrl url = urlBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        Request request = requestBuilder.build();

        OkHttpClient client = HttpClientProvider.getClient();
        client.newCall(request).enqueue(new Callback() {
            // Built on the calling thread and tied to the main looper, so every VersionCallback
            // method runs on the UI thread.
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        long playStoreCode = 0L;

                        if( jsonObject.has("PSVersion") ) {
                            String ps = jsonObject.getString("PSVersion");
                            // A version without a dot stays 0. For example, "1.2.3" becomes
                            // 1002003, and "1.10" gives 1010000, above "1.9" and below "11.0".
                            if( ps.contains(".") ) {
                                // Long.parseLong throws NumberFormatException on non-digit parts
                                // such as "1.2b", which is reported through onError.
                                playStoreCode = AppHelper.versionTagToLong(ps);
                            }
                        }

                        // Parsed the same way as the store version above; the two values are
                        // independent, so one can be 0 while the other is set.
                        long huaweiCode = 0L;
                        if( jsonObject.has("HuaweiVersion") ) {
                            String huaweiVersion = jsonObject.getString("HuaweiVersion");
                            if( huaweiVersion.contains(".")) {
                                huaweiCode = AppHelper.versionTagToLong(huaweiVersion);
                            }
                        }

                        // Copied into final locals so the posted Runnable can capture them.
                        final long finalPlayStoreCode = playStoreCode;
                        final long finalHuaweiCode = huaweiCode;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onVersionsLoaded(finalPlayStoreCode, finalHuaweiCode);
                            }
                        });

                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        // Calls this callback's own onFailure directly, so a parse error reaches
                        // the caller through the same empty-message onError path as a network
                        // error.
                        onFailure(call, new IOException(e));
                    }
                } else {
                    // A non-2xx status is not parsed at all; the body is left unread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError("");
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("");
                    }
                });
            }
        });
    }

    /**
     * Both methods are called on the main thread; a version code of 0 means that store's version
     * was missing or had no dot.
     */
    public interface VersionCallback {
        void onVersionsLoaded(long playStoreVersionCode, long huaweiStoreVersionCode);
        void onError(String errorMessage);
    }
}
