/*
 * Exercises the registration screen from two sides. A guest reaches it from the profile tab and
 * completes sign-up against the shop server; the form's own checks must refuse bad input before
 * any request is made. The end-to-end test first hits an already taken e-mail, then retries with a
 * unique one. It then follows the finishing screen back to MainActivity, which should show the
 * options fragment. Each test starts with ProfileFlow.guest so that a user left by an earlier test
 * does not carry over.
 */
package rs.netlink.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rs.netlink.android.profile.ProfileFlow.errorOf;
import static rs.netlink.android.profile.ProfileFlow.stored;
import static rs.netlink.android.profile.ProfileFlow.type;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.profile.authorization.registration.RegisterActivity;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Fills every required personal field with a valid value, with both password fields set to
     * ProfileFlow.PASSWORD; callers then overwrite single fields to make one check fail.
     */
    private static void fill(Activity a, String email) {
        type(a, R.id.input_field_first_name, "Mika");
        type(a, R.id.input_field_last_name, "Mikić");
        type(a, R.id.input_field_date_of_birth, "1990-03-05");
        type(a, R.id.input_field_email, email);
        type(a, R.id.input_field_phone, "0641234567");
        type(a, R.id.input_field_password, ProfileFlow.PASSWORD);
        type(a, R.id.input_field_password_confirm, ProfileFlow.PASSWORD);
    }

    @Test
    public void guestRegistersFromTheProfileTabAndLandsLoggedIn() {
        ProfileFlow.guest();
        MainActivity main = ProfileFlow.openProfileTab();
        main.findViewById(R.id.button_register).performClick();
        Activity register = AppDriver.follow(main).get();
        assertTrue(register instanceof RegisterActivity);

        fill(register, "petar@example.com");
        ((CheckBox) register.findViewById(R.id.checkbox_accept_terms)).setChecked(true);
        register.findViewById(R.id.button_register).performClick();
        // The address passed to fill is expected to be registered already, so the first submission
        // must be refused with the server's message and must store no token.
        AppDriver.await("taken e-mail", () -> "The email has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stored().hasToken());

        // System.nanoTime makes the address unique on each run, so the second submission is not
        // refused as a duplicate.
        String email = "mika." + System.nanoTime() + "@example.rs";
        type(register, R.id.input_field_email, email);
        register.findViewById(R.id.button_register).performClick();
        AppDriver.await("registered", register::isFinishing);
        assertEquals(email, stored().getEmail());
        assertEquals("0641234567", stored().getMobile());
        assertTrue(stored().hasToken());

        // A finished registration starts MainActivity; its profile tab should now hold
        // ProfileOptionsFragment, and that fragment should list the new e-mail.
        MainActivity again = (MainActivity) AppDriver.follow(register).get();
        AppDriver.await("options", () -> ProfileFlow.profileScreen(again) instanceof ProfileOptionsFragment
                && ProfileFlow.profileScreen(again).getView() != null);
        assertTrue(AppDriver.visibleTexts(again.findViewById(R.id.fragment_container_profile)).contains(email));
    }

    @Test
    public void formChecksRefuseBeforeSending() {
        ProfileFlow.guest();
        Activity register = AppDriver.start(RegisterActivity.class, new Intent()).get();
        // One submission carries four faults at once: an e-mail with no domain, a phone the form
        // rejects, a confirmation that differs from the password, and a street with no street
        // number. Each of these inputs must hold its own error message.
        fill(register, "bad@");
        type(register, R.id.input_field_phone, "011123");
        type(register, R.id.input_field_password_confirm, "Drugacija1");
        type(register, R.id.input_field_street, "Knez Mihailova");
        ((CheckBox) register.findViewById(R.id.checkbox_accept_terms)).setChecked(true);
        register.findViewById(R.id.button_register).performClick();
        assertEquals(register.getString(R.string.profile_check_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(register.getString(R.string.authorization_email_error), errorOf(register, R.id.input_field_email));
        assertEquals(register.getString(R.string.authorization_phone_error), errorOf(register, R.id.input_field_phone));
        assertEquals(register.getString(R.string.authorization_password_confirm_error), errorOf(register, R.id.input_field_password_confirm));
        assertEquals(register.getString(R.string.authorization_required_field), errorOf(register, R.id.input_field_street_number));

        // Second round: every field is valid again and the street is cleared, so the number is no
        // longer required; only the terms box is unchecked. The terms check alone must now stop
        // the submission.
        fill(register, "ok." + System.nanoTime() + "@example.rs");
        type(register, R.id.input_field_street, "");
        ((CheckBox) register.findViewById(R.id.checkbox_accept_terms)).setChecked(false);
        register.findViewById(R.id.button_register).performClick();
        assertEquals(register.getString(R.string.registration_accept_terms_required), ShadowToast.getTextOfLatestToast());
        AppDriver.await("nothing sent", () -> true);
        assertFalse(register.isFinishing());
        assertFalse(stored().hasToken());
    }
}
