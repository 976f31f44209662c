/*
 * Binds Product entities to promo cards and opens product details when a card is tapped. The list
 * is held by reference: setProducts swaps it and redraws everything, while addProducts appends in
 * place and announces only the new range.
 */
package rs.netlink.android.home;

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
import rs.netlink.android.holders.ProductViewHolder;
import rs.netlink.android.products.ProductDetailsActivity;

public class PromoProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

    private Context context;
    private ArrayList<Product> products;

    public PromoProductAdapter(Context context, ArrayList<Product> products) {
        // A null list becomes an empty one, so getItemCount works before any data arrives.
        this.products = products != null ? products : new ArrayList<>();
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        final Product product = products.get(position);

        holder.getProductItem().applyProduct(product);
        // Orientation is set on every bind because holders are recycled.
        holder.getProductItem().setVerticalOrientation();

        // A new listener is made per bind, so it captures this position's product rather than one
        // from an earlier use of a recycled holder.
        ProductItem.ProductClickListener productClickListener = new ProductItem.ProductClickListener() {
            @Override
            public void onProductClick() {
                Intent detailsIntent = new Intent(context, ProductDetailsActivity.class);
                // The id travels as a String extra named "productId"; the concatenation with ""
                // makes it a string.
                detailsIntent.putExtra("productId", "" + product.getId());
                context.startActivity(detailsIntent);
            }
        };

        holder.getProductItem().setProductClickListener(productClickListener);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.view_product_promo_recyclerview, parent, false);

        return new ProductViewHolder(view);
    }


    public void setProducts(ArrayList<Product> products) {
        // Stored without copying, so later changes the caller makes to this list show up in the
        // adapter.
        this.products = products;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public void addProducts(ArrayList<Product> products) {
        // The size is read before addAll so the notified range starts at the first new item. With
        // 10 items and 5 added, positions 10 to 14 are announced.
        int sizeBeforeAdd = this.products.size();

        this.products.addAll(products);

        this.notifyItemRangeInserted(sizeBeforeAdd, products.size());
    }
}
