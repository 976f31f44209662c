package rs.netlink.android.misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.HttpUrl;
import rs.netlink.android.R;
import rs.netlink.android.entities.User;
import rs.netlink.android.old.adapters.items.MarketItem;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.config.AppUtils;

/**
 * Static helpers shared by the screens and the request classes: the REST url builders, the
 * configured Gson, the network check, price and date texts, form validators, the cart and
 * notification counters, the progress overlay and the order status icons.
 */
public class AppHelper {

    /**
     * The REST root, https://www.shop.example/rest/public, the same root that
     * AppPreferences.getApiUrl() returns for the loopj requests. It is kept here as constants
     * because the url builders are called without a Context.
     */
    private static final String API_SCHEME = "https";
    private static final String API_HOST = "www.shop.example";
    private static final String API_BASE_PATH = "rest/public";

    /**
     * The loan panel divides the displayed price into this many equal monthly instalments.
     */
    private static final int LOAN_INSTALMENTS = 36;

    /**
     * Counters above this value show as "99+".
     */
    private static final int MAX_COUNT_SHOWN = 99;

    private static final String PREF_BASKET_COUNT = "basket_count";
    private static final String PREF_NOTIFICATION_COUNT = "notification_count";

    /**
     * Kept so that SharedPreferences, which holds its listeners weakly, does not drop them. Each
     * bind replaces and unregisters the previous one.
     */
    private static CounterListener cartCounterListener;
    private static CounterListener notificationCounterListener;

    // ---------------------------------------------------------------------------------------
    // REST urls
    // ---------------------------------------------------------------------------------------

    /**
     * A new builder already holding scheme, host and base path of the REST API. Callers append
     * their path segments and query parameters.
     */
    public static HttpUrl.Builder apiUrlBuilder() {
        return new HttpUrl.Builder()
                .scheme(API_SCHEME)
                .host(API_HOST)
                .addPathSegments(API_BASE_PATH);
    }

    /**
     * The REST root plus one path segment, for example "feedback" gives
     * https://www.shop.example/rest/public/feedback. The segment is encoded, so a slash in it does
     * not split the path.
     */
    public static HttpUrl buildApiUrl(String segment) {
        return apiUrlBuilder().addPathSegment(segment).build();
    }

    /**
     * The REST root plus each element as its own path segment, in order.
     */
    public static HttpUrl buildApiUrlSegments(String[] segments) {
        HttpUrl.Builder builder = apiUrlBuilder();
        for (String segment : segments) {
            builder.addPathSegment(segment);
        }
        return builder.build();
    }

    // ---------------------------------------------------------------------------------------
    // Gson
    // ---------------------------------------------------------------------------------------

    /**
     * The Gson every entity of the app is read with. The adapters are registered for the boxed and
     * the primitive types, because a registration for Boolean.class alone never reaches boolean
     * fields (the server sends flags such as stock as 0/1 or "0"/"1"). No naming policy is set, so
     * unannotated fields keep their own names as keys (responseData, total_stock).
     */
    public static Gson buildGson() {
        BooleanTypeAdapter booleanAdapter = new BooleanTypeAdapter();
        DoubleTypeAdapter doubleAdapter = new DoubleTypeAdapter();
        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanAdapter)
                .registerTypeAdapter(boolean.class, booleanAdapter)
                .registerTypeAdapter(Double.class, doubleAdapter)
                .registerTypeAdapter(double.class, doubleAdapter)
                .create();
    }

    // ---------------------------------------------------------------------------------------
    // Device and system
    // ---------------------------------------------------------------------------------------

    /**
     * True when the system reports an active network that is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Reads a version tag with three digits for each of its first three parts: "2.4.47" gives
     * 2004047, so with parts below 1000 a later version gives a larger number. A non-digit part
     * makes parseLong throw NumberFormatException.
     */
    public static long versionTagToLong(String versionTag) {
        String[] parts = versionTag.split("\\.");
        long version = 0;
        for (int i = 0; i < 3; i++) {
            version = version * 1000 + (i < parts.length ? Long.parseLong(parts[i]) : 0);
        }
        return version;
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A view id that clashes with no id from R and no other generated id.
     */
    public static int newViewId() {
        return View.generateViewId();
    }

    /**
     * Colours the status bar with the app's dark primary colour.
     */
    public static void applyStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }

    /**
     * The content view of the activity (android.R.id.content), used as a Snackbar anchor.
     */
    public static View getContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * The content view of the activity behind the context. A context that is no activity (or wraps
     * none) gives null.
     */
    public static View getRootView(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return null;
        }
        return getContentView(activity);
    }

    /**
     * Opens the app's store page: the market: scheme first, and the web page when no store app
     * handles it.
     */
    public static void openPlayStore(Context context) {
        String packageName = context.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Text of the hidden INFO command: app version, system, device, device id, account and
     * counters. The login token itself is not shown.
     */
    public static String getDebugInfo(Context context) {
        StringBuilder sb = new StringBuilder();

        sb.append("Package: ").append(context.getPackageName()).append("\n");
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("Version: ").append(packageInfo.versionName)
                    .append(" (").append(PackageInfoCompat.getLongVersionCode(packageInfo)).append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            sb.append("Version: unknown\n");
        }
        sb.append("Android: ").append(Build.VERSION.RELEASE)
                .append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        sb.append("Device id: ").append(AppUtils.getOrCreateDeviceId(context)).append("\n");
        sb.append("Network: ").append(isNetworkAvailable(context) ? "yes" : "no").append("\n");

        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        User user = preferencesManager.getUser();
        boolean loggedIn = User.userHasToken(context);
        sb.append("Logged in: ").append(loggedIn ? "yes" : "no").append("\n");
        if (loggedIn && user != null) {
            sb.append("Customer id: ").append(user.getCustomerId()).append("\n");
        }
        AppPreferences.getInstance(context);
        sb.append("Notifications enabled: ").append(AppPreferences.isNotificationEnabled() ? "yes" : "no").append("\n");
        sb.append("Unread notifications: ").append(preferencesManager.getNotificationCount()).append("\n");
        sb.append("Basket count: ").append(preferencesManager.getBasketCount()).append("\n");
        sb.append("App starts: ").append(preferencesManager.getAppStartedCounter());

        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Progress overlay
    // ---------------------------------------------------------------------------------------

    /**
     * Adds an indeterminate ProgressBar centred over the activity content and returns it. It
     * starts hidden; callers show and hide it. Each call adds a new one.
     */
    public static ProgressBar addProgressOverlay(Activity activity) {
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        View content = getContentView(activity);
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).addView(progressBar, layoutParams);
        } else {
            activity.addContentView(progressBar, layoutParams);
        }
        // Drawn above the screen's own views, which may carry elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setElevation(dpToPx(16, activity));
        }
        progressBar.bringToFront();
        return progressBar;
    }

    /**
     * Same as addProgressOverlay.
     */
    public static ProgressBar createProgressBar(Activity activity) {
        return addProgressOverlay(activity);
    }

    /**
     * Same as addProgressOverlay.
     */
    public static ProgressBar createBadgeStyle(Activity activity) {
        return addProgressOverlay(activity);
    }

    // ---------------------------------------------------------------------------------------
    // Prices and dates
    // ---------------------------------------------------------------------------------------

    /**
     * 12345 and "RSD" give "12.345,00 RSD": dots between thousands, a decimal comma and two
     * decimals. The screens parse this shape back (they strip "RSD", ",00" and the dots).
     */
    public static String formatPrice(int amount, String currency) {
        return formatAmount(amount, currency);
    }

    public static String formatWholePrice(int amount, String currency) {
        return formatAmount(amount, currency);
    }

    public static String formatIntWithSuffix(int amount, String suffix) {
        return formatAmount(amount, suffix);
    }

    /**
     * 1234.5 and "RSD" give "1.234,50 RSD".
     */
    public static String formatDoubleWithSuffix(double amount, String suffix) {
        return formatAmount(amount, suffix);
    }

    /**
     * The monthly web-credit instalment for a price as the screens display it: the price divided
     * into LOAN_INSTALMENTS equal instalments, rounded up to a whole dinar, in the price format.
     * A text that holds no price gives "".
     */
    public static String getLoanRate(String formattedPrice) {
        double price = parseDisplayedPrice(formattedPrice);
        if (price <= 0) {
            return "";
        }
        double instalment = Math.ceil(price / LOAN_INSTALMENTS);
        return formatAmount(instalment, "RSD");
    }

    /**
     * Same as getLoanRate: the monthly instalment text for a displayed total.
     */
    public static String formatPriceRsd(String formattedPrice) {
        return getLoanRate(formattedPrice);
    }

    /**
     * "2024-03-05" gives "05.03.2024.". Text in any other shape is returned as it is.
     */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            in.setLenient(false);
            Date parsed = in.parse(date.trim());
            return new SimpleDateFormat("dd.MM.yyyy.", Locale.US).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * "14:30:15" gives "14:30": the seconds are dropped. Text in any other shape is returned as it
     * is.
     */
    public static String trimTime(String time) {
        if (time == null) {
            return "";
        }
        String[] parts = time.trim().split(":");
        if (parts.length >= 2) {
            return parts[0] + ":" + parts[1];
        }
        return time;
    }

    // ---------------------------------------------------------------------------------------
    // Validators: "" for valid input, otherwise the message to show at the field.
    // ---------------------------------------------------------------------------------------

    public static String validateEmail(Context context, String email) {
        String value = email == null ? "" : email.trim();
        if (value.isEmpty()) {
            return context.getString(R.string.authorization_required_field);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            return context.getString(R.string.authorization_email_error);
        }
        return "";
    }

    /**
     * Mobile number, required. Serbian mobile numbers start with 06 and have 9 or 10 digits;
     * +381 or 00381 may stand for the leading 0. Spaces, dashes, slashes, dots and brackets are
     * ignored.
     */
    public static String validatePhone(String phone, Context context) {
        String value = normalizePhone(phone);
        if (value.isEmpty()) {
            return context.getString(R.string.authorization_required_field);
        }
        if (!value.matches("06\\d{7,8}")) {
            return context.getString(R.string.authorization_phone_error);
        }
        return "";
    }

    /**
     * Landline number, optional: empty is valid. Otherwise a number starting with 0 (or +381 /
     * 00381) with 8 to 11 digits in all.
     */
    public static String validateLandline(String phone, Context context) {
        String value = normalizePhone(phone);
        if (value.isEmpty()) {
            return "";
        }
        if (!value.matches("0[1-9]\\d{6,9}")) {
            return context.getString(R.string.authorization_landline_error);
        }
        return "";
    }

    // ---------------------------------------------------------------------------------------
    // Counters and badges
    // ---------------------------------------------------------------------------------------

    /**
     * Shows the count in the view, or hides the view for counts below 1. A null view is ignored.
     */
    public static void setCountView(Context context, TextView countView, int count) {
        if (countView == null) {
            return;
        }
        if (count < 1) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setText(count > MAX_COUNT_SHOWN ? MAX_COUNT_SHOWN + "+" : String.valueOf(count));
            countView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the basket count into the badge of the toolbar cart item (R.id.cart_badge inside the
     * action view of action_main_menu_show_cart) and into the given counter view. The menu and the
     * counter view may be null; a menu that is not inflated yet is skipped. The action view also
     * gets its tap bound to the activity's onOptionsItemSelected, because a menu item with an
     * action view does not report taps by itself.
     */
    public static void updateCartBadgeView(Activity activity, Menu menu, TextView countView, int count) {
        if (menu != null) {
            MenuItem cartItem = menu.findItem(R.id.action_main_menu_show_cart);
            if (cartItem != null && cartItem.getActionView() != null) {
                bindCartItemClick(activity, cartItem);
                TextView badge = cartItem.getActionView().findViewById(R.id.cart_badge);
                setCountView(activity, badge, count);
            }
        }
        setCountView(activity, countView, count);
    }

    /**
     * Same as updateCartBadgeView without a counter view.
     */
    public static void updateMenuBadge(Activity activity, Menu menu, int count) {
        updateCartBadgeView(activity, menu, null, count);
    }

    /**
     * Makes the cart item's action view act like the menu item (a tap goes to the activity's
     * onOptionsItemSelected) and keeps its badge and the counter view in step with the stored
     * basket count.
     */
    public static void bindCartCounterView(Activity activity, Menu menu, TextView countView) {
        if (menu != null) {
            MenuItem cartItem = menu.findItem(R.id.action_main_menu_show_cart);
            if (cartItem != null && cartItem.getActionView() != null) {
                bindCartItemClick(activity, cartItem);
            }
        }

        SharedPreferences preferences = PreferencesManager.getInstance(activity).getPreferences();
        if (cartCounterListener != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(cartCounterListener);
        }
        cartCounterListener = new CounterListener(PREF_BASKET_COUNT, activity, menu, countView);
        preferences.registerOnSharedPreferenceChangeListener(cartCounterListener);
    }

    /**
     * Keeps the counter view in step with the stored unread-notification count.
     */
    public static void bindNotificationCounter(Activity activity, TextView countView) {
        SharedPreferences preferences = PreferencesManager.getInstance(activity).getPreferences();
        if (notificationCounterListener != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(notificationCounterListener);
        }
        notificationCounterListener = new CounterListener(PREF_NOTIFICATION_COUNT, activity, null, countView);
        preferences.registerOnSharedPreferenceChangeListener(notificationCounterListener);
    }

    /**
     * Registers and returns a listener that refreshes the menu's cart badge whenever the stored
     * basket count changes. The caller keeps it and unregisters it.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener createMenuListener(final Activity activity, final Menu menu) {
        final PreferencesManager preferencesManager = PreferencesManager.getInstance(activity);
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (PREF_BASKET_COUNT.equals(key)) {
                    updateMenuBadge(activity, menu, preferencesManager.getBasketCount());
                }
            }
        };
        preferencesManager.getPreferences().registerOnSharedPreferenceChangeListener(listener);
        return listener;
    }

    // ---------------------------------------------------------------------------------------
    // Lists and status icons
    // ---------------------------------------------------------------------------------------

    /**
     * Keeps the shops that have a non-blank address, in their order. A null array gives an empty
     * list.
     */
    public static ArrayList<MarketItem> filterItemsWithAddress(MarketItem[] items) {
        ArrayList<MarketItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (MarketItem item : items) {
            if (item != null && item.getAddress() != null && item.getAddress().trim().length() > 0) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Index 0 is the status icon drawable and index 1 the colour background drawable for an
     * upper-cased order status. Cancelled, completed (delivered or picked up) and shipped statuses
     * are told apart by their words; any other status counts as being processed.
     */
    public static ArrayList<Integer> getOrderStatusIcons(String status) {
        String value = status == null ? "" : status.toUpperCase(Locale.ROOT);
        ArrayList<Integer> icons = new ArrayList<>();
        if (value.contains("OTKAZ") || value.contains("STORN") || value.contains("ODBIJ")) {
            icons.add(R.drawable.ic_order_status_cancelled);
            icons.add(R.drawable.background_order_status_cancelled);
        } else if (value.contains("ISPORUČEN") || value.contains("ISPORUCEN")
                || value.contains("PREUZET") || value.contains("ZAVRŠEN") || value.contains("ZAVRSEN")) {
            icons.add(R.drawable.ic_order_status_completed);
            icons.add(R.drawable.background_order_status_completed);
        } else if (value.contains("POSLAT") || value.contains("KURIR") || value.contains("ISPORUK")
                || value.contains("TRANSPORT") || value.contains("SPREM")) {
            icons.add(R.drawable.ic_order_status_shipped);
            icons.add(R.drawable.background_order_status_shipped);
        } else {
            icons.add(R.drawable.ic_order_status_processing);
            icons.add(R.drawable.background_order_status_processing);
        }
        return icons;
    }

    // ---------------------------------------------------------------------------------------
    // Internals
    // ---------------------------------------------------------------------------------------

    private static String formatAmount(double amount, String suffix) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        DecimalFormat format = new DecimalFormat("#,##0.00", symbols);
        String text = format.format(amount);
        if (suffix == null || suffix.isEmpty()) {
            return text;
        }
        return text + " " + suffix;
    }

    /**
     * Reads a price as the screens display it ("12.345,00 RSD", "12.345 RSD", "12345"): the
     * currency and spaces are dropped, dots are thousands separators and a comma is the decimal
     * separator. Anything else gives 0.
     */
    private static double parseDisplayedPrice(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String value = text.replace("RSD", "").replaceAll("\\s", "").replace(".", "").replace(',', '.');
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String normalizePhone(String phone) {
        if (phone == null) {
            return "";
        }
        String value = phone.replaceAll("[\\s\\-/.()]", "");
        if (value.startsWith("+381")) {
            value = "0" + value.substring(4);
        } else if (value.startsWith("00381")) {
            value = "0" + value.substring(5);
        }
        return value;
    }

    private static void bindCartItemClick(final Activity activity, final MenuItem cartItem) {
        cartItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onOptionsItemSelected(cartItem);
            }
        });
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Refreshes a counter when its preference changes. It holds the activity and views weakly, so
     * a kept listener does not keep a finished activity alive; once the activity is gone it
     * unregisters itself.
     */
    private static class CounterListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        private final String key;
        private final WeakReference<Activity> activityRef;
        private final WeakReference<Menu> menuRef;
        private final WeakReference<TextView> countViewRef;

        CounterListener(String key, Activity activity, Menu menu, TextView countView) {
            this.key = key;
            this.activityRef = new WeakReference<>(activity);
            this.menuRef = new WeakReference<>(menu);
            this.countViewRef = new WeakReference<>(countView);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changedKey) {
            if (!key.equals(changedKey)) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                return;
            }
            int count = sharedPreferences.getInt(key, 0);
            if (PREF_BASKET_COUNT.equals(key)) {
                updateCartBadgeView(activity, menuRef.get(), countViewRef.get(), count);
            } else {
                setCountView(activity, countViewRef.get(), count);
            }
        }
    }
}
