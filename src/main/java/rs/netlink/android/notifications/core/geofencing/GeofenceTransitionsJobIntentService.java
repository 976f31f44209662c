/*
 * Handles geofence transitions in a background job. The triggering geofences are matched by
 * request id against the proximity notifications stored in AppPreferences. Each matched create
 * entry is then shown, deleted or marked as shown according to its frequency and end date. A
 * "once" entry is shown if it has not ended and is then removed from storage and from the
 * geofencing client. A "daily" entry is shown at most once per 24 hours until its end date passes,
 * and is then removed.
 */
package rs.netlink.android.notifications.core.geofencing;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.netlink.android.entities.NotificationInfo;
import rs.netlink.android.entities.ProximityNotification;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.notifications.core.NotificationUtils;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.config.AppUtils;

public class GeofenceTransitionsJobIntentService extends JobIntentService {

    public static void enqueueGeofenceWork(Context context, Intent intent) {
        // All work is enqueued under job id 111; JobIntentService needs one job id to stay the
        // same for a given class.
        enqueueWork(context, GeofenceTransitionsJobIntentService.class, 111, intent);
    }

    /**
     * Keeps the order of the triggering geofences. Ids without a stored entry are logged and
     * skipped, so the result can be shorter than the input or empty.
     */
    private List<ProximityNotification> findNotifications(List<Geofence> triggeredGeofences, Context context) {
        ArrayList<ProximityNotification> notifications = new ArrayList<>();
        List<ProximityNotification> proximityNotifications = AppPreferences.getInstance(context).getProximityNotifications();
        for (Geofence triggeredGeofence : triggeredGeofences) {
            ProximityNotification proximityNotification = AppUtils.findProximityNotification(proximityNotifications, triggeredGeofence.getRequestId());
            if (proximityNotification != null) {
                notifications.add(proximityNotification);
                Logger.logMessage("GeofenceTransitionsIntentService found notification " + triggeredGeofence.getRequestId());
            } else {
                Logger.logError("GeofenceTransitionsIntentService could not find notification " + triggeredGeofence.getRequestId());
            }
        }
        return notifications;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An error event carries no usable geofence list, so nothing is shown or changed.
        if (geofencingEvent.hasError()) {
            Logger.logError("geo/intent error " + geofencingEvent.getErrorCode());
            return;
        }

        List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();

        List<ProximityNotification> notifications = findNotifications(triggeredGeofences, this);
        displayNotifications(notifications, this);
    }

    private void displayNotifications(List<ProximityNotification> notifications, Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);

        for (final ProximityNotification notification : notifications) {
            if ("create".equals(notification.getCommand())) {
                Logger.logMessage("GeofenceTransitionsIntentService displayNotifications command CREATE " + notification.getId());

                boolean isFrequencyOnce = "once".equals(notification.getFrequency());
                boolean isFrequencyDaily = "daily".equals(notification.getFrequency());

                // A missing end date maps to Long.MAX_VALUE, so such an entry never expires.
                long endTimestamp = notification.getEnd() != null ? notification.getEnd().getTime() : Long.MAX_VALUE;
                boolean notificationExpired = System.currentTimeMillis() > endTimestamp;

                boolean toDelete = false;
                // && binds tighter than ||, so this reads as once OR (daily AND expired). A once
                // entry is therefore always deleted after this trigger, and a daily one only after
                // its end.
                if (isFrequencyOnce || isFrequencyDaily && notificationExpired) {
                    toDelete = true;
                }

                boolean toUpdate = false;
                if (!toDelete && isFrequencyDaily) {
                    toUpdate = true;
                }

                // A missing shown date maps to Long.MIN_VALUE, so it never counts as recent.
                // Example: for an entry shown at 10:00, a trigger at 09:00 the next day falls
                // inside the window and is suppressed, while one at 10:01 shows.
                long shownTimestamp = notification.getShown() != null ? notification.getShown().getTime() + 24 * 60 * 60 * 1000 : Long.MIN_VALUE;
                boolean alreadyShownInLast24H = shownTimestamp > System.currentTimeMillis();

                boolean toShow = false;
                // An entry whose frequency is neither once nor daily is never shown or deleted
                // here.
                if (!notificationExpired && (isFrequencyOnce || (isFrequencyDaily && !alreadyShownInLast24H))) {
                    toShow = true;
                }
                Logger.logMessage(String.format("GeofenceTransitionsIntentService displayNotifications isFrequencyOnce %s, isFrequencyDaily %s, notificationExpired %s, toDelete %s, toUpdate %s, alreadyShownInLast24H %s, toShow %s", isFrequencyOnce, isFrequencyDaily, notificationExpired, toDelete, toUpdate, alreadyShownInLast24H, toShow));

                // showNotification checks the same setting again before posting.
                if (toShow && AppPreferences.isNotificationEnabled()) {
                    NotificationUtils.showNotification(this, false, new NotificationInfo(notification));
                }


                // A deleted entry is dropped from storage, and its geofence is unregistered under
                // the same id.
                if (toDelete) {
                    appPreferences.deleteProximityNotification(notification.getId());

                    LocationServices.getGeofencingClient(this).removeGeofences(new ArrayList<String>() {{
                        add(notification.getId());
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

                } else if (isFrequencyDaily && toShow) {
                    // Recording the show time and saving the entry is what lets the 24-hour check
                    // above suppress the next trigger.
                    notification.setShown(new Date());
                    appPreferences.updateProximityNotification(notification);
                }
            } else {
                // Stored entries with any other command are only logged.
                Logger.logMessage("GeofenceTransitionsIntentService displayNotifications command DELETE not showing" + notification.getId());
            }
        }
    }
}
