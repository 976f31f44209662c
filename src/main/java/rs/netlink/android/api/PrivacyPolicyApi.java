/*
 * Fetches the privacy policy text with a GET to the politika-privatnosti path, sending the stored
 * device id in a devId header. It posts nothing to a Handler: both callbacks run on the OkHttp
 * worker thread, so a caller that updates views must switch threads itself.
 */
package rs.netlink.android.api;

import android.content.Context;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.io.IOException;

import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.old.config.AppPreferences;

public class PrivacyPolicyApi {
    public static void fetchPrivacyPolicy(final Context context, final PrivacyPolicyCallback callback) {
        HttpUrl.Builder builder= AppHelper.apiUrlBuilder();
        builder.addPathSegment("politika-privatnosti");

        HttpUrl requestUrl=builder.build();

        Request.Builder reqBuilder=new Request.Builder();
        reqBuilder.url(requestUrl);
        reqBuilder.addHeader("devId",AppPreferences.getInstance(context).getDeviceId());
        Request req= reqBuilder.build();

        OkHttpClient client= HttpClientProvider.getClient();
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status gets error code 3, so the caller hears back.
                if(response.isSuccessful()){
                    // string() reads the whole body and closes it, so the success path needs no
                    // separate close call.
                    callback.onSuccess(response.body().string());

                }else{
                    response.close();
                    callback.onError(3);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Code 2 means no response arrived at all, as distinct from code 3, which is sent
                // for a non-success status.
                callback.onError(2);

            }
        });
    }

    public interface PrivacyPolicyCallback{
        void onSuccess(String privacyPolicy);
        void onError(int code);
    }
}
