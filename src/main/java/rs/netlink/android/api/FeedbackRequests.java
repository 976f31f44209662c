package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import i.a0;
import i.c0;
import i.e_2;
import i.f_2;
import i.s;

import java.io.IOException;

import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;

/**
 * Fire-and-forget feedback posting. The only public entry passes a null callback.
 */
public class FeedbackRequests {
    public interface FeedbackCallback {
        void onSuccess ();
        void onError (String message);
    }

    public static void sendFeedback (String message, Context context){
        FeedbackRequests.sendFeedbackAsync(message, context, null);
    }

    private static void sendFeedbackAsync (String message, Context context, FeedbackCallback callback){
        Logger.logMessage("Sending feedback");

        s.a formBuilder = new s.a();
        formBuilder.a("message", message);
        s form = formBuilder.a();

        a0.a requestBuilder = new a0.a();
        requestBuilder.a(AppHelper.buildApiUrl("feedback"));
        requestBuilder.b(form);
        a0 request = requestBuilder.a();
        // Every delivery below is guarded by this flag, because the public path always supplies a
        // null callback.
        boolean wantCallback = !(callback == null);
        HttpClientProvider.getClient().a(request).a(new f_2() {

            private Handler handler = new Handler(context.getMainLooper());

            @Override
            public void a(e_2 call, c0 response) {
                if (!response.o()){
                    if (wantCallback){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The error text passed to the callback is response.p() on the
                                // error response.
                                callback.onError(response.p());
                            }
                        });
                    }
                    return;
                }

                Logger.logMessage("Feedback response code: " + response.h());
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
            public void a(e_2 call, IOException e) {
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
