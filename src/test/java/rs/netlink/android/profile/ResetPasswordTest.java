package rs.netlink.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rs.netlink.android.profile.ProfileFlow.type;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.R;
import rs.netlink.android.profile.authorization.login.LoginActivity;
import rs.netlink.android.profile.authorization.login.ResetPasswordActivity;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void forgottenPasswordSendsTheResetEmail() {
        ProfileFlow.guest();
        Activity login = AppDriver.start(LoginActivity.class, new Intent()).get();
        type(login, R.id.input_field_email, "petar@example.com");
        login.findViewById(R.id.text_forgot_password).performClick();
        Activity reset = AppDriver.follow(login).get();
        assertTrue(reset instanceof ResetPasswordActivity);

        reset.findViewById(R.id.button_send).performClick();
        AppDriver.await("sent", reset::isFinishing);
        assertEquals(reset.getString(R.string.reset_password_email_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownEmailShowsTheShopsMessage() {
        ProfileFlow.guest();
        Intent intent = new Intent().putExtra(ResetPasswordActivity.EXTRA_EMAIL, "nobody@example.rs");
        Activity reset = AppDriver.start(ResetPasswordActivity.class, intent).get();
        reset.findViewById(R.id.button_send).performClick();
        AppDriver.await("refusal", () -> "Ne postoji korisnik sa tom e-mail adresom".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ne postoji korisnik sa tom e-mail adresom", ProfileFlow.errorOf(reset, R.id.input_field_email));
        assertFalse(reset.isFinishing());
    }
}
