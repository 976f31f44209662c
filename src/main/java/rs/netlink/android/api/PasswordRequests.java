/*
 * Calls the customer password endpoints for the stored user: checking whether the password has
 * expired and changing it. Both methods give up silently when there is no user or token. Otherwise
 * they POST a form with the user's email and a "token" header to customer/check_password or
 * customer/change_password. Each result is posted to the main looper through a Handler created on
 * the calling thread before the request is enqueued. Every handled outcome of the network
 * callbacks ends in one onResult call: success, HTTP error, malformed JSON or transport failure.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;

public class PasswordRequests {

    /**
     * Has no error method: every failure is folded into onResult(false).
     */
    public interface PasswordCheckCallback{
        void onResult (boolean passwordExpired);
    }

    /**
     * Reports through the callback whether the stored password has expired. Nothing is
     * reported at all when there is no saved user or no token, so a caller waiting on the
     * callback gets no answer in that case.
     */
    public static void checkPassword (Context context, PasswordCheckCallback callback){
        Logger.logMessage("checkPassword");

        User user = PreferencesManager.getInstance(context).getUser();
        if (user == null){
            return;
        }

        if (!User.userHasToken(context)){
            return;
        }

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("customer");
        urlBuilder.addPathSegment("check_password");
        HttpUrl url = urlBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // The user's token is sent as the token header, which is why a user without one
        // returns early above.
        requestBuilder.addHeader("token", user.getToken());

        FormBody.Builder formBuilder = new FormBody.Builder();
        // The email is the only form field, sent alongside the token header.
        formBuilder.add("email", user.getEmail());

        requestBuilder.post(formBuilder.build());

        Request request = requestBuilder.build();

        Handler handler = new Handler(context.getMainLooper());

        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success HTTP status counts as a password that has not expired rather than
                // an error. The caller cannot tell a valid password from a server fault.
                if (!response.isSuccessful()){
                    Logger.logError("checkPassword: " + response.code());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false);
                        }
                    });
                    return;
                }

                // The body is read outside the try, so an IOException here leaves onResponse
                // through its throws clause and no onResult is posted from this method.
                String body = response.body().string();
                try {
                    JSONObject data = new JSONObject(body);
                    // For example, {"responseData":{"status":1}} posts onResult(true) and
                    // {"responseData":{"status":0}} posts onResult(false).
                    int status = data.getJSONObject("responseData").getInt("status");
                    // Only status 1 means expired. Any other number, or a missing or malformed body,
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
            public void onFailure(Call call, IOException e) {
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
     * errorCode is -1 on success and 3 for an HTTP error or transport failure. It is 1 for JSON
     * that cannot be parsed and -1002 when the server sent a message. For any other failure status
     * it is 6. errorMessage is empty except with -1002, where it holds the server's text.
     */
    public interface PasswordChangeCallback{
        void onResult (boolean success, int errorCode, String errorMessage);
    }

    /**
     * As with checkPassword, there is no callback when no user or no token is stored.
     */
    public static void changePassword (Context context, String currentPassword, String newPassword, PasswordChangeCallback callback){
        Logger.logMessage("changePassword");

        User user = PreferencesManager.getInstance(context).getUser();
        if (user == null){
            return;
        }

        if (!User.userHasToken(context)){
            return;
        }

        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("customer");
        urlBuilder.addPathSegment("change_password");
        HttpUrl url = urlBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("token", user.getToken());

        FormBody.Builder formBuilder = new FormBody.Builder();
        // currentPassword and password carry the old and new values; the email comes from the
        // stored user, not from the caller.
        formBuilder.add("currentPassword", currentPassword);
        formBuilder.add("email", user.getEmail());
        formBuilder.add("password", newPassword);

        requestBuilder.post(formBuilder.build());

        Request request = requestBuilder.build();

        Handler handler = new Handler(context.getMainLooper());

        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()){
                    Logger.logError("changePassword: " + response.code());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // HTTP errors and transport failures share code 3, so the caller
                            // cannot tell them apart.
                            callback.onResult(false, 3, "");
                        }
                    });
                    return;
                }

                // As in checkPassword, the body is read outside the try, so an IOException skips
                // every onResult below.
                String body = response.body().string();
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
                        // When the status is not 1 and the body has no "messages" object, code
                        // 6 is posted below, so a caller waiting on a result
                        // receives one.
                        if (objData.has("messages")){
                            // messages.password is preferred over messages.alert. For example,
                            // {"responseData":{"status":0,"messages":{"password":"too short"}}}
                            // posts onResult(false, -1002, "too short").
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
                                // A messages object with neither key is answered like a missing
                                // one, with code 6.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(false, 6, "");
                                    }
                                });
                            }
                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(false, 6, "");
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    // Reached when responseData or status is missing or not an integer, or when
                    // messages is not an object. Code 1 is used only here.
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
            public void onFailure(Call call, IOException e) {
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
