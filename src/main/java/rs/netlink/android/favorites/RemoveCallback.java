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
        // The product's position is looked up when the response arrives, so it reflects any
        // changes made in between, whichever row the holder shows by then.
        int position = listener.adapter.products.indexOf(listener.product);
        if (position != -1) listener.adapter.removeItem(position);
        FavoritesRequests.removeFromFavorites(listener.product, listener.adapter.context, new NoOpRequestCallback(this));
    }

    /**
     * A failed cart add leaves the list unchanged.
     */
    @Override
    public void onError(String message) {

    }
}
