/*
 * Turns one ProximityNotification into a GeofencingRequest with a single circular geofence whose
 * request id is the notification id. The geofence fires on entering or dwelling. It expires at the
 * notification's end time, or one day from now when no end is set.
 */
package rs.netlink.android.misc;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import rs.netlink.android.entities.ProximityNotification;

public class GeofencingRequestFactory {

    public static GeofencingRequest buildGeofencingRequest(ProximityNotification notification) {
        // day in milliseconds
        long dayDuration = 24 * 60 * 60 * 1000;

        // With no end date, the expiry is now plus 86,400,000 ms.
        long expiryTime = notification.getEnd() != null ? notification.getEnd().getTime() :
            System.currentTimeMillis() + dayDuration;

        Geofence geofence = new Geofence.Builder()
                .setRequestId(""+notification.getId())
                .setCircularRegion(
                        notification.getLatitude(),
                        notification.getLongitude(),
                        notification.getRadius().floatValue()
                )
                .setExpirationDuration(Math.max(0, expiryTime-System.currentTimeMillis()))
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(1)
                .build();

        Logger.logMessage("making GeofencingRequest "+notification);

        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
    }
}
