/*
 * Hands FCM RemoteMessages built in the test to the app's FirebaseMessagingListener service and
 * checks what each one leads to. That covers the posted system notification and the intent behind
 * its tap, the stored unread count and the launcher badge broadcast, and the case where
 * notifications are switched off. It also covers proximity messages, which are stored and turned
 * into geofence requests, and a new token passed through SendTokenService to the shop. The last
 * test calls NotificationUtils.parseNotification directly, to show where the alert text comes from
 * and how a payload split across several data fields is joined back together.
 */
package rs.netlink.android.notifications.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import rs.netlink.android.MainActivity;
import rs.netlink.android.entities.NotificationInfo;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.notifications.ShopAccounts;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.products.ProductDetailsActivity;
import rs.netlink.android.testsupport.AppDriver;

/** J20: FCM messages handed to the app's messaging service, and a new push token. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Before
    public void dropFramesOfEarlierTests() {
        AppDriver.forgetEarlierTestsFrames();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * keysAndValues must come in pairs: a key at each even index, with its value right after it.
     */
    static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    private FirebaseMessagingListener service() {
        // Providers are installed before the service is built. parseNotification in the last test
        // needs the same step.
        AppDriver.installProviders();
        return Robolectric.buildService(FirebaseMessagingListener.class).create().get();
    }

    /**
     * Robolectric's NotificationManager shadow keeps every notification the app has posted.
     */
    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void messagesPostTheNotificationRaiseTheCountAndBadgeAndTheTapOpensTheTarget() {
        // Registers a home-screen activity and a receiver for the badge-count action, so the app
        // finds a launcher to send badge updates to.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName home = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.MainActivity");
        pm.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, homeFilter);
        ComponentName badge = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        pm.addReceiverIfNotPresent(badge);
        pm.addIntentFilterForReceiver(badge, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        FirebaseMessagingListener service = service();
        int before = PreferencesManager.getInstance(app).getNotificationCount();

        service.onMessageReceived(message("aps", "{\"alert\":\"Televizor na akciji\"}",
                "data", "{\"type\":\"product\",\"notification_id\":\"302\",\"item_id\":\"1001\",\"item_name\":\"Televizor\"}"));
        // The saved intent inside the notification's PendingIntent is what a tap would start.
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(ProductDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1001", tap.getStringExtra("productId"));
        assertEquals("Televizor na akciji", tap.getStringExtra("notification_alert"));

        // This message has no aps entry, so the notification text comes from item_name.
        service.onMessageReceived(message("item_name", "Lista želja",
                "data", "{\"type\":\"wishlist\",\"notification_id\":\"303\"}"));
        // Only one notification is posted after two messages, and it shows the second one.
        assertEquals(1, posted().size());
        tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("favorites", tap.getStringExtra("show_fragment"));
        // The notification_id from the data is passed on as the notificationId extra.
        assertEquals("303", tap.getStringExtra("notificationId"));
        assertEquals("Lista želja", posted().get(0).extras.getString(Notification.EXTRA_TEXT));

        assertEquals(before + 2, PreferencesManager.getInstance(app).getNotificationCount());
        List<Intent> badges = shadowOf(app).getBroadcastIntents();
        // The last badge broadcast carries the new count. Both messages raised it by one.
        assertEquals(before + 2, badges.get(badges.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void noSystemNotificationWhenNotificationsAreOff() {
        FirebaseMessagingListener service = service();
        // getInstance is called before the static setter, so the preferences exist when it writes.
        AppPreferences.getInstance(app);
        AppPreferences.setNotificationEnabled(false);
        int before = PreferencesManager.getInstance(app).getNotificationCount();

        service.onMessageReceived(message("item_name", "Akcija", "data", "{\"type\":\"promo\",\"item_id\":\"31\"}"));

        assertTrue(posted().isEmpty());
        // With notifications off, nothing is posted, but the unread count still goes up.
        assertEquals(before + 1, PreferencesManager.getInstance(app).getNotificationCount());
    }

    @Test
    public void proximityCreateStoresItAndAsksForItsGeofenceDeleteRemovesBoth() {
        // Location permission is granted so the listener goes on to request a geofence.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FirebaseMessagingListener service = service();
        String payload = "{\"type\":\"proximity\",\"id\":\"77\",\"command\":\"create\",\"latitude\":44.81,\"longitude\":20.46,"
                + "\"radius\":150,\"end\":\"2099-01-01 00:00:00\",\"notification_text\":\"Svratite do prodavnice\","
                + "\"target_type\":\"promo\",\"target_id\":\"31\",\"frequency\":\"once\"}";

        // Too long for one field: "data" and the chunks data_0, data_1 in order.
        service.onMessageReceived(message("additional_data_count", "2", "data", payload.substring(0, 40),
                "data_0", payload.substring(40, 120), "data_1", payload.substring(120)));
        assertEquals(1, AppPreferences.getInstance(app).getProximityNotifications().size());
        assertEquals("Svratite do prodavnice", AppPreferences.getInstance(app).getProximityNotifications().get(0).getNotificationText());
        // A proximity create is stored for later and does not post a notification by itself.
        assertTrue(posted().isEmpty());
        // Play services is absent here: the real client answers that the location API is unavailable.
        AppDriver.await("geofence answer", () -> logged("geofences ERROR adding"));

        service.onMessageReceived(message("data", payload.replace("create", "delete")));
        // The delete command for the same id removes the stored entry.
        assertTrue(AppPreferences.getInstance(app).getProximityNotifications().isEmpty());
        AppDriver.await("geofence removal answer", () -> logged("geofences ERROR removing"));
    }

    private static boolean logged(String text) {
        // Compares against the exact log message, not a part of it.
        return ShadowLog.getLogs().stream().anyMatch(l -> text.equals(l.msg));
    }

    @Test
    public void aNewTokenIsRegisteredAtTheShopBySendTokenService() {
        String login = ShopAccounts.logInFreshCustomer(app);
        // A fresh customer has no registered device yet, so its list starts empty.
        assertEquals(0, ShopAccounts.notifications(login).size());

        // The token includes the login token, so it differs in every run.
        service().onNewToken("fcm-token-" + login);
        Intent start = shadowOf(app).getNextStartedService();
        while (start.getComponent() == null) start = shadowOf(app).getNextStartedService(); // Firebase's own
        assertEquals(SendTokenService.class.getName(), start.getComponent().getClassName());
        assertEquals("fcm-token-" + login, start.getStringExtra("token"));
        // Robolectric only records the start request, so the test creates the service itself and
        // runs startCommand.
        Robolectric.buildService(SendTokenService.class, start).create().startCommand(0, 1);

        // The shop sends its campaigns to customers with a registered device.
        AppDriver.await("token registered", () -> ShopAccounts.notifications(login).size() > 0);
    }

    @Test
    public void parsingTakesTheAlertFromApsOrItemNameAndJoinsSplitPayloads() {
        AppDriver.installProviders();
        Map<String, String> data = new HashMap<>();
        // The alert in aps is null, so the text falls back to item_name.
        data.put("aps", "{\"alert\":null}");
        data.put("item_name", "Naziv");
        data.put("additional_data_count", "1");
        // The data field is cut inside a string value. Joined with data_0, it gives the target id
        // promo_17.
        data.put("data", "{\"type\":\"category\",\"item_id\":\"promo_");
        data.put("data_0", "17\",\"read\":1,\"date\":\"2026-12-01 10:00:00\"}");
        NotificationInfo info = NotificationUtils.parseNotification(data, app);
        assertEquals("Naziv", info.getAlertText());
        assertEquals("promo_17", info.getTargetId());
        assertTrue(info.isRead());
        assertEquals("2026-12-01 10:00:00", info.getDate());
        // A parsed message with no separate notification object leaves getNotification null.
        assertNull(info.getNotification());

        data.put("aps", "{\"alert\":\"Tekst\"}");
        data.remove("data_0");
        info = NotificationUtils.parseNotification(data, app);
        // A non-null aps alert is used instead of item_name.
        assertEquals("Tekst", info.getAlertText());
        // Without data_0, the data left over is cut mid-string, and the parse yields no target id.
        assertNull(info.getTargetId());
    }
}
