/*
 * Runs a typed text command by name, matching it case-insensitively against the LIST, INFO and
 * CRASH enum values. LIST and INFO show an AlertDialog through showDialog, so the Context must be
 * able to host a dialog. CRASH writes to the Crashlytics log.
 */
package rs.netlink.android.misc;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CommandHandler {

    private enum Command {
        LIST,
        INFO,
        CRASH
    }

    public static void execute(Context context, String commandStr) {
        try {
            // toUpperCase lets "list" and "List" both match. A name outside the enum makes valueOf
            // throw IllegalArgumentException, which the catch swallows, so unknown commands do
            // nothing.
            Command command = Command.valueOf(commandStr.toUpperCase());

            if (Command.LIST.equals(command)) {
                showCommandList(context);
            } else if (Command.INFO.equals(command)) {
                showAppInfo(context);
            } else if (Command.CRASH.equals(command)) {
                reportCrash(commandStr);
            }
        } catch (java.lang.IllegalArgumentException e) {
            //ignore
        }
    }

    private static void showCommandList(Context context) {
        StringBuilder sb = new StringBuilder();
        Command[] commands = Command.values();
        for(Command command : commands) {
            // Names come out one per line in declaration order: "LIST\nINFO\nCRASH\n".
            sb.append(command.toString()).append("\n");
        }

        showDialog(context, "Available commands", sb.toString());
    }

    private static void showAppInfo(Context context) {
        showDialog(context, "App info", AppHelper.getDebugInfo(context));
    }

    private static void reportCrash(String command) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Only the raw command text is added to the Crashlytics log; no exception is thrown or
        // recorded.
        crashlytics.log(command);
    }

    private static void showDialog(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.create().show();
    }
}
