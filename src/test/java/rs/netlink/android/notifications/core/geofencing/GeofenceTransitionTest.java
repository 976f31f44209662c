/*
 * Checks that entering the geofence of a stored proximity notification shows that notification,
 * and that the notification is then kept or dropped according to its frequency and end time.
 * store() builds the payload of a "create" push message and parses it through NotificationUtils,
 * which is expected to store it where stored() looks. entering() marshals the notification's
 * geofences into the extras of a geofence intent. transition() clears posted notifications, runs
 * the job service's work directly and returns what was posted. The tests share the application's
 * preferences, so each uses its own id.
 */
package rs.netlink.android.notifications.core.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.entities.ProximityNotification;
import rs.netlink.android.misc.GeofencingRequestFactory;
import rs.netlink.android.notifications.core.NotificationUtils;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.config.AppUtils;
import rs.netlink.android.products.ProductDetailsActivity;
import rs.netlink.android.testsupport.AppDriver;

/** J21: a geofence transition for a stored proximity notification, handed to the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionTest {

    @Before
    public void dropFramesOfEarlierTests() {
        // Runs before every test method, so each test starts without the frames AppDriver kept
        // from a test that ran before it.
        AppDriver.forgetEarlierTestsFrames();
    }

    /**
     * JUnit builds a new instance for each test, so these fields always refer to the application
     * of the current Robolectric run.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * transition() reads posted notifications through this manager's shadow.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Stores a proximity notification as a push message with "create" does. */
    private ProximityNotification store(String id, String frequency, long endFromNow, Long shownAgo) {
        AppDriver.installProviders();
        // Times are written in this pattern as local time relative to now: an endFromNow of
        // 86_400_000 gives an end one day ahead, and -60_000 gives an end a minute in the past.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, String> data = new HashMap<>();
        // When shownAgo is null the "shown" field is left out entirely, which models a
        // notification never shown. The id goes into the JSON unescaped and also forms the text
        // "Tekst <id>" that the first test checks.
        data.put("data", "{\"type\":\"proximity\",\"id\":\"" + id + "\",\"command\":\"create\",\"latitude\":44.81,\"longitude\":20.46,"
                + "\"radius\":150,\"end\":\"" + format.format(new Date(System.currentTimeMillis() + endFromNow)) + "\","
                + (shownAgo == null ? "" : "\"shown\":\"" + format.format(new Date(System.currentTimeMillis() - shownAgo)) + "\",")
                + "\"notification_text\":\"Tekst " + id + "\",\"target_type\":\"product\",\"target_id\":\"1001\",\"frequency\":\"" + frequency + "\"}");
        return NotificationUtils.parseNotification(data, app).getNotification();
    }

    /** The intent Play services sends when the device enters the notification's geofence. */
    private static Intent entering(ProximityNotification notification) {
        // Each geofence is written to a Parcel and its bytes are kept, which is the form the
        // geofence_list extra carries; the cast relies on the Play services Geofence object being
        // Parcelable.
        ArrayList<byte[]> fences = new ArrayList<>();
        for (Geofence fence : GeofencingRequestFactory.buildGeofencingRequest(notification).getGeofences()) {
            Parcel parcel = Parcel.obtain();
            ((Parcelable) fence).writeToParcel(parcel, 0);
            fences.add(parcel.marshall());
            // The parcel goes back to the pool only after marshall() has taken its bytes.
            parcel.recycle();
        }
        // The intent names the receiver explicitly and carries an ENTER transition under the extra
        // keys Play services uses.
        return new Intent(RuntimeEnvironment.getApplication(), GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
    }

    /** Hands the transition to the job service as the job scheduler does; returns the notification shown, if any. */
    private Notification transition(ProximityNotification notification) {
        // Clearing first means the list read below holds only what this call posted. Without it,
        // the second transition in dailyIsShownAtMostOnceADay would still find the first
        // notification and return non-null.
        notifications.cancelAll();
        Intent intent = entering(notification);
        // This skips the receiver and the scheduler: the service is created and its work runs on
        // the test thread, so it has finished before the next line reads the notifications.
        Robolectric.buildService(GeofenceTransitionsJobIntentService.class).create().get().onHandleWork(intent);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Null means nothing was posted; when several are posted, only the first is returned.
        return shown.isEmpty() ? null : shown.get(0);
    }

    private boolean stored(String id) {
        return AppUtils.findProximityNotification(AppPreferences.getInstance(app).getProximityNotifications(), id) != null;
    }

    @Test
    public void theReceiverQueuesTheTransitionWhichShowsTheStoredNotification() {
        // 86_400_000 ms is one day, so both notifications end ten days from now and have never
        // been shown.
        ProximityNotification first = store("81", "daily", 86_400_000L * 10, null);
        // The second notification is there to show that handling the first one leaves it stored
        // (checked at the end of the test).
        store("82", "daily", 86_400_000L * 10, null);

        // parcelled with an odd id it claims no file descriptors
        android.os.Bundle extras = new android.os.Bundle();
        extras.putParcelable("notification", first);
        assertTrue(!extras.hasFileDescriptors());

        // The receiver is expected to queue the work under job id 111 rather than show anything
        // itself.
        new GeofenceBroadcastReceiver().onReceive(app, entering(first));
        assertNotNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(111));

        // That queued work is then run directly through transition().
        Notification shown = transition(first);
        assertEquals("Tekst 81", shown.extras.getString(Notification.EXTRA_TEXT));
        // A target_type of "product" with target_id "1001" becomes a tap intent that opens
        // ProductDetailsActivity with productId "1001".
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ProductDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1001", tap.getStringExtra("productId"));
        // Daily notifications stay stored after being shown.
        assertTrue(stored("81") && stored("82"));
    }

    @Test
    public void onceIsShownASingleTimeAndThenRemoved() {
        ProximityNotification once = store("91", "once", 86_400_000L, null);
        assertNotNull(transition(once));
        // A "once" notification is removed as soon as it is shown, so the second transition finds
        // nothing to show.
        assertTrue(!stored("91"));
        assertEquals(null, transition(once));
    }

    @Test
    public void dailyIsShownAtMostOnceADay() {
        ProximityNotification daily = store("92", "daily", 86_400_000L * 10, null);
        assertNotNull(transition(daily));
        // Shown moments ago, so the same daily notification is not shown a second time, although
        // it stays stored.
        assertEquals(null, transition(daily));
        assertTrue(stored("92"));

        // 25 * 3_600_000 ms is 25 hours, which is more than a day since it was last shown, so it
        // is shown again.
        ProximityNotification shownYesterday = store("93", "daily", 86_400_000L * 10, 25 * 3_600_000L);
        assertNotNull(transition(shownYesterday));
    }

    @Test
    public void pastItsEndItIsRemovedUnshown() {
        // Both end one minute in the past.
        ProximityNotification daily = store("94", "daily", -60_000L, null);
        ProximityNotification once = store("95", "once", -60_000L, null);
        // its fence expires at once, not never (expiry -1)
        assertTrue(!GeofencingRequestFactory.buildGeofencingRequest(daily).getGeofences().get(0).toString().endsWith("@-1]"));
        assertEquals(null, transition(daily));
        assertEquals(null, transition(once));
        // A notification past its end is not shown and is removed, whatever its frequency.
        assertTrue(!stored("94") && !stored("95"));
    }
}
