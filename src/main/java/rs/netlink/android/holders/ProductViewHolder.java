/*
 * Holds one recycled list row and caches its ProductItem view, looking it up once at construction
 * so that binding the row does not search the view tree again.
 */
package rs.netlink.android.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import rs.netlink.android.R;
import rs.netlink.android.components.ProductItem;

public class ProductViewHolder extends RecyclerView.ViewHolder {
    private ProductItem productItem;

    public ProductViewHolder(View itemView) {
        super(itemView);
        productItem = itemView.findViewById(R.id.product_view);
    }

    public ProductItem getProductItem() {
        return productItem;
    }
}
