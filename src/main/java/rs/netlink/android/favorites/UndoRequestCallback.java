/*
 * Finishes an undo of a favorite removal: on success it refreshes the empty state, and on failure
 * it removes the re-inserted row and shows an error snackbar.
 */
package rs.netlink.android.favorites;

import rs.netlink.android.api.FavoritesRequests;
import rs.netlink.android.products.ProductDetailsActivity;

class UndoRequestCallback implements FavoritesRequests.AddFavoriteCallback {

    final UndoClickListener listener;

    UndoRequestCallback(UndoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        listener.fragment.updateEmptyState();
    }

    @Override
    public void onError(String message) {
        // Removes the item at the index where UndoClickListener inserted the product.
        listener.fragment.adapter.removeItem(listener.position);

        ProductDetailsActivity.showFavoriteErrorSnackbar(listener.fragment.getContext(), true);
    }
}
