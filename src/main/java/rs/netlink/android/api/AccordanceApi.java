/*
 * Sends the user's consent choices (terms, mailing list, SMS list) and mobile number as a form
 * POST to the accordance endpoint, then reports the outcome on the main thread. A device id header
 * is always sent, and a token header is added only when one is stored. OkHttp handles the reply
 * asynchronously, and each outcome is passed to AccordanceCallback through a Handler bound to the
 * context's main looper. Errors come back as integer codes: 3 for a non-2xx status, 1 when reading
 * the body throws NullPointerException, and 2 when the call itself fails.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.config.AppUtils;

public class AccordanceApi {
    public static void sendAccordance(User user, Context context, final AccordanceCallback callback) {
        Logger.logMessage("Starting send accordance request");

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(AppHelper.buildApiUrl("accordance"));
        // The token header is only sent when a token is stored for this context.
        if (User.userHasToken(context)) {
            requestBuilder.addHeader("token", user.getToken());
        }
        requestBuilder.addHeader("devId", AppUtils.getOrCreateDeviceId(context));

        FormBody.Builder formBody = new FormBody.Builder();

        // Each boolean is encoded as "1" for true and "0" for false.
        formBody.add("accept_terms", user.isTermsAccepted() ? "1" : "0");
        formBody.add("mailing_list", user.isMailingListSubscribed() ? "1" : "0");
        formBody.add("sms_list", user.isSmsListSubscribed() ? "1" : "0");
        formBody.add("accept_terms", user.isTermsAccepted() ? "1" : "0");
        formBody.add("mobile", user.getMobile());

        FormBody body = formBody.build();

        OkHttpClient client = HttpClientProvider.getClient();

        requestBuilder.post(body);
        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            // The Handler is created on the calling thread when this anonymous callback is built,
            // and it is tied to the main looper, so every AccordanceCallback method runs on the UI
            // thread rather than on OkHttp's worker thread.
            Handler handler = new Handler(context.getMainLooper());
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Logger.logMessage("send accordance response code: " + response.code());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(3);

                        }
                    });
                    return;
                }

                Logger.logMessage("send accordance code: " + response.code());

                try {
                    // The body is read only so it can be logged; if the body is null, string()
                    // throws NullPointerException, and the catch below reports error code 1
                    // instead of success.
                    Logger.logMessage("response body is" + response.body().string());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();

                        }
                    });
                } catch (NullPointerException e) {
                    Logger.logError("NullPointerException: " + e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(1);

                        }
                    });
                }

            }

            @Override
            public void onFailure(final Call call, final IOException e) {
            	// Network errors, timeouts and cancelled calls arrive here and surface as error
            	// code 2; the exception is logged on the main thread.
            	handler.post(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError(2);

							}
						});
                		Logger.logException(e);
					}
				});

            }
        });


    }

    /**
     * Implemented by callers of sendAccordance; both methods are invoked on the main thread.
     */
    public interface AccordanceCallback {
        void onSuccess();
        void onError(int errorCode);
    }
}
