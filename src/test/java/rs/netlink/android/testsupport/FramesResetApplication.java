package rs.netlink.android.testsupport;

import rs.netlink.android.TehnomanijaApplication;

/**
 * The app's own Application, named in robolectric.properties for every test: before the app's
 * onCreate it drops the frame callbacks an earlier test's windows left in the Choreographer (which
 * outlives a test under Robolectric), so they cannot draw on released native canvases.
 */
public class FramesResetApplication extends TehnomanijaApplication {

    @Override
    public void onCreate() {
        AppDriver.dropFrames();
        super.onCreate();
    }
}
