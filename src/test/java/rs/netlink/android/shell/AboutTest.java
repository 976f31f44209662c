/*
 * Checks that the drawer's about row replaces home with the about fragment. The about indicator
 * must be marked instead of the home one, the app name and a version line must be shown, and back
 * must return to home.
 */
package rs.netlink.android.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void drawerRowShowsAboutWithItsIndicator() {
        ShellDriver.guest();
        MainActivity main = ShellDriver.launchToMain().get();
        ShellDriver.awaitHome(main);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout_activity_main)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.navigation_about).performClick();
        // Waiting for isResumed, and not only for the tag, ensures the fragment's views exist
        // before their texts are read below.
        AppDriver.await("about", () -> {
            Fragment about = main.getSupportFragmentManager().findFragmentByTag("ABOUT_FRAGMENT");
            return about != null && about.isResumed();
        });
        List<String> texts = AppDriver.visibleTexts(main.getSupportFragmentManager().findFragmentByTag("ABOUT_FRAGMENT").getView());
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.app_name)));
        assertTrue(main.findViewById(R.id.indicator_active_about).getVisibility() == View.VISIBLE);
        assertTrue(texts.toString(), texts.contains("Verzija 2.4.47 (24161)"));
        assertFalse(main.findViewById(R.id.indicator_active_home).getVisibility() == View.VISIBLE);

        // Back from about must bring home back, and the test waits until it does.
        main.onBackPressed();
        ShellDriver.awaitHome(main);
    }
}
