/*
 * Receives geofence transition broadcasts and hands each intent to
 * GeofenceTransitionsJobIntentService, so the work runs in a background job rather than in the
 * receiver.
 */
package rs.netlink.android.notifications.core.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceTransitionsJobIntentService.enqueueGeofenceWork(context, intent);
    }
}
