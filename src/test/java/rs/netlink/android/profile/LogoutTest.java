/*
 * Logs in a fresh account and checks that the profile shows its account rows. It then taps log-out
 * and checks that the token is gone and the main screen is started again. Replaying that intent
 * into the running main screen must bring back the guest profile with the account rows hidden.
 */
package rs.netlink.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logOutClearsTheUserAndHidesTheAccountRows() {
        ProfileFlow.registerFresh();
        MainActivity main = ProfileFlow.openProfileTab();
        assertTrue(ProfileFlow.profileScreen(main) instanceof ProfileOptionsFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_orders).getVisibility());

        // The token is cleared as part of the click, before any screen change.
        main.findViewById(R.id.row_profile_logout).performClick();
        assertFalse(ProfileFlow.stored().hasToken());

        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // singleTop: the running main screen is paused, gets the intent and resumes
        ProfileFlow.mainController.pause().newIntent(back).resume();
        AppDriver.await("guest profile", () -> ProfileFlow.profileScreen(main) instanceof ProfileLoginRegisterFragment
                && ProfileFlow.profileScreen(main).getView() != null);
        // All four account-only rows are hidden for a guest.
        for (int row : new int[]{R.id.layout_favorites, R.id.layout_orders, R.id.layout_notifications, R.id.navigationCreditCardContainer})
            assertEquals(View.GONE, main.findViewById(row).getVisibility());
    }
}
