/*
 * Tests login through Facebook without reaching Facebook. The test only checks that the SDK's
 * sign-in activity was started, then plays its result by calling the activity's facebookCallback
 * with a made-up access token. One token must map to an existing shop account: it is stored with a
 * token, the screen finishes, and MainActivity is asked for the profile screen. The other must be
 * refused with the server's message, leaving the user a guest.
 */
package rs.netlink.android.profile.authorization.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.R;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.testsupport.AppDriver;

import static rs.netlink.android.profile.ProfileFlow.stored;
import static rs.netlink.android.profile.ProfileFlow.guest;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /** The Facebook SDK's sign-in cannot reach its service here; this plays its answer: a token. */
    private static void facebookSignsIn(LoginActivity login, String token) {
        // The token expires one hour from now (3,600,000 ms), so it is not already expired when
        // handed over; the user id and the null optional fields play no part in the checks.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "42",
                Collections.<String>emptyList(), null, null, null,
                new Date(System.currentTimeMillis() + 3_600_000), null, null);
        login.facebookCallback.onSuccess(new LoginResult(accessToken, Collections.<String>emptySet(), Collections.<String>emptySet()));
    }


    @Test
    public void facebookTokenLogsTheCustomerIn() {
        guest();
        LoginActivity login = AppDriver.start(LoginActivity.class, new Intent()).get();
        login.findViewById(R.id.button_login_facebook).performClick();
        assertNotNull("the SDK's sign-in is started", shadowOf(login).getNextStartedActivity());

        facebookSignsIn(login, "fb-token-petar");
        AppDriver.await("log in", login::isFinishing);
        assertEquals("petar@example.com", stored().getEmail());
        assertTrue(stored().hasToken());
        // The intent started after a successful login carries show_fragment set to "profile", the
        // launch extra MainActivity uses to open the profile screen directly.
        assertEquals("profile", shadowOf(login).getNextStartedActivity().getStringExtra("show_fragment"));
    }

    @Test
    public void unknownFacebookAccountIsRefusedWithTheShopsMessage() {
        guest();
        LoginActivity login = AppDriver.start(LoginActivity.class, new Intent()).get();
        facebookSignsIn(login, "fb-token-nobody");
        AppDriver.await("refusal", () -> "Facebook prijava nije uspela".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(stored().hasToken());
    }
}
