/*
 * Drives the change-password screen against the shop through each outcome. A confirmation that
 * differs from the new password is caught on the form. A wrong current password is refused with
 * the shop's message. A reply of status 0 with no message is shown as loading error 6. Finally a
 * valid change closes the screen. logsIn then checks through Login that only the new password is
 * accepted.
 */
package rs.netlink.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rs.netlink.android.profile.ProfileFlow.errorOf;
import static rs.netlink.android.profile.ProfileFlow.type;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.R;
import rs.netlink.android.entities.User;
import rs.netlink.android.old.account.Login;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void passwordIsChangedAtTheShop() {
        String email = ProfileFlow.registerFresh();
        Activity change = ProfileFlow.openOption(R.id.row_profile_change_password);
        assertTrue(change instanceof ProfileChangePasswordActivity);

        type(change, R.id.input_field_current_password, ProfileFlow.PASSWORD);
        type(change, R.id.input_field_new_password, "Nova12345");
        type(change, R.id.input_field_new_password_confirm, "Nova12346");
        change.findViewById(R.id.button_save).performClick();
        // The mismatch is caught before any request is sent, and the error sits on the
        // confirmation field.
        assertEquals(change.getString(R.string.authorization_password_confirm_error), errorOf(change, R.id.input_field_new_password_confirm));

        type(change, R.id.input_field_current_password, "Pogresna1");
        type(change, R.id.input_field_new_password_confirm, "Nova12345");
        change.findViewById(R.id.button_save).performClick();
        // The shop's refusal text is shown as a toast and the screen stays open.
        AppDriver.await("refusal", () -> "Trenutna lozinka nije ispravna".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        // A canned reply with status 0 and no message stands in for the shop's answer.
        ServerReplies.answer("change_password", 200, "{\"responseData\":{\"status\":0}}");
        try {
            change.findViewById(R.id.button_save).performClick();
            // With no message to show, the generic loading error with code 6 is used.
            AppDriver.await("refusal without a message", () -> change.getString(R.string.error_loading, 6).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ServerReplies.reset();
        }
        assertFalse(change.isFinishing());

        // The new password and its confirmation already match from the earlier typing, so only the
        // current password is corrected.
        type(change, R.id.input_field_current_password, ProfileFlow.PASSWORD);
        change.findViewById(R.id.button_save).performClick();
        AppDriver.await("changed", change::isFinishing);
        assertEquals(change.getString(R.string.profile_change_password_done), ShadowToast.getTextOfLatestToast());

        // After the change the old password gets Login's error code 3, and the new one gets 0.
        assertTrue("old password refused", logsIn(email, ProfileFlow.PASSWORD) == 3);
        assertTrue("new password accepted", logsIn(email, "Nova12345") == 0);
    }

    /** 0 when the shop accepts the pair, else Login's error code. */
    private static int logsIn(String email, String password) {
        // A one-element array lets the callback report back. The array stays null until Login
        // answers.
        final Integer[] result = new Integer[1];
        Login login = new Login(RuntimeEnvironment.getApplication(), new Login.LoginListener() {
            @Override
            public void onLoginSucceeded(User user, boolean isChangePassword, String mail) {
                result[0] = 0;
            }

            @Override
            public void onLoginFailed(int code) {
                result[0] = code;
            }
        });
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        user.setDeviceId("device");
        login.login(user);
        AppDriver.await("login answer", () -> result[0] != null);
        // Unboxing is safe here, because the wait above ends only once the array holds a value.
        return result[0];
    }
}
