/*
 * Robolectric tests of logging in. A guest goes from the profile tab to the login screen. The
 * password field must not suggest or learn input. A wrong password is refused with the shop's
 * message, while the right one stores a token and brings the main screen back with the account
 * options. An account the shop flags for reset is sent to the reset screen with its email. An
 * invalid form is marked without sending. The home screen offers a guest both log-in and register.
 */
package rs.netlink.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rs.netlink.android.profile.ProfileFlow.stored;
import static rs.netlink.android.profile.ProfileFlow.type;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.profile.authorization.login.LoginActivity;
import rs.netlink.android.profile.authorization.login.ResetPasswordActivity;
import rs.netlink.android.testsupport.AppDriver;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void guestLogsInFromTheProfileTabAndSeesTheAccountOptions() {
        ProfileFlow.guest();
        MainActivity main = ProfileFlow.openProfileTab();
        assertTrue(ProfileFlow.profileScreen(main) instanceof ProfileLoginRegisterFragment);
        main.findViewById(R.id.button_login).performClick();
        Activity login = AppDriver.follow(main).get();
        assertTrue(login instanceof LoginActivity);
        // the keyboard offers no suggestions for the password and learns none of it
        int password = ((rs.netlink.android.components.InputFieldLayout) login.findViewById(R.id.input_field_password)).getInputEditText().getInputType();
        // Among those three flags only NO_SUGGESTIONS may be set. With AUTO_CORRECT also on, the
        // masked value would differ and the test fail.
        assertEquals(android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, password & (android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | android.text.InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | android.text.InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE));

        type(login, R.id.input_field_email, "petar@example.com");
        type(login, R.id.input_field_password, "wrong");
        login.findViewById(R.id.button_login).performClick();
        // The refusal is the shop's own text, shown as a toast, and nothing is stored.
        AppDriver.await("refusal", () -> "Pogrešan e-mail ili lozinka".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stored().hasToken());

        // The email stays typed, so only the password is replaced.
        type(login, R.id.input_field_password, ProfileFlow.PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        AppDriver.await("log in", login::isFinishing);
        assertEquals("petar@example.com", stored().getEmail());
        assertTrue(stored().hasToken());

        // Finishing the login screen starts the main screen again, and follow yields it.
        MainActivity again = (MainActivity) AppDriver.follow(login).get();
        // The wait covers both the fragment swap and its view being created. Reading texts earlier
        // could find no view.
        AppDriver.await("options", () -> ProfileFlow.profileScreen(again) instanceof ProfileOptionsFragment
                && ProfileFlow.profileScreen(again).getView() != null);
        assertTrue(AppDriver.visibleTexts(again.findViewById(R.id.fragment_container_profile)).contains("petar@example.com"));
    }

    @Test
    public void accountFlaggedForResetIsSentToResetItsPassword() {
        ProfileFlow.guest();
        Activity login = AppDriver.start(LoginActivity.class, new Intent()).get();
        // The shop flags this company account for a reset, so the reset screen opens instead of a
        // log-in.
        type(login, R.id.input_field_email, "nabavka@firma.example");
        type(login, R.id.input_field_password, "Firma2026");
        login.findViewById(R.id.button_login).performClick();
        AppDriver.await("reset screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The reset screen receives the typed email as its extra.
        assertEquals("nabavka@firma.example", next.getStringExtra(ResetPasswordActivity.EXTRA_EMAIL));
        assertFalse(stored().hasToken());
    }

    @Test
    public void invalidFormSendsNothing() {
        ProfileFlow.guest();
        Activity login = AppDriver.start(LoginActivity.class, new Intent()).get();
        type(login, R.id.input_field_email, "not-an-email");
        login.findViewById(R.id.button_login).performClick();
        // One tap marks both fields: a malformed email and an empty password.
        assertEquals(login.getString(R.string.authorization_email_error), ProfileFlow.errorOf(login, R.id.input_field_email));
        assertEquals(login.getString(R.string.authorization_required_field), ProfileFlow.errorOf(login, R.id.input_field_password));
        assertFalse(stored().hasToken());
    }

    @Test
    public void homeOffersAGuestLogInAndRegister() {
        ProfileFlow.guest();
        MainActivity main = AppDriver.start(MainActivity.class, new Intent()).get();
        // The home screen builds its guest log-in area asynchronously, so the test waits until the
        // button exists and its container is on screen.
        AppDriver.await("home", () -> main.findViewById(R.id.logInButton) != null
                && main.findViewById(R.id.authorizationContainer).isShown());
        main.findViewById(R.id.logInButton).performClick();
        // getNextStartedActivity consumes the queued intent, so the next call reads the register
        // screen's start.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.registerButton).performClick();
        assertEquals(rs.netlink.android.profile.authorization.registration.RegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
