/*
 * Shows a notifications switch kept in step with AppPreferences. onCreate loads the stored flag
 * into the switch before attaching the click listener. A tap anywhere on the surrounding frame
 * flips the switch and writes its new state back. The toolbar offers up navigation and a cart
 * action that starts MainActivity asking it to show the cart.
 */
package rs.netlink.android.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.old.config.AppPreferences;

public class ProfileSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;

    FrameLayout notificationsContainer;
    SwitchCompat notificationsSwitch;

    /**
     * Flips the switch first and then stores isChecked(), so the stored value is always the new
     * state: a checked switch becomes unchecked and false is saved.
     */
    private void toggleNotifications(){

        notificationsSwitch.setChecked(!notificationsSwitch.isChecked());
        AppPreferences.setNotificationEnabled(notificationsSwitch.isChecked());
    }

    @Override
    public void onClick(View v) {
        // The frame is the only view registered with this listener in onCreate.
        if(v.getId() == R.id.frame_notifications){
            toggleNotifications();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);

        toolbar = findViewById(R.id.toolbar_profile_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.profile_settings_toolbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationsContainer = findViewById(R.id.frame_notifications);
        notificationsSwitch = findViewById(R.id.input_switch_notification);

        // The stored flag is applied before the listener is set, so loading it does not trigger a
        // write.
        notificationsSwitch.setChecked(AppPreferences.isNotificationEnabled());

        notificationsContainer.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_new, menu);

        MenuItem showCartMenuItem = menu.findItem(R.id.action_main_menu_show_cart);
        showCartMenuItem.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // Up behaves like Back and returns to the previous screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_main_menu_show_cart:{
                Intent mainActivityIntent = new Intent(this, MainActivity.class);
                // Same cart navigation as the details screen: MainActivity gets "show_fragment"
                // set to "cart".
                mainActivityIntent.putExtra("show_fragment", "cart");
                startActivity(mainActivityIntent);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
