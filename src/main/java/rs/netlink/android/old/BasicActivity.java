/*
 * Base activity for screens that share a toolbar layout. Each subclass supplies its layout through
 * getLayoutResId(), which is inflated first so findViewById can locate R.id.toolbar. The toolbar
 * is optional and is set as the support action bar only when the layout contains one. The home
 * button returns to the previous screen.
 */
package rs.netlink.android.old;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import rs.netlink.android.R;

public abstract class BasicActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    /**
     * Called from onCreate before any view lookup. The returned layout decides whether the toolbar
     * setup runs.
     */
    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(getLayoutResId());

        toolbar = findViewById(R.id.toolbar);

        // Layouts without an R.id.toolbar view skip the action bar setup entirely and keep
        // working.
        if (toolbar != null) {
            toolbar.dismissPopupMenus();
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        getSupportFragmentManager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up/home item acts as the back button. Every other item goes to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
