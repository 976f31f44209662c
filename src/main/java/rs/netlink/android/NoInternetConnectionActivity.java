/*
 * Shows a no-connection screen and closes itself once the system reports a usable default network.
 * onCreate fetches the ConnectivityManager into the field before registering the callback, because
 * the registration reads that field.
 */
package rs.netlink.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NoInternetConnectionActivity extends AppCompatActivity {
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    @SuppressLint("NewApi")
    private void registerNetworkCallback() {
        connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Finishing returns to the activity below it in the back stack. If a default
                // network is already up when the callback is registered, onAvailable fires almost
                // at once, so the screen may close right away.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_internet_connection);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        registerNetworkCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
