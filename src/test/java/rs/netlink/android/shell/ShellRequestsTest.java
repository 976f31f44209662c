/*
 * Drives the app's start-up network calls directly, with no activity on screen: the version check
 * through ForceUpdateApi and the remarketing ping through RemarketingTracker, against the process
 * ShopServerProcess keeps running. Each asynchronous callback writes into a local array or list,
 * and AppDriver.await runs the main looper until that holder shows the answer. Where a test
 * overrides a reply with ServerReplies.answer, ServerReplies.reset sits in a finally block so that
 * a failed assertion does not leave the override behind for later tests.
 */
package rs.netlink.android.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.api.ForceUpdateApi;
import rs.netlink.android.old.account.RemarketingTracker;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;
import rs.netlink.android.testsupport.ShopServerProcess;

/** The start-up requests driven directly against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellRequestsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void forceUpdateHandsTheServedStoreVersionsAsNumbers() {
        ShopServerProcess.ensureRunning();
        AppDriver.installProviders();
        // The served data file holds the version strings, so these assertions pin the conversion
        // below to that file's values.
        JsonObject served = ShellDriver.shopData().getAsJsonObject("force_update");
        assertEquals("2.4.47", served.get("PSVersion").getAsString());
        assertEquals("2.4.47", served.get("HuaweiVersion").getAsString());
        // Each dotted part takes three decimal digits: 2.4.47 becomes 2*1,000,000 + 4*1,000 + 47 =
        // 2004047, for the Play Store slot and the Huawei slot alike.
        assertArrayEquals(new long[]{2004047, 2004047}, versions());
        // three digits a part keep the order of versions whose parts have other lengths
        ServerReplies.answer("force_update", 200, "{\"PSVersion\":\"2.5.0\",\"HuaweiVersion\":\"2.10.1\"}");
        try {
            // Traced the same way, 2.5.0 gives 2005000 and 2.10.1 gives 2*1,000,000 + 10*1,000 + 1
            // = 2010001.
            assertArrayEquals(new long[]{2005000, 2010001}, versions());
        } finally {
            ServerReplies.reset();
        }
    }

    /**
     * Issues one version check and runs the looper until onVersionsLoaded has filled both slots,
     * Play Store at index 0 and Huawei at index 1. The one-element array is the flag, because the
     * anonymous class and the lambda can only capture effectively final locals.
     */
    private long[] versions() {
        long[] got = new long[2];
        boolean[] done = {false};
        ForceUpdateApi.fetchVersions(app, new ForceUpdateApi.VersionCallback() {
            @Override
            public void onVersionsLoaded(long playStoreVersionCode, long huaweiStoreVersionCode) {
                got[0] = playStoreVersionCode;
                got[1] = huaweiStoreVersionCode;
                done[0] = true;
            }

            @Override
            public void onError(String errorMessage) {
                throw new AssertionError("version check failed");
            }
        });
        AppDriver.await("versions", () -> done[0]);
        return got;
    }

    /** A version reply that is no JSON, or a version with a letter, ends in onError. */
    @Test
    public void unreadableVersionsReachTheErrorCallback() {
        AppDriver.installProviders();
        List<String> results = new ArrayList<>();
        try {
            // The first body is not JSON at all; the second is JSON, but its version part has a
            // letter and cannot become a number.
            for (String body : new String[]{"<html>", "{\"PSVersion\":\"2.5.0b\"}"}) {
                ServerReplies.answer("/force_update/", 200, body);
                ForceUpdateApi.fetchVersions(app, new ForceUpdateApi.VersionCallback() {
                    @Override
                    public void onVersionsLoaded(long playStoreVersionCode, long huaweiStoreVersionCode) {
                        results.add("versions");
                    }

                    @Override
                    public void onError(String errorMessage) {
                        results.add("error");
                    }
                });
                // The body serves as both the wait's label and the assertion message, so a failure
                // names the reply that caused it. Clearing the list lets the next body's wait
                // start again from zero.
                AppDriver.await(body, () -> results.size() == 1);
                assertEquals(body, List.of("error"), results);
                results.clear();
            }
        } finally {
            ServerReplies.reset();
        }
    }

    @Test
    public void remarketingPingIsAnsweredOnlineAndRefusedOffline() {
        ShopServerProcess.ensureRunning();
        AppDriver.installProviders();
        List<String> results = new ArrayList<>();
        RemarketingTracker.RemarketingListener listener = new RemarketingTracker.RemarketingListener() {
            @Override
            public void onRemarketingSent() {
                results.add("sent");
            }

            @Override
            public void onRemarketingError(int code) {
                results.add("error " + code);
            }
        };
        // The first ping goes out on Robolectric's default connected network, so the server
        // answers it.
        new RemarketingTracker(app, listener).sendRemarketingCode();
        AppDriver.await("remarketing answer", () -> results.size() == 1);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tracker refuses the ping. The result is asserted without any
        // await, so the refusal with code 2 has to arrive synchronously, before any request is
        // made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new RemarketingTracker(app, listener).sendRemarketingCode();
        assertEquals(List.of("sent", "error 2"), results);
    }
}
