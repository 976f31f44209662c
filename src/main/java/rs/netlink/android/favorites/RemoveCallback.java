package rs.netlink.android.favorites;

import rs.netlink.android.api.CartApi;
import rs.netlink.android.api.FavoritesRequests;

class RemoveCallback implements CartApi.AddToCartCallback {

    final ProductItemRemoveListener listener;

    RemoveCallback(ProductItemRemoveListener listener) {
        this.listener = listener;
    }

    // Once the product is in the cart it is dropped from the favorites list.
    @Override
    public void onStatus(int status) {
        // The holder's position is read when the response arrives, not when the request was made,
        // so it reflects any removals made in between.
        listener.adapter.removeItem(listener.holder.getAdapterPosition());
        FavoritesRequests.removeFromFavorites(listener.product, listener.adapter.context, new NoOpRequestCallback(this));
    }

    /**
     * A failed cart add leaves the list unchanged.
     */
    @Override
    public void onError(String message) {

    }
}
