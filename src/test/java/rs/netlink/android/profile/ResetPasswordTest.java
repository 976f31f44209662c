/*
 * Covers password reset from the login screen. The e-mail typed on login is handed to the reset
 * screen. A known address gets the "sent" message and closes the screen; an unknown one keeps it
 * open and shows the server's refusal both as a toast and on the e-mail input. The last test
 * reaches PasswordResetter's private response handler through reflection, so it can feed a
 * response to the handler without any server.
 */
package rs.netlink.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rs.netlink.android.profile.ProfileFlow.type;

import android.app.Activity;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.R;
import rs.netlink.android.old.account.PasswordResetter;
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

        // No e-mail is typed on this screen; the send can succeed only if the address entered on
        // the login screen was carried over to it.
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
        // The refusal text comes from the response, so the test waits for that exact toast rather
        // than for a string resource.
        AppDriver.await("refusal", () -> "Ne postoji korisnik sa tom e-mail adresom".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ne postoji korisnik sa tom e-mail adresom", ProfileFlow.errorOf(reset, R.id.input_field_email));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void refusalWithoutMessagesIsReportedAsAnError() throws Exception {
        List<String> calls = new ArrayList<>();
        PasswordResetter resetter = new PasswordResetter(RuntimeEnvironment.getApplication(), new PasswordResetter.ResetListener() {
            @Override
            public void onResetSucceeded() {
                calls.add("sent");
            }

            @Override
            public void onResetError(int code, String error) {
                calls.add(code + ":" + error);
            }
        });
        Field handler = PasswordResetter.class.getDeclaredField("resetHandler");
        handler.setAccessible(true);
        ((AsyncHttpResponseHandler) handler.get(resetter)).onSuccess(200, null, "{\"responseData\":{\"status\":0}}".getBytes());
        assertEquals(List.of("3:"), calls);
    }
}
