/*
 * Displays a static server-unavailable screen; SplashActivity opens it when a load fails while a
 * network is available.
 */
package rs.netlink.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ServerIsDownActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server_is_down);
    }
}
