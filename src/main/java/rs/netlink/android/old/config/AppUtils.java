/*
 * Static helpers for finding a proximity notification by id, creating and persisting a device id,
 * computing the great-circle distance between two map points, and checking for Play services.
 */
package rs.netlink.android.old.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;

import java.security.SecureRandom;
import java.util.List;

import rs.netlink.android.entities.ProximityNotification;

public class AppUtils {

    /**
     * Returns the first notification whose id equals id, or null when id is null or nothing
     * matches; data must not be null.
     */
    public static ProximityNotification findProximityNotification(List<ProximityNotification> data, String id) {
        if (id == null) {
            return null;
        }

        for (ProximityNotification notification : data) {
            if (id.equals(notification.getId())) {
                return notification;
            }
        }

        return null;
    }


    public static String getOrCreateDeviceId(Context c) {

        AppPreferences appPreferences = AppPreferences.getInstance(c);
        String id = appPreferences.getDeviceId();
        // Null and empty both count as missing, so a new id is generated once and saved for later
        // calls.
        if (id == null || id.equals("")) {
            id = generateDeviceId(c);
            appPreferences.setDeviceId(id);
        }
        return id;
    }


    @SuppressLint("HardwareIds")
    public static String generateDeviceId(Context c) {
        // Reversing the bits of the millisecond clock puts the fast-changing low bits at the front
        // of the hex text.
        String timestamp = Long.toHexString(Long.reverse(System.currentTimeMillis()));
        String android_id = Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String rand = Long.toHexString(new SecureRandom().nextLong());

        // Example: if each of the three parts is 16 hex characters, the two separators bring the
        // total to 50 characters. That is cut to the first 39 plus ".", so the result never
        // exceeds 40 characters.
        String res = String.format("%s|%s|%s", rand, android_id, timestamp);

        if (res.length() >= 40) {
            res = res.substring(0, 39) + ".";
        }

        return res;
    }

    /**
     * Haversine formula on a sphere of radius 6371 km. Example: two points one degree of latitude
     * apart on the same meridian give 6371 × π/180, about 111.2 km.
     */
    public static double distanceKm(LatLng origin, LatLng destination) {
        double lat1 = origin.latitude;
        double lng1 = origin.longitude;
        double lat2 = destination.latitude;
        double lng2 = destination.longitude;
        int earthRadius = 6371; //Earth's radius in kilometers
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.asin(Math.sqrt(a));
        return earthRadius * c;
    }

    public static boolean isPlayServicesAvailable(Activity activity) {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int result = gApi.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            // Passes the non-zero result code on to gApi.isUserResolvableError before reporting that
            // the services are not available.
            gApi.isUserResolvableError(result);
            return false;
        }
        return true;
    }
}
