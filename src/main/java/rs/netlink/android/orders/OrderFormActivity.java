/*
 * Hosts the order form as a fragment. Extras choose the variant: when
 * "submitOrderClickAndCollectKey" is present, a click-and-collect form from the cart package is
 * shown for the unwrapped shop. Otherwise, the orders form is shown with the unwrapped payment
 * methods. The fragment is added only on the first creation.
 */
package rs.netlink.android.orders;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import org.parceler.Parcels;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.entities.AvailableShop;

public class OrderFormActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_form);

        toolbar = findViewById(R.id.toolbar_activity_order_form);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.orders_order_form_toolbar_title);

        String clickAndCollectKey = getIntent().getStringExtra("submitOrderClickAndCollectKey");
        // Both values are unwrapped on every creation, even though only one of them is passed on.
        // The key's value matters only as null or non-null.
        AvailableShop shop = Parcels.unwrap(getIntent().getParcelableExtra("availableShopsKey"));
        ArrayList paymentMethods = Parcels.unwrap(getIntent().getParcelableExtra("payment_methods"));

        // A recreated activity keeps the page its fragment manager restored.
        if (savedInstanceState != null)
            return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The two fragments use different tags, so each variant can be looked up separately in the
        // fragment manager.
        if (clickAndCollectKey == null) {
            OrderFormFragment fragment = new OrderFormFragment(paymentMethods);
            transaction.replace(R.id.fragment_container_activity_order_form, fragment, "ORDER_FORM_FRAGMENT");
            transaction.commit();
        } else { // order form for click and collect
            rs.netlink.android.cart.OrderFormFragment ccFragment = new rs.netlink.android.cart.OrderFormFragment(shop);
            transaction.replace(R.id.fragment_container_activity_order_form, ccFragment, "ORDER_FORM_FRAGMENT_CLICK_AND_COLLECT");
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow acts like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
