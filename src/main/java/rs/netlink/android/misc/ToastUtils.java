package rs.netlink.android.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: the work is posted to the main looper, so request callbacks that
 * run on an OkHttp thread can call these directly. Only one toast is shown at a time; a new one
 * cancels the one on screen instead of queueing behind it. A null context or message is ignored.
 */
public class ToastUtils {

    /**
     * Toast.LENGTH_SHORT and Toast.LENGTH_LONG last about this long on screen.
     */
    private static final long SHORT_DURATION_MS = 2000L;
    private static final long LONG_DURATION_MS = 3500L;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The toast on screen, or the last one shown. Only touched on the main thread.
     */
    private static Toast currentToast;

    public static void showToast(final String message, Context context) {
        show(message, context, Toast.LENGTH_LONG, 0L, 1);
    }

    /**
     * Shows the message and takes it down after the given time, even when that is shorter than a
     * normal toast.
     */
    public static void showTimedToast(final String message, long durationMillis, Context context) {
        show(message, context, Toast.LENGTH_LONG, durationMillis, 1);
    }

    /**
     * Shows the message with the given Toast duration and then once more, so a long text stays on
     * screen twice as long as a single toast allows.
     */
    public static void showRepeatedToast(final String message, Context context, int duration) {
        show(message, context, duration, 0L, 2);
    }

    private static void show(final String message, Context context, final int duration,
                             final long hideAfterMillis, final int times) {
        if (context == null || message == null) {
            return;
        }
        // The application context keeps a finished activity from being held by the toast.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;

        runOnMain(new Runnable() {
            @Override
            public void run() {
                showNow(appContext, message, duration, hideAfterMillis, times);
            }
        });
    }

    private static void showNow(final Context context, final String message, final int duration,
                                long hideAfterMillis, final int times) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        final Toast toast = Toast.makeText(context, message, duration);
        currentToast = toast;
        toast.show();

        if (hideAfterMillis > 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, hideAfterMillis);
        }

        if (times > 1) {
            long shownFor = duration == Toast.LENGTH_LONG ? LONG_DURATION_MS : SHORT_DURATION_MS;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A toast shown in the meantime wins; the repeat is dropped.
                    if (currentToast == toast) {
                        showNow(context, message, duration, 0L, times - 1);
                    }
                }
            }, shownFor);
        }
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
