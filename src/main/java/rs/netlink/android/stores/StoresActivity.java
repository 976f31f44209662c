/*
 * Where to buy: the list of shops, each with its name, address, working hours, phone and, for a
 * product's list, how many pieces it holds. The product details screen sends the shops that hold the product in the
 * "stores" extra (Gson JSON of a MarketItem list). Without that extra the screen lists every shop
 * from StoresApi.
 */
package rs.netlink.android.stores;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.api.StoresApi;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.adapters.items.MarketItem;

public class StoresActivity extends AppCompatActivity implements StoresApi.StoresListener {

    private RecyclerView storesView;
    private TextView emptyText;
    /**
     * Set only when the list is fetched from StoresApi, so the two callbacks below rely on
     * onCreate having started that fetch; on the extra's path it stays null.
     */
    private ProgressBar progressBar;
    private StoresAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);

        Toolbar toolbar = findViewById(R.id.toolbar_activity_stores);
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar was called just before with the screen's
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.stores_title);

        emptyText = findViewById(R.id.text_view_no_stores);
        storesView = findViewById(R.id.recycler_view_stores);
        storesView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list, so the view shows no rows until showStores hands
        // it data.
        adapter = new StoresAdapter(this);
        storesView.setAdapter(adapter);

        // Any non-null extra skips the network call, so even a product held by no shop (an empty
        // JSON array) shows the empty text instead of the full list.
        String storesJson = getIntent().getStringExtra("stores");
        if (storesJson != null) {
            showStores(parseStores(storesJson));
        } else {
            // The overlay stays up until one of the two StoresApi callbacks hides it.
            progressBar = AppHelper.addProgressOverlay(this);
            progressBar.setVisibility(View.VISIBLE);
            StoresApi.getStores(this, this);
        }
    }

    /**
     * Reads the list the details screen wrote with Gson; unreadable text gives an empty list.
     */
    private ArrayList<MarketItem> parseStores(String storesJson) {
        try {
            // A plain ArrayList.class would lose the element type, so the parameterized type makes
            // Gson build MarketItem objects rather than maps.
            ArrayList<MarketItem> stores = AppHelper.buildGson().fromJson(storesJson,
                    TypeToken.getParameterized(ArrayList.class, MarketItem.class).getType());
            // Gson returns null for empty input or a literal JSON null; both become an empty list,
            // so showStores never gets null.
            return stores != null ? stores : new ArrayList<MarketItem>();
        } catch (JsonParseException e) {
            Logger.logMessageWithException("StoresActivity: unreadable stores extra", e);
            return new ArrayList<>();
        }
    }

    private void showStores(ArrayList<MarketItem> stores) {
        adapter.setStores(stores);
        // The empty text and the rows are never shown together: with one shop or more the text is
        // GONE.
        emptyText.setVisibility(stores.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStoresLoaded(ArrayList<MarketItem> stores) {
        progressBar.setVisibility(View.GONE);
        // A null reply counts as no shops, so the empty text appears instead of a crash in the
        // adapter.
        showStores(stores != null ? stores : new ArrayList<MarketItem>());
    }

    @Override
    public void onStoresError(String msg) {
        Logger.logError("StoresActivity stores error " + msg);
        progressBar.setVisibility(View.GONE);
        // The list is left as it was (empty), and the message depends on the connection state at
        // the time of the error: with a network it reports a loading error, without one it reports
        // no connection.
        Toast.makeText(this,
                AppHelper.isNetworkAvailable(this) ? getString(R.string.stores_loading_error)
                        : getString(R.string.error_no_connection),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button, so the screen returns to whichever
        // screen opened it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows of R.layout.item_store: name, address, working hours and phone when the shop has them,
     * and the pieces in stock when the list is for a product (a shop of the full list has none
     * given).
     */
    static class StoresAdapter extends RecyclerView.Adapter<StoresAdapter.StoreViewHolder> {

        private Context context;
        private ArrayList<MarketItem> stores = new ArrayList<>();

        StoresAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the given list itself rather than a copy and redraws every row; callers must pass
         * a non-null list because getItemCount reads its size.
         */
        void setStores(ArrayList<MarketItem> stores) {
            this.stores = stores;
            notifyDataSetChanged();
        }

        @Override
        public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row to itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
            return new StoreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StoreViewHolder holder, int position) {
            MarketItem store = stores.get(position);
            holder.nameText.setText(store.getName());
            holder.addressText.setText(store.getAddress());
            showOptional(holder.workingHoursText, store.getWorkingHours());
            showOptional(holder.phoneText, store.getPhone());
            // Only a positive count is shown: shops from the full list and zero or negative counts
            // hide the line, while a count of 3 fills the store_stock string with 3.
            if (store.getStock() > 0) {
                holder.stockText.setText(context.getString(R.string.store_stock, store.getStock()));
                holder.stockText.setVisibility(View.VISIBLE);
            } else {
                holder.stockText.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the text, or hides the view when the shop has none.
         */
        private void showOptional(TextView view, String text) {
            // Text that is only spaces, such as "  ", trims to empty and hides the view, just like
            // null.
            if (text != null && !text.trim().isEmpty()) {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return stores.size();
        }

        /**
         * Looks up each row's five views once per inflated row, so rebinding a recycled row only
         * sets text and visibility.
         */
        static class StoreViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView addressText;
            TextView workingHoursText;
            TextView phoneText;
            TextView stockText;

            StoreViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.store_name);
                addressText = itemView.findViewById(R.id.store_address);
                workingHoursText = itemView.findViewById(R.id.store_working_hours);
                phoneText = itemView.findViewById(R.id.store_phone);
                stockText = itemView.findViewById(R.id.store_stock);
            }
        }
    }
}
