/*
 * Binds favorite products to swipeable rows and holds the list that FavoritesFragment also reads.
 * Single-row changes go through removeItem and insertItem, which change the shared list and send
 * matching notify calls so RecyclerView animates them. setProducts swaps in a whole new list and
 * refreshes every row.
 */
package rs.netlink.android.favorites;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.components.ProductItem;
import rs.netlink.android.entities.Product;
import rs.netlink.android.holders.SwipeProductViewHolder;
import rs.netlink.android.products.ProductDetailsActivity;

public class ProductAdapter extends RecyclerView.Adapter<SwipeProductViewHolder> {

    /**
     * Shared with FavoritesFragment rather than copied, so a change made here is visible there.
     */
    ArrayList<Product> products;
    Context context;

    public ProductAdapter(Context context, ArrayList<Product> products) {
        this.products = products;
        this.context = context;
    }

    /**
     * position must lie between 0 and size-1, or ArrayList throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        products.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(SwipeProductViewHolder holder, int position) {
        final Product product = products.get(position);
        holder.getProductItem().applyProduct(product);
        holder.getProductItem().refreshStockState();

        // New listeners are built on every bind because holders are reused for other rows; each
        // one captures the product at this position.
        ProductItem.ProductClickListener productClickListener = new ProductItem.ProductClickListener() {
            @Override
            public void onProductClick() {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                // The id is sent as a string extra under productId.
                intent.putExtra("productId", "" + product.getId());
                context.startActivity(intent);
            }
        };

        ProductItemRemoveListener cartListener = new ProductItemRemoveListener(this, product, holder);

        holder.getProductItem().setProductClickListener(productClickListener);
        holder.getProductItem().setCartListener(cartListener);
    }

    @Override
    public SwipeProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_product_product_cart_recyclerview, parent, false);

        return new SwipeProductViewHolder(v);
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
     * position may equal size to append at the end; any larger value throws
     * IndexOutOfBoundsException.
     */
    public void insertItem(Product product, int position) {
        products.add(position, product);
        notifyItemInserted(position);
    }
}
