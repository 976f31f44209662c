package rs.netlink.android.favorites;

import rs.netlink.android.api.FavoritesRequests;

/**
 * The removal result is ignored, so the local list and the server can differ if the request fails.
 */
class NoOpRequestCallback implements FavoritesRequests.RemoveFavoriteCallback {

    // Ignores the outcome of removing the product from favorites.
    NoOpRequestCallback( RemoveCallback removeCallback ) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(String message) {
    }
}
