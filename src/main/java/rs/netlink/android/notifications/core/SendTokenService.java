/*
 * Uploads the push token to the backend on a background worker and records in AppPreferences
 * whether the upload succeeded. The token comes from the starting intent, or is fetched from
 * Firebase Messaging when the intent has none.
 */
package rs.netlink.android.notifications.core;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.account.PushApi;
import rs.netlink.android.old.config.AppPreferences;

public class SendTokenService extends IntentService {

    public SendTokenService() {
        super("AAA");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Locks on an interned string literal, so any runs of this block in the process go one
            // at a time.
            synchronized ("AAA") {
                String token = intent.getStringExtra("token");
                // The splash starts the service without a token; it is fetched here then.
                if (token == null) token = Tasks.await(FirebaseMessaging.getInstance().getToken());
                Logger.logMessage("sendRegistrationIdToBackend " + token);
                // The sent flag follows the backend's answer: true once the token is registered,
                // false on an error code.
                PushApi.PushCallback pushCallback = new PushApi.PushCallback() {
                    @Override
                    public void onTokenRegistered() {
                        AppPreferences.getInstance(SendTokenService.this).setGcmSent(true);
                    }

                    @Override
                    public void onError(int code) {
                        AppPreferences.getInstance(SendTokenService.this).setGcmSent(false);
                    }
                };
                PushApi pushApi = new PushApi(SendTokenService.this, pushCallback);
                pushApi.registerToken(token);
            }
        } catch (Exception e) {
            // Any failure, such as the token fetch failing or being interrupted, also leaves the
            // flag false.
            AppPreferences.getInstance(SendTokenService.this).setGcmSent(false);
        }
    }


}
