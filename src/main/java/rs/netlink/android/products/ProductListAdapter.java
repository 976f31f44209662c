package rs.netlink.android.products;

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

/**
 * Recycler adapter for the product grids (search results, a category's or promo's products, all
 * promotions). Each cell is a vertical ProductItem; tapping it opens the details screen with the
 * product id as the string extra "productId", and with "categoryName" when one was set.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductViewHolder> {

    private Context context;
    private ArrayList<Product> products;
    /**
     * Name of the listed category, passed on to the details screen for its analytics. Null for
     * lists that are not one category's.
     */
    private String categoryName;

    public ProductListAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products != null ? products : new ArrayList<Product>();
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_product_promo_recyclerview, parent, false);
        ProductViewHolder holder = new ProductViewHolder(view);
        // Grid cells stack the image above the details.
        holder.getProductItem().setVerticalOrientation();
        return holder;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // The listener captures this product, so a recycled holder gets a fresh listener on every
        // bind.
        final Product product = products.get(position);

        holder.getProductItem().applyProduct(product);
        holder.getProductItem().setProductClickListener(new ProductItem.ProductClickListener() {
            @Override
            public void onProductClick() {
                Intent detailsIntent = new Intent(context, ProductDetailsActivity.class);
                detailsIntent.putExtra("productId", "" + product.getId());
                if (categoryName != null) {
                    detailsIntent.putExtra("categoryName", categoryName);
                }
                context.startActivity(detailsIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Replaces the shown list; null shows an empty grid.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products != null ? products : new ArrayList<Product>();
        notifyDataSetChanged();
    }

    /**
     * Appends a further page to the held list in place.
     */
    public void addProducts(ArrayList<Product> products) {
        int sizeBeforeAdd = this.products.size();
        this.products.addAll(products);
        notifyItemRangeInserted(sizeBeforeAdd, products.size());
    }
}
