/*
 * Drives the app from its launcher entry under Robolectric, from the splash screen into the home
 * screen's data. It checks that the package has exactly one launcher activity and that it is
 * SplashActivity. It then starts the splash, waits until the splash starts MainActivity, follows
 * into it, and waits until the home fragment shows banners and promo products. Along the way, show
 * prints the visible texts of each screen it reaches.
 */
package rs.netlink.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.home.HomeFragment;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesHomeWithTheShopsData() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // The query is limited to this package, so exactly one result means the app declares a
        // single launcher activity.
        assertEquals(1, launchers.size());
        assertEquals(SplashActivity.class.getName(), launchers.get(0).activityInfo.name);

        Activity splash = AppDriver.start(SplashActivity.class, launch).get();
        AppDriver.makeVisible(splash);
        show(splash);
        // The splash starts MainActivity asynchronously, so the test waits for it.
        // peekNextStartedActivity leaves the intent queued so that AppDriver.follow can still pick
        // it up.
        AppDriver.await("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity main = AppDriver.follow(splash).get();
        assertTrue(main instanceof MainActivity);

        AppDriver.await("home with banners and promo products", () -> {
            // The home fragment is looked up by its tag on each poll because it may not exist or
            // have a view yet; either case returns false and the wait goes on.
            Fragment home = ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
            if (!(home instanceof HomeFragment) || home.getView() == null) return false;
            ViewPager banners = home.getView().findViewById(R.id.view_pager_banners);
            ViewGroup promoProducts = home.getView().findViewById(R.id.promo_header_container);
            // More than one banner page and more than one child in the promo container count as
            // home having drawn the shop's data.
            return banners.getAdapter() != null && banners.getAdapter().getCount() > 1 && promoProducts.getChildCount() > 1;
        });
        show(main);
    }

    /** The README's start command runs this test: it prints each screen the start-up reaches. */
    private static void show(Activity screen) {
        // Prints a line such as "== MainActivity: text | text", built from every visible text
        // under the window's decor view.
        System.out.println("== " + screen.getClass().getSimpleName() + ": "
                + String.join(" | ", AppDriver.visibleTexts(screen.getWindow().getDecorView())));
    }
}
