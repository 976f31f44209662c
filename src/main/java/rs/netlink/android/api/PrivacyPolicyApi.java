package rs.netlink.android.api;

import android.content.Context;

import i.a0;
import i.c0;
import i.e_2;
import i.f_2;
import i.v;
import i.y;

import java.io.IOException;

import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.old.config.AppPreferences;

/**
 * Static helpers only. The result is delivered through PrivacyPolicyCallback, on whatever thread
 * the HTTP client runs its callbacks on, not the main thread.
 */
public class PrivacyPolicyApi {
    public static void fetchPrivacyPolicy(final Context context, final PrivacyPolicyCallback callback) {
        v.a builder= AppHelper.apiUrlBuilder();
        builder.a("politika-privatnosti");

        v requestUrl=builder.a();

        a0.a reqBuilder=new a0.a();
        reqBuilder.a(requestUrl);
        // The device id travels as a request header named devId, not as a query parameter.
        reqBuilder.a("devId",AppPreferences.getInstance(context).getDeviceId());
        a0 req= reqBuilder.a();

        y client= HttpClientProvider.getClient();
        client.a(req).a(new f_2() {
            @Override
            public void a(e_2 call, c0 response) throws IOException {
                // A non-success status gets no callback at all, so the caller never hears back.
                if(response.o()){
                    callback.onSuccess(response.a().g());

                }
            }

            @Override
            public void a(e_2 call, IOException e) {
                // Error code 2 means the request failed at the transport level.
                callback.onError(2);

            }
        });
    }

    public interface PrivacyPolicyCallback{
        void onSuccess(String privacyPolicy);
        void onError(int code);
    }
}
