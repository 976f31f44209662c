/*
 * Hosts ProfileUserDetailsFragment in a toolbar activity with an up arrow and a cart action.
 * onCreate places the fragment in its container under a fixed tag. The options menu shows the cart
 * item with a badge built from the stored basket count. Choosing the cart starts MainActivity with
 * a "show_fragment" extra set to "cart".
 */
package rs.netlink.android.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.PreferencesManager;

public class ProfileDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);

        toolbar = findViewById(R.id.toolbar_activity_login);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ProfileUserDetailsFragment profileUserDetailsFragment = new ProfileUserDetailsFragment();

        // replace removes any fragment already in the container, including one restored after the
        // activity is recreated, so only one details fragment is shown.
        transaction.replace(R.id.fragment_container_profile_details, profileUserDetailsFragment, "PROFILE_DETAILS_FRAGMENT");
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_new, menu);

        MenuItem showCartMenuItem = menu.findItem(R.id.action_main_menu_show_cart);
        showCartMenuItem.setVisible(true);

        // The badge count is read from PreferencesManager only when the menu is built.
        AppHelper.updateCartBadgeView(this, menu, null, PreferencesManager.getInstance(this).getBasketCount());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like Back and returns to the previous screen instead of launching
            // a parent activity.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_main_menu_show_cart:{
                Intent mainActivityIntent = new Intent(this, MainActivity.class);
                // The extra travels with the intent for MainActivity to read; this activity stays
                // on the back stack.
                mainActivityIntent.putExtra("show_fragment", "cart");
                startActivity(mainActivityIntent);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
