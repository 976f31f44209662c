/*
 * Handles the undo action of the favorites-removal Snackbar. With a network, it puts the product
 * back in the list at its old position and asks the server to add it to favorites again. Without
 * one, it shows a no-connection toast and leaves the list unchanged.
 */
package rs.netlink.android.favorites;

import android.view.View;
import android.widget.Toast;

import rs.netlink.android.R;
import rs.netlink.android.api.FavoritesRequests;
import rs.netlink.android.entities.Product;
import rs.netlink.android.misc.AppHelper;

class UndoClickListener implements View.OnClickListener {

    final FavoritesFragment fragment;
    final Product product;
    final int position;

    UndoClickListener(FavoritesFragment fragment, Product product, int position) {
        this.fragment = fragment;
        this.product = product;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (AppHelper.isNetworkAvailable(fragment.getContext())) {
            // The row is restored before the server replies; UndoRequestCallback removes it again
            // if the request fails.
            fragment.adapter.insertItem(product, position);
            FavoritesRequests.addToFavorites(product, fragment.getContext(), new UndoRequestCallback(this));
        } else {
            Toast.makeText(fragment.getContext(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
        }
    }
}
