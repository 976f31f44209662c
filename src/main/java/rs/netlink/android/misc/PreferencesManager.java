/*
 * Keeps the app's small persistent settings in one private SharedPreferences file. It stores
 * basket, notification and app-start counters, the first-start time, boolean flags, a promo header
 * position, wishlist product ids, and the signed-in user as Gson JSON. Every instance method uses
 * the static preferences and gson set on the first getInstance call, so getInstance must run
 * before any of them. All writers except saveUser use commit, and the three counters clamp
 * negative values to 0.
 */
package rs.netlink.android.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;

import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;

/**
 * Java Singleton pattern for SharedPreferences.
 */
public class PreferencesManager {

    /**
     * These three static fields are filled together on the first getInstance call and then shared
     * by every caller.
     */
    private static PreferencesManager instance;
    private static SharedPreferences preferences;
    private static Gson gson;

    protected PreferencesManager() {

    }

    /**
     * The Context is used only on the first call; later calls ignore it and return the same
     * instance.
     */
    public static PreferencesManager getInstance(Context context) {

        if (instance == null) {
            instance = new PreferencesManager();
            preferences = context.getSharedPreferences("_storage_tehnomanija", Context.MODE_PRIVATE);
            gson = AppHelper.buildGson();
        }

        return instance;
    }

    @SuppressLint("ApplySharedPref")
    public void setNotificationCount(int count) {

        SharedPreferences.Editor editor = preferences.edit();
        // Negative counts are stored as 0, so decrementing from 0 stays at 0.
        editor.putInt("notification_count", count <= 0 ? 0 : count);
        editor.commit();
    }

    public long getAppStartedDate() {

        // Long.MIN_VALUE marks "never stored". The first read stores the current time, and every
        // later read returns that same moment.
        long appStartedDate = preferences.getLong("app_started_dt", Long.MIN_VALUE);
        if (appStartedDate == Long.MIN_VALUE) {
            appStartedDate = System.currentTimeMillis();
            setAppStartedDate(appStartedDate);
        }

        return appStartedDate;
    }

    public int getBasketCount() {
        return preferences.getInt("basket_count", 0);
    }

    public int getNotificationCount() {

        return preferences.getInt("notification_count", 0);
    }

    public int getPromoHeaderPosition() {
        return preferences.getInt("promo_header_current_x_position", 0);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
    public User getUser() {

        // With no stored user, "{}" parses to a User with default fields rather than null.
        return gson.fromJson(preferences.getString("user", "{}"), User.class);
    }

    public HashSet<String> getWishlistProductIds() {

        // Returns a fresh HashSet so callers can change it without touching the set held by the
        // preferences.
        return new HashSet<String>(preferences.getStringSet("wishlist_products", new HashSet<>()));
    }

    public boolean shouldShowPhotoZoomInfo() {
        return preferences.getBoolean("show_photo_zoom_info", true);
    }

    public void clearBasketCount() {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("basket_count", 0);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public int incrementAppStartedCounter() {

        // Reads, increments and writes back, returning the new value: a stored 4 becomes 5 and 5
        // is returned.
        int appStartedCounter = getAppStartedCounter();

        setAppStartedCounter(++appStartedCounter);
        return appStartedCounter;
    }

    @SuppressLint("ApplySharedPref")
    private void setAppStartedCounter(int counter) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("app_started_counter", counter <= 0 ? 0 : counter);
        editor.commit();
    }

    public int getAppStartedCounter() {
        return preferences.getInt("app_started_counter", 0);
    }

    @SuppressLint("ApplySharedPref")
    public void setPromoHeaderPosition(int position) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("promo_header_current_x_position", position);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public boolean getFlag(String key) {

        // Keys never written read as false.
        return preferences.getBoolean(key, false);
    }

    @SuppressLint("ApplySharedPref")
    public void setBasketCount(int count) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("basket_count", count <= 0 ? 0 : count);
        editor.commit();
    }

    public void removeFromWishlist(String productId) {

        // Read, change and write back on a copy; removing an id that is not present writes the set
        // unchanged.
        HashSet<String> wishlistedProducts = getWishlistProductIds();

        wishlistedProducts.remove(productId);

        setWishlistProductIds(wishlistedProducts);
    }

    @SuppressLint("ApplySharedPref")
    public void setPhotoZoomInfoShown(boolean show) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_photo_zoom_info", show);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    private void setAppStartedDate(long dateTimeInMilliseconds) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("app_started_dt", dateTimeInMilliseconds);
        editor.commit();
    }

    public long getAppRatingProposedTime() {
        // Long.MIN_VALUE is returned when no rating proposal time has been stored.
        return preferences.getLong("app_rating_proposed", Long.MIN_VALUE);
    }

    @SuppressLint("ApplySharedPref")
    public void setAppRatingProposedTime(long time) {
        preferences.edit().putLong("app_rating_proposed", time).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void setWishlistProductIds(HashSet<String> ids) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("wishlist_products", ids);
        editor.commit();
    }

    public void setWishlistFromProducts(ArrayList<Product> products) {

        // A null product list leaves the set null, and putStringSet with null removes the wishlist
        // key, so it then reads as empty.
        HashSet<String> wishlistProductIds = null;

        if (products != null) {
            wishlistProductIds = new HashSet<>();
            for (Product product : products) {
                wishlistProductIds.add(product.getId());
            }
        }

        setWishlistProductIds(wishlistProductIds);
    }

    public void addToWishlist(String productId) {
        HashSet<String> wishlist = getWishlistProductIds();
        // Adding an id that is already present leaves the set unchanged, because it is a set.
        wishlist.add(productId);
        setWishlistProductIds(wishlist);
    }

    public void saveUser(User user) {
        // The Crashlytics identity is updated first. The user JSON is then written with apply, so
        // it is saved asynchronously, unlike the commit used by the other writers.
        Logger.setUserForCrashlytics(user);
        preferences.edit().putString("user", gson.toJson(user)).apply();
    }

    @SuppressLint("ApplySharedPref")
    public void setFlag(String key, boolean value) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
