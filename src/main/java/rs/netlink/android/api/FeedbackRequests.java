/*
 * Posts a free-text feedback message as a form field to the API's feedback endpoint, with no user
 * token. The public sendFeedback passes a null callback, so no outcome is reported. Only the
 * private sendFeedbackAsync can post onSuccess or onError to the main looper.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;

import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;

public class FeedbackRequests {
    /**
     * Answer for sendFeedbackAsync, delivered on the main thread.
     */
    public interface FeedbackCallback {
        void onSuccess ();
        void onError (String message);
    }

    public static void sendFeedback (String message, Context context){
        FeedbackRequests.sendFeedbackAsync(message, context, null);
    }

    private static void sendFeedbackAsync (String message, Context context, FeedbackCallback callback){
        Logger.logMessage("Sending feedback");

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("message", message);
        FormBody form = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(AppHelper.buildApiUrl("feedback"));
        requestBuilder.post(form);
        Request request = requestBuilder.build();
        // Computed once and captured by the Callback. When it is false, every branch below skips
        // its handler post, so a null callback is never dereferenced.
        boolean wantCallback = !(callback == null);
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {

            private Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx response returns before the response code is logged, so only
                // successful responses leave a log line.
                if (!response.isSuccessful()){
                    if (wantCallback){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The error text passed to the callback is response.message() on the
                                // error response.
                                callback.onError(response.message());
                            }
                        });
                    }
                    return;
                }

                Logger.logMessage("Feedback response code: " + response.code());
                if (wantCallback){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (wantCallback){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError("What a terrible failure has just happened?");
                        }
                    });
                }
            }
        });
    }
}
