/*
 * Receives push messages and new tokens from Firebase Cloud Messaging. Each message's data map
 * goes to NotificationUtils.parseNotification, which also updates the stored proximity list. If
 * the result carries a proximity notification, the matching geofence is added or removed through
 * the Play Services geofencing client. Otherwise the message counts as a regular alert: it is
 * tracked in analytics, raises the launcher badge count and is shown in the notification tray. New
 * tokens are handed to SendTokenService for upload.
 */
package rs.netlink.android.notifications.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import rs.netlink.android.TehnomanijaApplication;
import rs.netlink.android.entities.NotificationInfo;
import rs.netlink.android.entities.ProximityNotification;
import rs.netlink.android.misc.GeofencingRequestFactory;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.notifications.core.geofencing.GeofenceBroadcastReceiver;

public class FirebaseMessagingListener extends FirebaseMessagingService {

    /**
     * Lint's permission warning is silenced because the fine-location permission is checked at
     * runtime before the geofencing calls.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.logMessage(String.format("FirebaseMessagingListener - onMessageReceived from: %s data: %s notification: %s", remoteMessage.getFrom(), remoteMessage.getData(), remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : "null"));
        try {
            // Parsing runs first and already adds or removes the entry in the stored proximity
            // list, so the stored state changes even when the permission below is missing and no
            // geofence is touched. An unknown proximity command throws
            // UnsupportedOperationException, which is caught at the end of this method.
            NotificationInfo notificationInfo = NotificationUtils.parseNotification(remoteMessage.getData(), this);
            if (notificationInfo.getNotification() != null) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    final ProximityNotification proximityNotification = notificationInfo.getNotification();
                    GeofencingRequest geofencingRequest = GeofencingRequestFactory.buildGeofencingRequest(proximityNotification);

                    Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
                    // Every message builds an equal intent with request code 0, so one
                    // PendingIntent is reused for all geofences and FLAG_UPDATE_CURRENT only
                    // refreshes its extras. All transitions therefore arrive at
                    // GeofenceBroadcastReceiver.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    GeofencingClient geofencingClient = LocationServices.getGeofencingClient(this);
                    if ("create".equals(proximityNotification.getCommand())) {
                        geofencingClient.addGeofences(geofencingRequest, pendingIntent).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Logger.logMessage("geofences successfully added ");
                                } else {
                                    Logger.logMessage("geofences ERROR adding");
                                }

                            }
                        });
                    } else if ("delete".equals(proximityNotification.getCommand())) {
                        // Geofences are removed by request id, here the proximity notification's
                        // id wrapped in a one-element list.
                        geofencingClient.removeGeofences(new ArrayList<String>() {{
                            add(proximityNotification.getId());
                        }}).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Logger.logMessage("geofences successfully removed ");
                                } else {
                                    Logger.logError("geofences ERROR removing");
                                }

                            }
                        });
                    } else {
                        Logger.logMessage("unknown proximity notification command " + proximityNotification.getCommand());

                    }
                } else {
                    Logger.logError("there is no ACCESS_FINE_LOCATION permission so can't add/remove geofences");
                }
            } else {
                Tracker mTracker = ((TehnomanijaApplication) getApplication()).getTracker();
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                eventBuilder.setCategory("Notifikacija");
                eventBuilder.setAction("Primi");
                eventBuilder.setLabel(notificationInfo.getAlertText());
                mTracker.send(eventBuilder.build());

                PreferencesManager preferences = PreferencesManager.getInstance(this);
                // The stored count is raised by one before being written back. For example, a
                // stored 4 becomes 5 and the badge shows 5.
                int notificationCount = preferences.getNotificationCount() + 1;
                preferences.setNotificationCount(notificationCount);
                if (notificationCount < 1) {
                    ShortcutBadger.removeCount(this);
                } else {
                    ShortcutBadger.applyCount(this, notificationCount);
                }
                // forceShow is false, so the tray notification appears only when notifications are
                // enabled in AppPreferences.
                NotificationUtils.showNotification(this, false, notificationInfo);
            }
        } catch (UnsupportedOperationException e) {
            // Reached when parseNotification throws for an unknown proximity command; the message
            // is logged and nothing is registered or shown.
            Logger.logError(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        Logger.logMessage("Refreshed token: " + token);
        // The token travels as the "token" extra; SendTokenService fetches a token itself when
        // this extra is absent.
        Intent intent = new Intent(this, SendTokenService.class);
        intent.putExtra("token", token);
        startService(intent);
    }

}
