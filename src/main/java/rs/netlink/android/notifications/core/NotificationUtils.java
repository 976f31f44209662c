/*
 * Turns a push message's data map into a NotificationInfo and shows it as a system notification.
 * parseNotification reads the alert text, reassembles the JSON payload and branches on its type. A
 * proximity payload is deserialized with Gson and added to or removed from the proximity list kept
 * in AppPreferences. Any other type fills the info's id, target, date, message and read fields.
 * showNotification either opens the target activity at once or posts a tray notification on a
 * fixed channel, subject to the notification setting in AppPreferences.
 */
package rs.netlink.android.notifications.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.R;
import rs.netlink.android.entities.NotificationInfo;
import rs.netlink.android.entities.ProximityNotification;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.config.AppPreferences;

public class NotificationUtils {

    /**
     * Returns a non-null NotificationInfo on every path that does not throw. JSON errors are only
     * printed, which leaves whatever fields were set before the failure.
     */
    public static NotificationInfo parseNotification(Map<String, String> data, Context context) {
        Logger.logMessage("parseNotification");

        for (String key : data.keySet()) {
            Logger.logMessage("notification - " + key + ": " + data.get(key));
        }

        NotificationInfo notificationInfo = new NotificationInfo();

        // Alert text comes from the "alert" field inside "aps" when that field is present and not
        // null. Otherwise it comes from the top-level "item_name" entry. If "aps" is not valid
        // JSON, the alert text stays unset.
        if (data.containsKey("aps")) {
            String aps = data.get("aps");
            try {
                JSONObject apsObject = new JSONObject(aps);
                if (!apsObject.isNull("alert")) {
                    notificationInfo.setAlertText(apsObject.getString("alert"));
                } else {
                    notificationInfo.setAlertText(data.get("item_name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            notificationInfo.setAlertText(data.get("item_name"));
        }

        // Payloads too long for one field are split into "data" followed by "data_0".."data_n"
        String jsonData = data.get("data");
        try {
            // A missing or non-numeric count makes parseInt throw; the exception is caught and
            // jsonData stays as the bare "data" value. Example: a count of 2 gives data + data_0 +
            // data_1, in that order.
            int additionalData = Integer.parseInt(data.get("additional_data_count"));
            for (int i = 0; i < additionalData; i++) {
                jsonData += data.get("data_" + i);
            }
        } catch (Exception e) {
            Logger.logMessage("no additional data");
        }

        try {
            JSONObject dataObject = new JSONObject(jsonData);
            // A payload without a "type" field returns the info with only the alert text set.
            if (!dataObject.isNull("type")) {
                String type = dataObject.getString("type");
                if (type.equals("proximity")) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Date fields in proximity payloads are read with this year-month-day, 24-hour
                    // pattern.
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    Gson gson = gsonBuilder.create();

                    ProximityNotification proximityNotification = gson.fromJson(jsonData, ProximityNotification.class);
                    AppPreferences appPreferences = AppPreferences.getInstance(context);
                    List<ProximityNotification> notifications = appPreferences.getProximityNotifications();
                    // On create, the id is compared with each stored entry. A match is logged and
                    // the list is left unchanged, so the same message delivered twice is stored
                    // once.
                    if ("create".equals(proximityNotification.getCommand())) {
                        Logger.logMessage("got proximity notification" + proximityNotification);
                        Logger.logMessage("got notification items from shared preferences" + notifications.size());

                        boolean duplicateNotification = false;
                        //check if it is a duplicate notification
                        for (ProximityNotification notification : notifications) {
                            if (proximityNotification.getId().equals(notification.getId())) {
                                duplicateNotification = true;
                                break;
                            }
                        }
                        if (duplicateNotification) {
                            Logger.logError("notification already exists id=" + proximityNotification.getId());
                        } else {
                            Logger.logMessage("adding notification id=" + proximityNotification.getId());
                            notifications.add(proximityNotification);
                            appPreferences.setProximityNotifications(notifications);
                        }
                    } else if ("delete".equals(proximityNotification.getCommand())) {
                        // Delete rebuilds the list without every entry that shares the id. Equal
                        // sizes mean nothing matched, so nothing is written. Example: stored ids
                        // A, B, A with a delete of A leave only B.
                        ArrayList<ProximityNotification> notificationsToSave = new ArrayList<>();
                        for (ProximityNotification notification : notifications) {
                            if (!proximityNotification.getId().equals(notification.getId())) {
                                notificationsToSave.add(notification);
                            }
                        }
                        if (notificationsToSave.size() == notifications.size()) {
                            Logger.logError("can't find notification to delete id=" + proximityNotification.getId());
                        } else {
                            Logger.logMessage("deleted notification id=" + proximityNotification.getId());

                            appPreferences.setProximityNotifications(notificationsToSave);
                        }
                    } else {
                        // Any other command, including null, throws before the info is replaced,
                        // and the caller catches it.
                        throw new UnsupportedOperationException("wrong proximity command " + System.getProperty("line.separator")
                                + "JSON:" + jsonData
                                + System.getProperty("line.separator")
                                + "Parsed:" + proximityNotification
                                + System.getProperty("line.separator")
                                + "create = " + proximityNotification.getCommand()
                                + "create".equals(proximityNotification.getCommand()));
                    }
                    // The returned info is built from the proximity notification instead of the
                    // alert-text info. This happens for every create and delete, including a
                    // duplicate create or a delete that matched nothing.
                    notificationInfo = new NotificationInfo(proximityNotification);
                } else {
                    if (!dataObject.isNull("notification_id")) {
                        notificationInfo.setId(dataObject.getString("notification_id"));
                    }
                    if (!dataObject.isNull("type")) {
                        notificationInfo.setTargetType(type);
                    }
                    if (!dataObject.isNull("date")) {
                        notificationInfo.setDate(dataObject.getString("date"));
                    }
                    if (!dataObject.isNull("item_name")) {
                        notificationInfo.setMessage(dataObject.getString("item_name"));
                    }
                    if (!dataObject.isNull("item_id")) {
                        notificationInfo.setTargetId(dataObject.getString("item_id"));
                    }
                    if (!dataObject.isNull("read")) {
                        // "read" is stored as an integer, and only 1 counts as read; 0 or 2 both
                        // give false.
                        notificationInfo.setRead(dataObject.getInt("read") == 1);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return notificationInfo;
    }

    /**
     * With forceShow, the target activity is started directly from the given context and the
     * notification setting is ignored. Otherwise a notification is posted only when that setting
     * is enabled.
     */
    public static void showNotification(Context context, boolean forceShow, NotificationInfo notificationInfo) {
        Intent notificationIntent = notificationInfo.createIntent(context);
        // The id travels as the "notificationId" extra, so the opened screen can tell which
        // notification was tapped.
        notificationIntent.putExtra("notificationId", notificationInfo.getId());
        if (forceShow) {
            context.startActivity(notificationIntent);
        } else {
            if (AppPreferences.getInstance(context).isNotificationEnabled()) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras
                // are replaced by those of the latest notification.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "notificationChannel");
                mBuilder.setSmallIcon(R.drawable.ic_thm_logo_notifications);
                mBuilder.setContentTitle(context.getString(R.string.app_name));
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(notificationInfo.getAlertText());
                mBuilder.setStyle(bigTextStyle);
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                mBuilder.setContentText(notificationInfo.getAlertText());
                mBuilder.setContentInfo("INFO");
                mBuilder.setTicker("TICKER");
                mBuilder.setContentIntent(contentIntent);

                Notification notification = mBuilder.build();
                // Auto-cancel removes the notification from the tray once it is tapped.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // From Android 8 on, a notification appears only on an existing channel, so the
                // channel whose id was given to the builder is created before notify. Repeating
                // this for an existing channel keeps the user's settings for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String CHANNEL_ID = "notificationChannel";
                    CharSequence name = context.getString(R.string.app_name);
                    String description = "Channel description";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    mChannel.setDescription(description);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.YELLOW);
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableVibration(true);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }

                }

                if (notificationManager != null) {
                    // The fixed id 1 means each new notification replaces the one already shown
                    // instead of stacking.
                    notificationManager.notify(1, notification);
                }
            }
        }
    }

}
