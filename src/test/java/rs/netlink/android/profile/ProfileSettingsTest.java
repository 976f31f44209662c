/*
 * Checks that the notifications switch on the settings screen both stores its state in
 * AppPreferences and decides whether a push is posted. The test registers a fresh account, reaches
 * settings through the profile tab's options, forces the switch on, then toggles it off and on
 * again. After each toggle it posts one notification and counts what the shadowed
 * NotificationManager holds.
 */
package rs.netlink.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.R;
import rs.netlink.android.entities.NotificationInfo;
import rs.netlink.android.notifications.core.NotificationUtils;
import rs.netlink.android.old.config.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    /**
     * Posts one wishlist notification through NotificationUtils, then returns how many
     * notifications the shadowed manager holds; with the switch off the count must stay 0.
     */
    private static int shownAfterAPush() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationInfo info = new NotificationInfo();
        info.setId("n1");
        info.setTargetType("wishlist");
        info.setAlertText("Sniženje");
        NotificationUtils.showNotification(app, false, info);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void notificationsSwitchIsStoredAndObeyedByPush() {
        ProfileFlow.registerFresh();
        Activity settings = ProfileFlow.openOption(R.id.row_profile_settings);
        assertTrue(settings instanceof ProfileSettingsActivity);
        SwitchCompat toggle = settings.findViewById(R.id.input_switch_notification);
        // The switch's starting state comes from whatever the fresh account stored, so the row is
        // clicked only when needed to reach a known "on" state before toggling.
        if (!toggle.isChecked()) settings.findViewById(R.id.frame_notifications).performClick();
        assertTrue(AppPreferences.getInstance(settings).isNotificationEnabled());

        settings.findViewById(R.id.frame_notifications).performClick();
        assertEquals(false, toggle.isChecked());
        assertEquals(false, AppPreferences.getInstance(settings).isNotificationEnabled());
        assertEquals(0, shownAfterAPush());

        settings.findViewById(R.id.frame_notifications).performClick();
        assertTrue(toggle.isChecked());
        assertEquals(1, shownAfterAPush());
    }
}
