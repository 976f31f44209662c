/*
 * Writes app log lines to Logcat at debug level and to the Crashlytics log, tagging each with the
 * calling class, method and line number. Every public log method goes through logInternal, which
 * reads the caller's frame at a fixed stack depth. setUserForCrashlytics separately attaches the
 * user's identity fields to crash reports.
 */
package rs.netlink.android.misc;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import rs.netlink.android.entities.User;

public class Logger {

    /**
     * Error lines get " err " between the prefix and the class name; other lines get a single
     * space.
     */
    private static final String errorMarker = " ".concat("err").concat(" ");

    private static void logInternal(String message, boolean isError) {
        // stack frame of the code that called the public logging method
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        // The fixed index assumes exactly one public Logger method sits between the caller and
        // logInternal. A new wrapper calling logError would tag its own frame instead of its
        // caller's.
        String errorIndicator = isError ? errorMarker : " ";

        StringBuilder builder = new StringBuilder("THMN")
                .append(errorIndicator)
                .append(element.getClassName())
                .append(" ").append(element.getMethodName())
                .append(" ").append(Integer.toString(element.getLineNumber()));

        Log.d(builder.toString(), message);

        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void logError(String message) {
        logInternal(message, true);
    }

    public static void logMessage(String message) {
        logInternal(message, false);
    }

    public static void logTimestamp() {
        logInternal(Long.toString(System.currentTimeMillis()), false);
    }

    public static void logException(Exception ex) {
        // String.valueOf logs "null" for an exception without a message instead of throwing.
        logInternal(String.valueOf(ex.getMessage()), true);
    }

    public static void logMessageWithException(String message, Exception ex) {
        StringBuilder builder = new StringBuilder(message).append(" ").append(ex.getMessage());

        logInternal(builder.toString(), true);
    }

    public static void setUserForCrashlytics(User user){
        // A null user leaves the Crashlytics identity untouched.
        if(user != null) {
            FirebaseCrashlytics.getInstance().setUserId(user.getCustomerId());
            FirebaseCrashlytics.getInstance().setCustomKey("user email", user.getEmail());
            // The name key combines first name, last name and phone in the form "%s %s (%s)".
            FirebaseCrashlytics.getInstance().setCustomKey("user name", String.format("%s %s (%s)",
                    user.getFirstName(),
                    user.getLastName(),
                    user.getPhone()));
        }
    }
}
