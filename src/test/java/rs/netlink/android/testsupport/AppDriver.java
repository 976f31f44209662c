package rs.netlink.android.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.account.Login;
import rs.netlink.android.old.config.AppUtils;

/**
 * Drives the app under Robolectric against the shop server stand-in: runs the main looper while
 * OkHttp and loopj threads answer, makes windows visible (Lottie and image views wait for that),
 * and follows the activities the app starts.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after the timeout. */
    public static void await(String what, BooleanSupplier condition) {
        forgetEarlierTestsFrames();
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idleFor(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        idleFor(0);
    }

    /**
     * Runs the main looper for the given time. A window an earlier test left can still be drawn
     * when a late answer of that test touches its views; its native canvas is gone by then, and
     * that draw, which is no part of this test, is passed over.
     */
    private static void idleFor(long millis) {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } catch (NullPointerException e) {
            if (e.getMessage() == null || !e.getMessage().contains("Could not find object with nativeId")) throw e;
        }
    }

    /** Starts an activity and returns its controller. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ShopServerProcess.ensureRunning();
        forgetEarlierTestsFrames();
        installProviders();
        // Frames follow the clock, so the app's endless animations (the blinking countdown icon)
        // cannot keep one idle() busy forever.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The next activity the app asked to start, built like start(). */
    public static ActivityController<? extends Activity> follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Android creates the manifest's content providers (Firebase's FirebaseInitProvider among them)
     * before any activity; Robolectric leaves that to the test.
     */
    public static void installProviders() {
        Application app = RuntimeEnvironment.getApplication();
        if (providersInstalled == app) return;
        providersInstalled = app;
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (ProviderInfo provider : info.providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.setupContentProvider(type, provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Application providersInstalled;

    /** Robolectric leaves a window invisible after setup; views such as Lottie's wait for it. */
    public static void makeVisible(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Object root = activity.getWindow().getDecorView().getClass().getMethod("getViewRootImpl").invoke(activity.getWindow().getDecorView());
            if (root == null) return;
            Method visibility = root.getClass().getDeclaredMethod("handleAppVisibility", boolean.class);
            visibility.setAccessible(true);
            visibility.invoke(root, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The texts of the shown views below the given one, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Logs a customer of the stand-in in through the app's Login, which stores the user; returns the stored user. */
    public static User logIn(String email, String password) {
        ShopServerProcess.ensureRunning();
        installProviders();
        Application app = RuntimeEnvironment.getApplication();
        User entered = new User();
        entered.setEmail(email);
        entered.setPassword(password);
        entered.setDeviceId(AppUtils.getOrCreateDeviceId(app));
        boolean[] done = new boolean[1];
        new Login(app, new Login.LoginListener() {
            @Override
            public void onLoginSucceeded(User user, boolean isChangePassword, String mail) {
                done[0] = true;
            }

            @Override
            public void onLoginFailed(int code) {
                throw new AssertionError("login refused: " + code);
            }
        }).login(entered);
        await("login", () -> done[0]);
        return PreferencesManager.getInstance(app).getUser();
    }

    /**
     * Material's SnackbarManager is a process-wide singleton: a snackbar an earlier test left on
     * screen would stay "current" and hold back every later one.
     */
    public static void forgetSnackbars() {
        try {
            Class<?> type = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            Method getInstance = type.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object manager = getInstance.invoke(null);
            for (String name : new String[]{"currentSnackbar", "nextSnackbar"}) {
                java.lang.reflect.Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                f.set(manager, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** True once home has placed its promo lists (PromoFragments in home's own fragment manager). */
    public static boolean homePromosPlaced(androidx.fragment.app.FragmentActivity main) {
        androidx.fragment.app.Fragment home = main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
        if (home == null || home.getView() == null || !home.isAdded()) return false;
        for (androidx.fragment.app.Fragment f : home.getChildFragmentManager().getFragments())
            if (f.getTag() != null && f.getTag().startsWith("listed_promo") && f.getView() != null) return true;
        return false;
    }

    private static Application framesOf;

    /**
     * The Choreographer outlives a test: frame callbacks that an earlier test's windows left
     * would draw views whose native canvases Robolectric has already released.
     */
    public static void forgetEarlierTestsFrames() {
        Application app = RuntimeEnvironment.getApplication();
        if (framesOf == app) return;
        framesOf = app;
        dropFrames();
    }

    /**
     * Drops every frame callback waiting in the main thread's Choreographer, and the animators
     * (the app's endless ones among them) that would keep asking for frames for an earlier test's views.
     */
    public static void dropFrames() {
        try {
            Object animations = android.animation.AnimationHandler.getInstance();
            java.lang.reflect.Field callbacks = animations.getClass().getDeclaredField("mAnimationCallbacks");
            callbacks.setAccessible(true);
            ((java.util.List<?>) callbacks.get(animations)).clear();
            Object choreographer = android.view.Choreographer.getInstance();
            java.lang.reflect.Field queues = choreographer.getClass().getDeclaredField("mCallbackQueues");
            queues.setAccessible(true);
            for (Object queue : (Object[]) queues.get(choreographer)) {
                java.lang.reflect.Field head = queue.getClass().getDeclaredField("mHead");
                head.setAccessible(true);
                head.set(queue, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
