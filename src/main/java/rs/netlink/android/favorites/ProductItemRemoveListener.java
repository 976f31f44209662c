package rs.netlink.android.favorites;

import rs.netlink.android.api.CartApi;
import rs.netlink.android.components.ProductItem;
import rs.netlink.android.entities.Product;
import rs.netlink.android.holders.SwipeProductViewHolder;

/**
 * The row's cart button adds the product to the cart, and the callback then drops it from
 * favorites.
 */
class ProductItemRemoveListener implements ProductItem.CartListener {

    final ProductAdapter adapter;
    final Product product;
    /**
     * Kept with the row; the callback finds the row by the product instead, because the holder can
     * show another row before the cart request returns.
     */
    final SwipeProductViewHolder holder;

    ProductItemRemoveListener(ProductAdapter adapter, Product product, SwipeProductViewHolder holder) {
        this.adapter = adapter;
        this.product = product;
        this.holder = holder;
    }

    @Override
    public void onAddToCart() {
        CartApi.addToCart(product, adapter.context, new RemoveCallback(this));
    }
}
