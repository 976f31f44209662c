/*
 * Shows one order's details. The header shows the date, status, item count and total, and below it
 * a one-column list of the order's items. onCreate reads the order id and optional price extras,
 * sets up the toolbar and views, and asks OrderLoader for the order. The progress overlay stays up
 * until OrderLoader calls onOrderLoaded, which calls populateOrder, or onOrderError. Tapping an
 * item's status opens a dialog of its track-and-trace lines, and the toolbar's up button is hidden
 * while that dialog is open.
 */
package rs.netlink.android.orders;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.entities.OrderLine;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.account.OrderLoader;
import rs.netlink.android.old.adapters.items.CheckoutInfo;

public class OrderDetailsActivity extends AppCompatActivity implements OrderLoader.OrderListener, OrderItemsAdapter.OnStatusClickListener {
    Toolbar toolbar;
    TextView titleText;
    TextView descriptionText;
    View statusColorView;
    ImageView statusImage;
    RecyclerView recyclerView;
    TextView statusText;

    OrderItemsAdapter itemsAdapter;
    ProgressBar progressBar;
    private AlertDialog statusDialog;

    /**
     * Null until onOrderLoaded. populateOrder reads it without a check, so it must not run before
     * then.
     */
    CheckoutInfo order;
    OrderLoader presenter;

    String orderId;
    /**
     * hasTotalPrice records whether the int extra was present, because 0 is also a valid price.
     * populateOrder uses it to choose between totalPrice and totalPriceString.
     */
    int totalPrice;
    String totalPriceString;
    boolean hasTotalPrice = false;

    @Override
    public void onStatusClick(ArrayList<OrderLine> variants) {
        // The up button is hidden while the status dialog is open. The dialog's close icon
        // restores it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }

        showStatusDialog(variants);
    }

    @Override
    public void onOrderError(int error) {
        // On failure the overlay is only hidden. The header and list stay empty.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no "orderId" extra, loadOrder receives null.
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
        }

        if (getIntent().hasExtra("totalPrice")) {
            totalPrice = getIntent().getIntExtra("totalPrice", 0);
            hasTotalPrice = true;
        }

        if (getIntent().hasExtra("totalPriceString")) {
            totalPriceString = getIntent().getStringExtra("totalPriceString");
        }

        setContentView(R.layout.activity_order_details);

        toolbar = findViewById(R.id.toolbar_activity_order_details);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just been called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.orders_order_details_toolbar_title);

        titleText = findViewById(R.id.text_view_order_title);
        statusText = findViewById(R.id.orderStatus);
        descriptionText = findViewById(R.id.text_view_order_description);
        statusColorView = findViewById(R.id.view_order_status_color);
        statusImage = findViewById(R.id.image_view_order_status);

        presenter = new OrderLoader(this, this);
        // The overlay is shown before loadOrder, so it covers the screen until a load callback
        // hides it.
        progressBar = AppHelper.addProgressOverlay(this);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.recycler_product_items);
        // One span in vertical orientation, which gives a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        presenter.loadOrder(orderId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_new, menu);

        menu.findItem(R.id.action_main_menu_show_cart).setVisible(true);
        // The cart badge shows the saved basket count, which is read once each time the menu is
        // built.
        int cartCount = PreferencesManager.getInstance(this).getBasketCount();
        AppHelper.updateCartBadgeView(this, menu, null, cartCount);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_main_menu_show_cart:
                Intent mainActIntent = new Intent(this, MainActivity.class);
                // MainActivity is asked to open its cart fragment through the "show_fragment"
                // extra.
                mainActIntent.putExtra("show_fragment", "cart");
                startActivity(mainActIntent);
                return true;
            // The toolbar's up arrow acts like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The submission date is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "dd. MMMM yyyy." with
     * month names in the default locale. If it doesn't parse, the raw text is shown.
     */
    public void populateOrder() {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.getSubmittedDate());

            SimpleDateFormat outFormat = new SimpleDateFormat("dd. MMMM yyyy.");
            String display = outFormat.format(date);

            titleText.setText(display);
        } catch (ParseException e) {
            titleText.setText(order.getSubmittedDate());
        }

        String status = "";

        // The status short name is used when present, otherwise the status. If both are null,
        // toUpperCase throws.
        if (order.getStatusShortName() != null) {
            status = order.getStatusShortName();
        } else { //no short name, use the status instead
            status = order.getStatus();
        }

        status = status.toUpperCase();
        statusText.setText(status);
        // The list holds an image resource at index 0 and a background color resource at index 1.
        ArrayList<Integer> statusIcons = AppHelper.getOrderStatusIcons(status);
        statusImage.setImageResource(statusIcons.get(0));
        statusColorView.setBackgroundResource(statusIcons.get(1));

        String totalPriceFormatted;
        // The int price is used whenever it was passed. The string is used only when the int is
        // absent and the string is present. With neither, this prints "0 RSD". In a locale that
        // groups with commas, 1234567 becomes "1,234,567" and then "1.234.567 RSD".
        if (hasTotalPrice || totalPriceString == null) {
            totalPriceFormatted = String.format("%,d", totalPrice).replace(",", ".") + " " + "RSD";
        }
        else {
            totalPriceFormatted = totalPriceString;
        }

        int numProducts = order.getItems().size();
        // Exactly one item selects the singular text. Zero or two and more select the plural text.
        if (numProducts == 1) {
            descriptionText.setText(getString(R.string.orders_order_details_descr_single, numProducts, totalPriceFormatted));
        }
        else {
            descriptionText.setText(getString(R.string.orders_order_details_descr_multi, numProducts, totalPriceFormatted));
        }

        // The adapter gets the order itself so each row can read its track-and-trace data by
        // position.
        itemsAdapter = new OrderItemsAdapter(this, order.getItems(), order, this);
        recyclerView.setAdapter(itemsAdapter);
    }

    /**
     * The dialog lists the given lines with TrackAndTraceStatusAdapter. It cannot be cancelled by
     * back or by an outside tap, so the close icon is the only way out.
     */
    private void showStatusDialog(ArrayList<OrderLine> variants) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.track_and_trace_status, null);
        ImageView closeDialog = v.findViewById(R.id.closeDialog);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                }

                statusDialog.dismiss();
            }
        });

        RecyclerView recyclerViewStatus = v.findViewById(R.id.recyclerViewStatuses);
        TrackAndTraceStatusAdapter adapter = new TrackAndTraceStatusAdapter(this, variants);
        recyclerViewStatus.setAdapter(adapter);

        builder.setView(v);
        builder.setCancelable(false);
        // The dialog is kept in a field so the close listener can dismiss it.
        statusDialog = builder.show();
    }

    @Override
    public void onOrderLoaded(CheckoutInfo order) {
        // The order is stored before populateOrder runs, because populateOrder reads it from the
        // field.
        this.order = order;
        populateOrder();
        progressBar.setVisibility(View.GONE);
    }
}
