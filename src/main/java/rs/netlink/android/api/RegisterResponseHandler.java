/*
 * Turns the register_customer reply into a saved user or an error code, posting every callback to
 * a Handler on the context's main looper. Validation messages under responseData.messages map to
 * codes: -1004 carries the email message, -1001 a taken email, and -1002 the password message.
 * Code 3 means a non-success status, 1 a parse failure, and 2 no response. On success the parsed
 * user is saved to PreferencesManager, and AutoLoginRunnable sends the accordance before onSuccess
 * runs.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;

class RegisterResponseHandler implements Callback {
    final Context context;
    final RegisterApi.RegisterCallback callback;
    /**
     * The user as submitted, used to fill in fields that the server reply does not supply.
     */
    final User user;
    Handler handler;

    RegisterResponseHandler(Context context, RegisterApi.RegisterCallback callback, User user) {
        this.context = context;
        this.callback = callback;
        this.user = user;
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Processing stops after this error, so no validation message in the body can trigger a
        // second onError.
        if (!response.isSuccessful()){
            Logger.logMessage("register user response code: "+response.code());
            handler.post(new Runnable() {@Override public void run() {
                callback.onError(3,"");
            }});
            response.close();
            return;
        }
        Logger.logMessage("register user response code: "+response.code());

        // Read data in the worker thread
        try {

            final String responseBody = response.body().string();
            Logger.logMessage("response body length: " + responseBody.length());
            JSONObject obj = new JSONObject(responseBody);
            JSONObject responseData = obj.getJSONObject("responseData");
            if(responseData.has("messages") && responseData.getJSONObject("messages").has("email")) {
                final String emailMessage = responseData.getJSONObject("messages").getString("email");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Strips square brackets and double quotes from the message text; for
                        // example, ["abc"] becomes abc.
                        callback.onError(-1004,emailMessage.replace("[","").replace("]","").replace("\"",""));
                    }
                });
            }

            if(responseData.has("messages") && (responseData.getJSONObject("messages").has("email") || responseData.getJSONObject("messages").has("password"))) {
                // Only this exact server text counts as a duplicate email; any other email message
                // moves on to the password check.
                if(responseData.getJSONObject("messages").has("email") && "The email has already been taken.".equals(responseData.getJSONObject("messages").getString("email"))) {
                    Logger.logError("same email address");
                    handler.post(new Runnable() {@Override public void run() {
                        callback.onError(-1001,"");
                    }});
                } else {
                    if(responseData.getJSONObject("messages").has("password")) {
                        final String message = responseData.getJSONObject("messages").getString("password");
                        Logger.logError("too short password");
                        handler.post(new Runnable() {@Override public void run() {
                            callback.onError(-1002,message);
                        }});
                    }
                }

            } else {
                JSONObject userObj = responseData.getJSONObject("user");
                // A fresh RegisterApi instance is created only to reach parseUser, which fills a
                // User from the reply's user object.
                final User user = new RegisterApi().parseUser(context, userObj);
                // carry over values from the submitted registration
                user.setTermsAccepted(RegisterResponseHandler.this.user.isTermsAccepted());
                user.setSmsListSubscribed(RegisterResponseHandler.this.user.isSmsListSubscribed());
                user.setMailingListSubscribed(RegisterResponseHandler.this.user.isMailingListSubscribed());
                user.setMobile(RegisterResponseHandler.this.user.getMobile());
                user.setCustomerType(RegisterResponseHandler.this.user.getCustomerType());
                // The token is read from the reply's user object and is required; without it, a
                // JSONException ends in code 1.
                user.setToken(userObj.getString("token"));

                PreferencesManager pm = PreferencesManager.getInstance(context);

                // The user is saved before any callback, so the stored user exists by the time the
                // caller is told.
                pm.saveUser(user);



                Runnable runner = new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(user);
                    }
                };
                // onSuccess is wrapped so that it runs only after the accordance request returns
                // through AutoLoginCallback. Here, this is the handler itself, whose context and
                // Handler that chain uses.
                handler.post(new AutoLoginRunnable(this, user, runner));

            }
        }catch (NullPointerException e){
            Logger.logError("NullPointerException: "+e.toString());
            handler.post(new Runnable() {@Override public void run() {
                // Code 1 covers a missing body as well as malformed or incomplete JSON.
                callback.onError(1,"");
            }});
        } catch (JSONException e) {
            Logger.logError("JSONException: "+e.toString());
            handler.post(new Runnable() {@Override public void run() {
                callback.onError(1,"");
            }});
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Connection failures are logged on the main thread and then reported as code 2.
        handler.post(new Runnable() {@Override public void run() {
            Logger.logMessageWithException("error connecting",e);
            handler.post(new Runnable() {@Override public void run() {
                callback.onError(2,"");
            }});
            e.printStackTrace();}
        });
    }
}
