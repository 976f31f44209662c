/*
 * Tests that call the registration, consent and privacy policy requests directly and record what
 * reaches their callbacks. The shop answers from a local server process. ServerReplies.answer
 * replaces the reply for one path with a fixed status and body. Each such test resets it in a
 * finally block, so later tests see the real server again. parseUser is also checked on its own
 * for a company account that has no PIB.
 */
package rs.netlink.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.api.AccordanceApi;
import rs.netlink.android.api.PrivacyPolicyApi;
import rs.netlink.android.api.RegisterApi;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.old.config.AppUtils;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;

/** What the registration and consent requests hand their callbacks for the shop's answers. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    /**
     * Builds a complete private-person account. Only the email and password differ between cases.
     */
    private static User newUser(String email, String password) {
        User u = new User();
        u.setTitle("Gospođa");
        u.setFirstName("Ana");
        u.setLastName("Anić");
        u.setDateOfBirth("1992-01-02");
        u.setEmail(email);
        u.setMobile("0651234567");
        u.setPassword(password);
        u.setCustomerType("fizicko");
        return u;
    }

    /** The error codes and texts, in order, once the registration has answered. */
    private static List<String> registerErrors(User u) {
        // A list and a one-element array hold the results, because the anonymous callback can only
        // capture effectively final locals.
        List<String> errors = new ArrayList<>();
        boolean[] success = new boolean[1];
        RegisterApi.registerUser(u, RuntimeEnvironment.getApplication(), new RegisterApi.RegisterCallback() {
            @Override
            public void onSuccess(User user) {
                success[0] = true;
            }

            @Override
            public void onError(int errorCode, String errorMesage) {
                errors.add(errorCode + " " + errorMesage);
            }
        });
        // The first wait ends on any callback. The second waits until OkHttp has no calls running,
        // and idling the main looper delivers anything they posted. Together they ensure a refusal
        // that reports more than one error returns all of them.
        AppDriver.await("answer", () -> success[0] || !errors.isEmpty());
        AppDriver.await("all answers", () -> HttpClientProvider.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Every case given to this helper must be a refusal.
        assertFalse(success[0]);
        return errors;
    }

    @Test
    public void registrationRefusalsCarryTheShopsMessages() {
        ProfileFlow.guest();
        rs.netlink.android.testsupport.ShopServerProcess.ensureRunning();
        // nanoTime makes the address new on each run, so the shop never answers that it is already
        // taken.
        String fresh = "ana." + System.nanoTime() + "@example.rs";
        assertEquals(List.of("-1002 The password must be at least 8 characters and contain a letter and a digit."),
                registerErrors(newUser(fresh, "kratka")));
        assertEquals(List.of("-1004 The email must be a valid email address."), registerErrors(newUser("ana@", ProfileFlow.PASSWORD)));
        // A taken email reaches onError twice: -1004 with the shop's text, then -1001 with an
        // empty message.
        assertEquals(List.of("-1004 The email has already been taken.", "-1001 "),
                registerErrors(newUser("petar@example.com", ProfileFlow.PASSWORD)));
        ServerReplies.answer("register_customer", 500, "<html>Server Error</html>");
        try {
            // An HTML 500 body yields code 3 with an empty message.
            assertEquals(List.of("3 "), registerErrors(newUser(fresh, ProfileFlow.PASSWORD)));
        } finally {
            ServerReplies.reset();
        }
        // None of the refusals leaves a stored token behind.
        assertFalse(ProfileFlow.stored().hasToken());
    }

    @Test
    public void consentFlagsAreAcceptedForALoggedInUser() {
        // A freshly registered account gives the consent call a stored, logged-in user.
        ProfileFlow.registerFresh();
        User user = ProfileFlow.stored();
        user.setMailingListSubscribed(true);
        String[] result = new String[1];
        AccordanceApi.sendAccordance(user, RuntimeEnvironment.getApplication(), new AccordanceApi.AccordanceCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onError(int errorCode) {
                result[0] = "error " + errorCode;
            }
        });
        AppDriver.await("answer", () -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    /** A privacy policy the shop fails to serve reaches onError with code 3. */
    @Test
    public void privacyPolicyServerErrorReachesOnError() {
        AppUtils.getOrCreateDeviceId(RuntimeEnvironment.getApplication());
        Integer[] code = new Integer[1];
        ServerReplies.answer("politika-privatnosti", 500, "<html>Server Error</html>");
        try {
            PrivacyPolicyApi.fetchPrivacyPolicy(RuntimeEnvironment.getApplication(), new PrivacyPolicyApi.PrivacyPolicyCallback() {
                @Override
                public void onSuccess(String privacyPolicy) {
                    // 0 marks an unexpected success, so the final assertion can tell it from the
                    // error code.
                    code[0] = 0;
                }

                @Override
                public void onError(int errorCode) {
                    code[0] = errorCode;
                }
            });
            AppDriver.await("answer", () -> code[0] != null);
        } finally {
            ServerReplies.reset();
        }
        // Code 3 is the same code the registration gets for an unreadable server error.
        assertEquals(Integer.valueOf(3), code[0]);
    }

    @Test
    public void companyUserWithoutAPibKeepsItsCompanyName() throws Exception {
        ProfileFlow.guest();
        // The account is of company type ("pravno") and has a company name but no PIB key.
        User user = new RegisterApi().parseUser(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"type\":\"pravno\",\"first_name\":\"Ana\",\"company_name\":\"Anić d.o.o.\"}"));
        assertEquals("Anić d.o.o.", user.getCompanyName());
    }
}
