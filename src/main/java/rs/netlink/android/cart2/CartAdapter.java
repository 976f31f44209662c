/*
 * Shows each cart product as a swipeable row with a quantity counter, and turns plus/minus taps
 * into server cart requests. The product list is held by reference, so removeProduct and
 * insertProduct change the caller's own list. A row's quantity changes only after the server
 * confirms the request. The optional increase and decrease listeners are then told, so the owner
 * can recompute totals from the updated quantities.
 */
package rs.netlink.android.cart2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.api.CartApi;
import rs.netlink.android.components.ProductItem;
import rs.netlink.android.entities.Product;
import rs.netlink.android.holders.SwipeProductViewHolder;
import rs.netlink.android.misc.ToastUtils;
import rs.netlink.android.products.ProductDetailsActivity;

public class CartAdapter extends RecyclerView.Adapter<SwipeProductViewHolder> {
    /**
     * Held by reference: removeProduct and insertProduct edit this same list in place, so a caller
     * holding it sees each removal and insertion.
     */
    private ArrayList<Product> products;
    /**
     * Passed to bindProduct for every row; setSupercard rebinds all visible rows so the new flag
     * takes effect at once.
     */
    private boolean supercard;
    private Context context;
    private CartApi.AddToCartCallback increaseListener;
    private CartApi.DecrementCallback decreaseListener;

    public CartAdapter(Context context, ArrayList<Product> products, boolean supercard, CartApi.AddToCartCallback increaseListener, CartApi.DecrementCallback decreaseListener) {
        this.products = products;
        this.supercard = supercard;
        this.context = context;
        this.increaseListener = increaseListener;
        this.decreaseListener = decreaseListener;
    }

    public void setSupercard(boolean supercard) {
        this.supercard = supercard;
        notifyDataSetChanged();
    }

    /**
     * Position must be a valid index in the list; only that row is animated out, and later rows
     * shift up by one.
     */
    public void removeProduct(int position) {
        products.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public SwipeProductViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_product_product_cart_recyclerview, parent, false);
        return new SwipeProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwipeProductViewHolder holder, int position) {

        // Captured by the listeners below, which run later and may fire after this holder has been
        // recycled for another product.
        final Product cartProduct = products.get(position);

        holder.getProductItem().bindProduct(cartProduct, supercard);
        holder.getProductItem().updateStockLabel(cartProduct, false);
        holder.getProductItem().showProductCount();
        holder.getProductItem().setProductCount(cartProduct.getQty());

        // New listeners are built on every bind so that each one acts on the product bound at that
        // moment.
        ProductItem.ProductClickListener productClickListener = new ProductItem.ProductClickListener() {
            @Override
            public void onProductClick() {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                // The id is sent as a String extra, built by concatenating with an empty string.
                intent.putExtra("productId", "" + cartProduct.getId());
                context.startActivity(intent);
            }
        };

        ProductItem.ProductCountListener productCountListener = new ProductItem.ProductCountListener() {
            @Override
            public void onIncrease() {
                // The stock string is parsed as an integer and compared with the quantity after
                // one more; with stock 5 and quantity 5 the next value is 6, so no request is sent
                // and the sorry toast is shown.
                int totalStock = Integer.valueOf(cartProduct.getTotal_stock()),
                        productQuantity = cartProduct.getQty() + 1;

                if(totalStock >= productQuantity) {
                    CartApi.addToCart(cartProduct, context, new CartApi.AddToCartCallback() {
                        @Override
                        public void onStatus(int status) {
                            // The local quantity rises only once the server has accepted the add,
                            // and the listener is called after that so its totals see the new
                            // value.
                            cartProduct.setQty(cartProduct.getQty() + 1);

                            // Compares references to check that the holder still shows this
                            // product; if it has been rebound, only the model is updated.
                            if (holder.getProductItem().getProduct() == cartProduct)
                                holder.getProductItem().setProductCount(cartProduct.getQty());

                            if (increaseListener != null)
                                increaseListener.onStatus(status);
                        }

                        @Override
                        public void onError(String errorString) {
                            // On failure the quantity is left as it was.
                            Toast.makeText(context, "Greška!", Toast.LENGTH_LONG).show();

                            if (increaseListener != null)
                                increaseListener.onError(errorString);
                        }
                    });
                } else {
                    // The sorry text is filled with the available stock followed by the product
                    // name.
                    ToastUtils.showToast(String.format(context.getResources().getString(R.string.im_sorry), cartProduct.getTotal_stock() + " " + cartProduct.getName()), context);
                }
            }

            @Override
            public void onDecrease() {
                // Unlike onIncrease, this sends the request at once; the local quantity drops by
                // one only in the success callback.
                CartApi.decrementCart(cartProduct, context, new CartApi.DecrementCallback() {
                    @Override
                    public void onStatus(int status) {
                        cartProduct.setQty(cartProduct.getQty() - 1);
                        if (holder.getProductItem().getProduct() == cartProduct)
                            holder.getProductItem().setProductCount(cartProduct.getQty());

                        if (decreaseListener != null)
                            decreaseListener.onStatus(status);
                    }

                    @Override
                    public void onError(String errorString) {
                        Toast.makeText(context, "Greška!", Toast.LENGTH_LONG).show();

                        if (decreaseListener != null)
                            decreaseListener.onError(errorString);
                    }
                });
            }
        };

        holder.getProductItem().setProductClickListener(productClickListener);
        holder.getProductItem().setCountListener(productCountListener);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    /**
     * Index may range from 0 to the list size; the item is put back at that exact place and
     * animated in.
     */
    public void insertProduct(Product product, int index) {
        products.add(index, product);
        notifyItemInserted(index);
    }
}
