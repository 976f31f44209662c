/*
 * Wraps the default SharedPreferences in one shared instance for flags, ids, basket count, splash
 * setting, brands and proximity notifications. getInstance rebinds that instance to the given
 * context's preferences on each call. It has to run before any other method, including the static
 * ones, which otherwise find prefs null. Each write takes a fresh editor and commits
 * synchronously. Brands and proximity notifications are stored as string sets, the latter as one
 * JSON string per notification, and each change rewrites the whole set.
 */
package rs.netlink.android.old.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import rs.netlink.android.entities.ProximityNotification;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.adapters.items.BrandEntry;

/**
 * Saves the App Preferences
 */

public class AppPreferences {
    private SharedPreferences prefs;
    /**
     * Replaced by a new editor on every write and used only between edit() and commit() inside one
     * method.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * Created eagerly with no preferences; prefs and context are filled in by getInstance.
     */
    private static AppPreferences instance = new AppPreferences();


    /**
     * Get an Instance from the AppPreferences
     */
    public static AppPreferences getInstance(Context c) {
        // Reassigned on every call, so the context passed last decides which preferences are read.
        instance.prefs = PreferenceManager.getDefaultSharedPreferences(c);
        instance.context = c;
        return instance;
    }

    /**
     * Set if Notification is enabled
     */
    public static void setNotificationEnabled(boolean flag) {
        // Stores 1 or 0 as an int, which isNotificationEnabled compares against 1.
        instance.editor = instance.prefs.edit();
        instance.editor.putInt("notification", (flag) ? (1) : (0));
        instance.editor.commit();
    }

    /**
     * Is Notification Enabled
     */
    public static boolean isNotificationEnabled() {
        // Defaults to 1, so notifications count as enabled until setNotificationEnabled(false) has
        // been stored.
        return (instance.prefs.getInt("notification", 1) == 1);
    }

    /**
     * Stores the brand entries as "brand/image" strings
     */
    public void setBrands(ArrayList<BrandEntry> brands) {
        // Stored as a set, so duplicate brand/image pairs collapse and order is not kept.
        Set<String> brand = new HashSet<>();
        // A null brand or image becomes the text "null" in the stored string; for example, brand
        // "X" with no image is saved as "X/null" and reads back with the image as the string
        // "null".
        for (int i = 0; i < brands.size(); i++) {
            brand.add(brands.get(i).getBrand() + "/" + brands.get(i).getImage());
        }
        instance.editor = instance.prefs.edit();
        instance.editor.putStringSet("brand", brand);
        instance.editor.commit();
    }

    /**
     * Get the brand entries
     */
    public ArrayList<BrandEntry> getBrands() {
        // Null when nothing was stored, which yields an empty list.
        Set<String> brand = instance.prefs.getStringSet("brand", null);
        ArrayList<BrandEntry> brands = new ArrayList<>();
        if (brand != null) {
            ArrayList<String> tmpBrand = new ArrayList<>(brand);
            for (int i = 0; i < tmpBrand.size(); i++) {
                String[] string = tmpBrand.get(i).split("/");
                // Split on "/": a brand or image containing "/" is cut apart, and a missing part
                // becomes null.
                brands.add(new BrandEntry(((string.length > 0) ? string[0] : null), ((string.length > 1) ? (string[1]) : null)));
            }
            return brands;
        }
        return brands;
    }


    /**
     * Set GCM Sent
     */
    public void setGcmSent(boolean flag) {
        instance.editor = instance.prefs.edit();
        instance.editor.putBoolean("isGcmSent", flag);
        instance.editor.commit();
    }

    /**
     * set DEVICE Id
     */
    public void setDeviceId(String id) {
        instance.editor = instance.prefs.edit();
        instance.editor.putString("deviceId", id);
        instance.editor.commit();
    }

    /**
     * get DEVICE ID
     */
    public String getDeviceId() {
        // Null when no id has been stored; AppUtils.getOrCreateDeviceId treats both null and empty
        // as missing.
        return instance.prefs.getString("deviceId", null);
    }

    /**
     * Basket Count
     * Set basket count shared preference
     */
    public void setBasketCount(int count) {
        instance.editor = instance.prefs.edit();
        instance.editor.putInt("basket_count", count);
        instance.editor.commit();
    }


    /**
     * Sets the Splash Screen Animation
     */
    public void setSplashAnimation(int anim) {
        instance.editor = instance.prefs.edit();
        instance.editor.putInt("splash_screen_animation_key", anim);
        instance.editor.commit();
    }


    /**
     * Gets the Splash Screen Animation
     */
    public int getSplashAnimation() {
        // Defaults to 1 when no animation value has been stored.
        return instance.prefs.getInt("splash_screen_animation_key", 1);
    }

    /**
     * Get Order Success Response
     */
    public String getOrderSuccessResponse() {
        // Defaults to an empty string, not null, before any response is saved.
        return instance.prefs.getString("order_success_response_key", "");
    }

    /**
     * Sets the Order Success Response
     *
     * @param res String
     */
    public void setOrderSuccessResponse(String res) {
        instance.editor = instance.prefs.edit();
        instance.editor.putString("order_success_response_key", res);
        instance.editor.commit();
    }


    /**
     * get Web Credit Url
     */
    public String getWebCreditUrl() {
        instance.prefs.getString("web_credit", null);
        return "https://www.shop.example/index.php?mod=raiffeisen_ecash&op=pay_mobile";
    }


    /**
     * get Payment Cards Url
     */
    public String getPaymentUrl() {
        instance.prefs.getString("payment_cards", null);
        return "https://www.shop.example/index.php?mod=cc_wspay&op=pay_mobile";
    }


    /**
     * get Product images Url (small and large)
     */
    public String getProductImagesUrl() {
        instance.prefs.getString("images_normal_url", null);
        return "https://static.shop.example/UserFiles/products";
    }

    public String getApiUrl() {
        instance.prefs.getString("api_url", null);
        return "https://www.shop.example/rest/public";
    }

    public List<ProximityNotification> getProximityNotifications() {
        List<ProximityNotification> res = new ArrayList<>();
        // Defaults to an empty set, so with nothing stored the loop does not run and an empty list
        // comes back.
        Set<String> proximityStrings = instance.prefs.getStringSet("proximity", new HashSet<String>());
        Gson serializer = new GsonBuilder().create();

        // Set iteration has no guaranteed order, so the returned list need not match the order in
        // which notifications were saved.
        for (String proximityString : proximityStrings) {
            try {
                ProximityNotification prx = serializer.fromJson(proximityString, ProximityNotification.class);
                res.add(prx);
            } catch (JsonSyntaxException e) {
                Logger.logError("could not parse from proximity shared preferences " + proximityString);
            }
        }

        return res;
    }

    public void setProximityNotifications(List<ProximityNotification> data) {
        Gson serializer = new GsonBuilder().create();
        Set<String> proximityStrings = new HashSet<>();

        // Two notifications that serialise to the same JSON collapse into one entry in the set.
        for (ProximityNotification notification : data) {
            proximityStrings.add(serializer.toJson(notification));
            Logger.logMessage("Serialised: " + serializer.toJson(notification));
        }

        instance.editor = instance.prefs.edit();
        instance.editor.putStringSet("proximity", proximityStrings);
        instance.editor.commit();
    }


    /**
     * Loads all notifications, removes the first one with a matching id, and saves the whole set
     * again, even when no id matched. Entries that failed to parse are not in the loaded list, so
     * this save leaves them out of storage. Returns whether an entry was removed. id must not be
     * null, since id.equals is called on it.
     */
    public boolean deleteProximityNotification(String id) {
        List<ProximityNotification> data = getProximityNotifications();
        boolean res = false;

        Logger.logMessage("deleteProximityNotification size before " + data.size());

        for (Iterator<ProximityNotification> iterator = data.iterator(); iterator.hasNext(); ) {
            ProximityNotification prox = iterator.next();
            if (id.equals(prox.getId())) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
                res = true;
                break;
            }
        }

        setProximityNotifications(data);

        Logger.logMessage("deleteProximityNotification size after " + data.size());

        return res;
    }


    /**
     * Uses the same load, change and save cycle as deleteProximityNotification, replacing the
     * first entry whose id equals ntf's id; ntf and its id must be non-null. When no entry
     * matches, nothing is added and the method returns false.
     */
    public boolean updateProximityNotification(ProximityNotification ntf) {
        List<ProximityNotification> data = getProximityNotifications();
        boolean res = false;

        ListIterator<ProximityNotification> iterator = data.listIterator();
        while (iterator.hasNext()) {
            ProximityNotification prox = iterator.next();
            if (ntf.getId().equals(prox.getId())) {
                // Replace the current element in the list.
                iterator.set(ntf);
                res = true;
                break;
            }
        }

        setProximityNotifications(data);

        Logger.logMessage("updateProximityNotification modified " + ntf.getId() + " - " + res);

        return res;
    }
}
