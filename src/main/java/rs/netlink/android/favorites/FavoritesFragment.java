/*
 * Shows the user's favorite products in a swipeable list, with an empty-state placeholder and a
 * button that switches the activity to the categories screen. The fragment and its ProductAdapter
 * share one products list, so the removals and insertions made through the adapter are what
 * updateEmptyState checks. Favorites are requested once in onCreate when the network is available.
 * A left swipe removes a row at once, asks the server to remove it, and offers an undo through a
 * Snackbar handled by UndoClickListener. When a server call fails, the row is put back and an
 * error snackbar is shown.
 */
package rs.netlink.android.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.SwipeCallback;
import rs.netlink.android.api.FavoritesRequests;
import rs.netlink.android.categories.CategoriesFragment;
import rs.netlink.android.entities.Product;
import rs.netlink.android.holders.SwipeProductViewHolder;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.products.ProductDetailsActivity;

public class FavoritesFragment extends Fragment implements FavoritesRequests.FavoritesCallback, SwipeCallback.SwipeActionListener {

    ProductAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout placeholderLayout;

    ProgressBar progressBar;
    Button shopButton;
    ConstraintLayout constraintLayout;
    /**
     * Starts empty and is handed to the adapter in onCreate; onFavorites later replaces it and
     * gives the same new list to the adapter, so both keep pointing at one list.
     */
    ArrayList<Product> products = new ArrayList<>();

    /**
     * Reads the fragment's list, which is also the adapter's list, so it must run after an adapter
     * change for that change to show. It is package-private so the undo callbacks can call it.
     */
    final void updateEmptyState() {
        if (products.size() > 0) {
            placeholderLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            placeholderLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before any view exists, so it is ready when either
        // onCreateView or the favorites response uses it.
        adapter = new ProductAdapter(getContext(), products);

        if (AppHelper.isNetworkAvailable(getContext())) {
            FavoritesRequests.getFavorites(getContext(), this);
            // The progress overlay is created only when a request is sent; onFavorites and onError
            // hide it, and they are reached only through that request.
            progressBar = AppHelper.addProgressOverlay(getActivity());
            progressBar.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getContext(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFavorites(ArrayList<Product> products) {
        progressBar.setVisibility(View.GONE);

        // Replaces the list reference rather than copying items into it; setProducts below
        // receives the same reference.
        this.products = products;

        for (Product product : products) {
            product.getCashPrice();
            product.getCashPrice();
        }

        updateEmptyState();
        adapter.setProducts(products);
    }

    @Override
    public void onError(String message) {
        // A failed load leaves the list as it was and shows no message.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks this screen's drawer row each time it resumes.
        MainActivity.showIndicator("FAVORITES_FRAGMENT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        constraintLayout = view.findViewById(R.id.constraint_layout);
        placeholderLayout = view.findViewById(R.id.placeholderLayout);
        recyclerView = view.findViewById(R.id.recycler_view);
        // setHasFixedSize(true) lets RecyclerView skip re-measuring itself when items are inserted
        // or removed.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        // Enables left swipes only, with no drag directions; each swipe is reported to
        // onItemSwiped.
        SwipeCallback swipeCallback = new SwipeCallback(0, ItemTouchHelper.LEFT, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        shopButton = view.findViewById(R.id.button_shop);
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The tag lets other code find the categories fragment by name; no back stack
                // entry is added, so pressing back does not return to this screen.
                transaction.replace(R.id.fragment_container_activity_main, new CategoriesFragment(), "CATEGORIES_FRAGMENT");
                transaction.commit();
            }
        });

        // Lets the hosting activity reset its toolbar items once the view exists; other hosts
        // are skipped.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideOptionalMenuItems();
        }

        return view;
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
        Logger.logMessage("ViewHolder: " + viewHolder.toString() + ", direction: " + direction + ", position: " + position);

        if (viewHolder instanceof SwipeProductViewHolder) {
            // The name, product and index are read before removeItem because removing a row shifts
            // the positions of later rows. For example, swiping row 2 of 5 stores index 2, so a
            // failed request or an undo can reinsert the product at 2.
            final String name = products.get(viewHolder.getAdapterPosition()).getName();

            final Product product = products.get(viewHolder.getAdapterPosition());

            final int index = viewHolder.getAdapterPosition();

            adapter.removeItem(viewHolder.getAdapterPosition());

            // Without a network, the local removal is reverted at once and no request is sent.
            if (AppHelper.isNetworkAvailable(getContext())) {
                FavoritesRequests.removeFromFavorites(product, getContext(), new FavoritesRequests.RemoveFavoriteCallback() {
                    @Override
                    public void onSuccess() {
                        updateEmptyState();
                    }

                    @Override
                    public void onError(String message) {
                        // The server rejected the removal, so the row returns to its old index.
                        adapter.insertItem(product, index);

                        ProductDetailsActivity.showFavoriteErrorSnackbar(getContext(), false);
                    }
                });
                // Runs right after the local removal instead of waiting for the server, so the
                // placeholder appears as soon as the last row is swiped away.
                updateEmptyState();

                Snackbar snackbar = Snackbar.make(constraintLayout, name + " obrisan iz liste \u017eelja!", Snackbar.LENGTH_LONG);

                // The undo listener receives the same product and index so it can reinsert the row
                // where it was.
                snackbar.setAction("UNDO", new UndoClickListener(this, product, index));
                snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.snackbarLink));
                snackbar.show();
            } else {
                Toast.makeText(getContext(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
                adapter.insertItem(product, index);
            }

        }
    }

}
