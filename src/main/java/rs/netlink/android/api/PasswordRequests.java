package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import i.a0;
import i.c0;
import i.e_2;
import i.f_2;
import i.s;
import i.v;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;

/**
 * Static helpers for the customer password endpoints. Callbacks are always posted to the main
 * looper, so callers may touch views directly from them.
 */
public class PasswordRequests {

    public interface PasswordCheckCallback{
        void onResult (boolean valid);
    }

    /**
     * Reports through the callback whether the server accepts the stored credentials. Nothing is
     * reported at all when there is no saved user or no VAT number, so a caller waiting on the
     * callback gets no answer in that case.
     */
    public static void checkPassword (Context context, PasswordCheckCallback callback){
        Logger.logMessage("checkPassword");

        User user = PreferencesManager.getInstance(context).getUser();
        if (user == null){
            return;
        }

        if (!User.userHasVatNumber(context)){
            return;
        }

        v.a urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.a("customer");
        urlBuilder.a("check_password");
        v url = urlBuilder.a();

        a0.a requestBuilder = new a0.a();
        requestBuilder.a(url);
        // The user's VAT number is sent as the token header, which is why a user without one
        // returns early above.
        requestBuilder.a("token", user.getVatNumber());

        s.a formBuilder = new s.a();
        // The user's title is sent as the email field. The server's answer depends on that value,
        // so changing the getter changes what is checked.
        formBuilder.a("email", user.getTitle());

        requestBuilder.b(formBuilder.a());

        a0 request = requestBuilder.a();

        // The handler is built here on the caller's thread, but it targets the main looper, so
        // delivery does not depend on which thread called this method.
        Handler handler = new Handler(context.getMainLooper());

        HttpClientProvider.getClient().a(request).a(new f_2() {
            @Override
            public void a(e_2 call, c0 response) throws IOException {
                // A non-success HTTP status counts as an invalid password rather than an error.
                // The caller cannot tell a rejected password from a server fault.
                if (!response.o()){
                    Logger.logError("checkPassword: " + response.h());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false);
                        }
                    });
                    return;
                }

                String body = response.a().g();
                try {
                    JSONObject data = new JSONObject(body);
                    int status = data.getJSONObject("responseData").getInt("status");
                    // Only status 1 means valid. Any other number, or a missing or malformed body,
                    // yields false.
                    if (status == 1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(true);
                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false);
                        }
                    });
                }
            }

            @Override
            public void a(e_2 call, IOException e) {
                Logger.logError("checkPassword onFailure: " + e.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false);
                    }
                });
            }
        });
    }


    /**
     * The error code is a small number chosen in this file: -1 on success, 3 for HTTP or transport
     * failure, 1 for an unparseable body, 6 for a rejection without a message, and -1002 when
     * errorMessage carries server text.
     */
    public interface PasswordChangeCallback{
        void onResult (boolean success, int errorCode, String errorMessage);
    }

    /**
     * As with checkPassword, there is no callback when no user or no VAT number is stored.
     */
    public static void changePassword (Context context, String currentPassword, String newPassword, PasswordChangeCallback callback){
        Logger.logMessage("changePassword");

        User user = PreferencesManager.getInstance(context).getUser();
        if (user == null){
            return;
        }

        if (!User.userHasVatNumber(context)){
            return;
        }

        v.a urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.a("customer");
        urlBuilder.a("change_password");
        v url = urlBuilder.a();

        a0.a requestBuilder = new a0.a();
        requestBuilder.a(url);
        requestBuilder.a("token", user.getVatNumber());

        s.a formBuilder = new s.a();
        formBuilder.a("currentPassword", currentPassword);
        formBuilder.a("email", user.getTitle());
        formBuilder.a("password", newPassword);

        requestBuilder.b(formBuilder.a());

        a0 request = requestBuilder.a();

        Handler handler = new Handler(context.getMainLooper());

        HttpClientProvider.getClient().a(request).a(new f_2() {
            @Override
            public void a(e_2 call, c0 response) throws IOException {
                if (!response.o()){
                    Logger.logError("changePassword: " + response.h());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false, 3, "");
                        }
                    });
                    return;
                }

                String body = response.a().g();
                try {
                    JSONObject data = new JSONObject(body);
                    JSONObject objData = data.getJSONObject("responseData");
                    int status = objData.getInt("status");
                    if (status == 1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(true, -1, "");
                            }
                        });
                    }else{
                        // When the status is not 1 and the body has no "messages" object, no
                        // callback is posted at all, so a caller waiting on a result never
                        // receives one.
                        if (objData.has("messages")){
                            // The "password" message wins over "alert" when both are present. Both
                            // are reported with code -1002 so the caller shows the text as is.
                            if (objData.getJSONObject("messages").has("password")){
                                final String errorMessage = objData.getJSONObject("messages").getString("password");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(false, -1002, errorMessage);
                                    }
                                });
                            }else if (objData.getJSONObject("messages").has("alert")){
                                final String errorMessage = objData.getJSONObject("messages").getString("alert");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(false, -1002, errorMessage);
                                    }
                                });
                            }else{
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(false, 6, "");
                                    }
                                });
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false, 1, "");
                        }
                    });
                }
            }

            @Override
            public void a(e_2 call, IOException e) {
                Logger.logError("changePassword onFailure: " + e.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, 3, "");
                    }
                });
            }
        });
    }
}
