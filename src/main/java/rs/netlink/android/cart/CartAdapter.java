/*
 * Shows the cart's products in a RecyclerView and turns each row's plus and minus buttons into
 * basket updates through CartApi.addToCart. Each row binds one Product from the list the adapter
 * was given. The count buttons write the new quantity into that Product object before the request
 * is sent. Server results go to the QuantityListener supplied at construction. Both buttons need a
 * shop set through setShop, and without one they only show a pick-a-store toast. Increases are
 * capped by the chosen shop's stock, while decreases have no check here.
 */
package rs.netlink.android.cart;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.components.ProductItem;
import rs.netlink.android.entities.AvailableShop;
import rs.netlink.android.entities.Product;
import rs.netlink.android.holders.SwipeProductViewHolder;
import rs.netlink.android.misc.ToastUtils;
import rs.netlink.android.products.ProductDetailsActivity;

public class CartAdapter extends RecyclerView.Adapter<SwipeProductViewHolder> {

    /**
     * The caller's list is stored, not copied, so removeItem and addItem also change the list the
     * caller holds.
     */
    private ArrayList<Product> products;
    /**
     * Passed to bindProduct for every row. setCashMode redraws all rows so the new mode shows at
     * once.
     */
    private boolean cashMode;
    private Context context;
    private CartApi.QuantityListener listener;
    /**
     * Null until setShop is called. Both count listeners read this field when a button is pressed,
     * not when the row is bound.
     */
    private AvailableShop shop;

    public CartAdapter(Context context, ArrayList<Product> products, boolean cashMode, CartApi.QuantityListener listener, CartApi.CartObserver observer) {
        this.products = products;
        this.cashMode = cashMode;
        this.context = context;
        this.listener = listener;
    }

    public void setCashMode(boolean cashMode) {
        this.cashMode = cashMode;
        notifyDataSetChanged();
    }

    /**
     * Removes from the backing list and notifies only that position. The position must be a valid
     * index, or remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        products.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * No notify is needed: the count listeners read the field at click time, so the new shop
     * applies to existing rows on their next click.
     */
    public void setShop(AvailableShop shop) {
        this.shop = shop;
    }

    @Override
    public void onBindViewHolder(@NonNull final SwipeProductViewHolder holder, int position) {
        // This Product instance is captured by the listeners below, so their quantity changes
        // alter the list entry itself.
        final Product product = products.get(position);
        holder.getProductItem().bindProduct(product, cashMode);
        holder.getProductItem().updateStockLabel(product, true);
        holder.getProductItem().showProductCount();
        holder.getProductItem().setProductCount(product.getQty());

        ProductItem.ProductClickListener clickListener = new ProductItem.ProductClickListener() {
            @Override
            public void onProductClick() {
                Intent detailsIntent = new Intent(context, ProductDetailsActivity.class);
                // The numeric id is turned into a string, so the details screen reads the
                // "productId" extra as a String.
                detailsIntent.putExtra("productId", product.getId() + "");
                context.startActivity(detailsIntent);
            }
        };

        ProductItem.ProductCountListener countListener = new ProductItem.ProductCountListener() {
            @Override
            public void onIncrease() {
                if(shop!=null) {
                    int quantity = product.getQty() + 1;
                    final int shopStock = shop.getStock();
                    // The new quantity must not exceed the shop's stock. For example, qty 2 with
                    // stock 3 allows 3, but with stock 2 the sorry toast is shown.
                    if(shopStock >= quantity){
                        // The Product's quantity is raised before the request, because addToCart
                        // sends the product's whole current quantity, not a step.
                        product.setQty(product.getQty() + 1);
                        CartApi.addToCart(product, context, new CartApi.QuantityListener() {
                            @Override
                            public void onSuccess(int status) {
                                if(listener != null)
                                    listener.onSuccess(status);
                            }

                            @Override
                            public void onError(String message) {
                                Toast.makeText(context, "Greška!", Toast.LENGTH_LONG).show();
                                if(listener != null)
                                    listener.onError(message);
                            }
                        });
                    }else{
                        // The format string takes three values in this order: the shop's stock,
                        // the product name and the shop name.
                        ToastUtils.showRepeatedToast(String.format(context.getResources().getString(R.string.im_sorry_click_and_collect),
                                String.valueOf(shop.getStock()),
                                String.valueOf(product.getName()),
                                String.valueOf(shop.getName())), context, Toast.LENGTH_LONG);
                    }
                }else{
                    Toast.makeText(context, context.getString(R.string.pick_store), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onDecrease() {
                if(shop!=null) {
                    // The quantity is lowered before the request. If it reaches 0, addToCart
                    // raises it back to 1 before sending, so a quantity of 0 is never sent from
                    // here.
                    product.setQty(product.getQty() - 1);
                    CartApi.addToCart(product, context, new CartApi.QuantityListener() {
                        @Override
                        public void onSuccess(int status) {
                            // RecyclerView may rebind this holder to another product while the
                            // request runs. The reference check keeps a late reply from
                            // overwriting another product's count.
                            if (holder.getProductItem().getProduct() == product)
                                holder.getProductItem().setProductCount(product.getQty());
                            if (listener != null)
                                listener.onSuccess(status);
                        }

                        @Override
                        public void onError(String message) {
                            Toast.makeText(context, "Greška!", Toast.LENGTH_LONG).show();
                            if (listener != null)
                                listener.onError(message);
                        }
                    });
                }else{
                    Toast.makeText(context, context.getString(R.string.pick_store), Toast.LENGTH_LONG).show();
                }
            }
        };
        // Both listeners are replaced on every bind, so a recycled holder only acts on the product
        // it currently shows.
        holder.getProductItem().setCountListener(countListener);

        holder.getProductItem().setProductClickListener(clickListener);
    }

    @NonNull
    @Override
    public SwipeProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_product_product_cart_recyclerview, parent, false);
        return new SwipeProductViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Swaps the list reference and redraws every row. Later addItem and removeItem calls act on
     * this new list.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    /**
     * The position may equal the list size to append at the end; anything larger makes add throw
     * IndexOutOfBoundsException.
     */
    public void addItem(Product product, int position) {
        products.add(position, product);
        notifyItemInserted(position);
    }
}
