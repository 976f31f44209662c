/*
 * Calls the notification request classes directly, without any screen: NotificationsApi loads the
 * list, ReadApi marks one notification read and PushApi registers a token. Each callback appends a
 * line to the shared results list or hands back the loaded list. The tests poll these with
 * AppDriver.await because the answers arrive asynchronously. The last test instead calls
 * NotificationsApi's private response handler through reflection, with a refusal body built in the
 * test.
 */
package rs.netlink.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.entities.NotificationInfo;
import rs.netlink.android.old.account.NotificationsApi;
import rs.netlink.android.old.account.PushApi;
import rs.netlink.android.old.account.ReadApi;
import rs.netlink.android.testsupport.AppDriver;

/** The notification requests against the stand-in: what each hands its callback. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRequestsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty results list.
     */
    private final List<String> results = new ArrayList<>();

    private final ReadApi.ReadCallback readCallback = new ReadApi.ReadCallback() {
        @Override
        public void onMarkedRead() {
            results.add("read");
        }

        @Override
        public void onError(int code) {
            results.add("read error " + code);
        }
    };

    /**
     * The loaded list is used as a holder the callback can fill. The first list delivered is
     * returned once it arrives.
     */
    private ArrayList<NotificationInfo> load() {
        List<ArrayList<NotificationInfo>> loaded = new ArrayList<>();
        new NotificationsApi(app, new NotificationsApi.NotificationsCallback() {
            @Override
            public void onNotificationsLoaded(ArrayList<NotificationInfo> notifications) {
                loaded.add(notifications);
            }

            @Override
            public void onNotificationsError(int code) {
                throw new AssertionError("list error " + code);
            }
        }).load();
        AppDriver.await("notification list", () -> !loaded.isEmpty());
        return loaded.get(0);
    }

    @Test
    public void aReadMarkComesBackInTheListWhichIsNewestFirstAndAnUnknownIdChangesNothing() {
        String token = ShopAccounts.logInFreshCustomer(app);
        ShopAccounts.registerPushToken(token);
        ArrayList<NotificationInfo> before = load();
        assertTrue(before.size() >= 2);
        // Each entry's date string must not sort before the next one's, which checks that the list
        // comes newest first.
        for (int i = 1; i < before.size(); i++) assertTrue(before.get(i - 1).getDate().compareTo(before.get(i).getDate()) >= 0);
        // The list is newest first, so the last entry is the oldest.
        NotificationInfo oldest = before.get(before.size() - 1);

        new ReadApi(app, readCallback).markRead(oldest.getId());
        AppDriver.await("read answer", () -> results.size() == 1);
        // The shop refuses an unknown id; ReadApi does not read the answer's body.
        new ReadApi(app, readCallback).markRead("no-such-id");
        AppDriver.await("refused read answer", () -> results.size() == 2);
        // Both calls end in onMarkedRead, even the one for the unknown id.
        assertEquals(List.of("read", "read"), results);

        ArrayList<NotificationInfo> after = load();
        // After the reload, only the oldest entry is read. The refused id changed nothing.
        for (NotificationInfo info : after) assertEquals(info.getId().equals(oldest.getId()), info.isRead());
        assertFalse(after.get(0).isRead());
    }

    @Test
    public void pushRegistrationWithoutATokenIsRefusedWithTheShopsMessage() {
        ShopAccounts.logInFreshCustomer(app);
        // An array holds the api, so its own callback can reach getMessages once the constructor
        // has returned.
        PushApi[] api = new PushApi[1];
        api[0] = new PushApi(app, new PushApi.PushCallback() {
            @Override
            public void onError(int code) {
                results.add("push error " + code + ": " + api[0].getMessages().get(0).getText());
            }

            @Override
            public void onTokenRegistered() {
                results.add("push registered");
            }
        });
        // A null token makes the shop refuse the request.
        api[0].registerToken(null);
        AppDriver.await("push answer", () -> !results.isEmpty());
        // The refusal arrives as error code 3, and the shop's validation text is the first
        // message.
        assertEquals("push error 3: The notification token field is required.", results.get(0));
    }

    @Test
    public void listRefusedWithMessagesIsReportedAsAnError() throws Exception {
        NotificationsApi api = new NotificationsApi(app, new NotificationsApi.NotificationsCallback() {
            @Override
            public void onNotificationsLoaded(ArrayList<NotificationInfo> notifications) {
                results.add("list");
            }

            @Override
            public void onNotificationsError(int code) {
                results.add("list error " + code);
            }
        });
        // The private handler field is read through reflection, so a response body can be fed in
        // without a network call.
        Field handler = NotificationsApi.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((AsyncHttpResponseHandler) handler.get(api)).onSuccess(200, null,
                "{\"responseData\":{\"status\":0,\"messages\":{\"alert\":\"Niste prijavljeni\"}}}".getBytes());
        // An HTTP 200 answer whose responseData status is 0 is still reported to the callback as
        // error code 3.
        assertEquals(List.of("list error 3"), results);
        // The alert text inside messages is kept as the api's first message.
        assertEquals("Niste prijavljeni", api.getMessages().get(0).getText());
    }
}
