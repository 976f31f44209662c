/*
 * Holds one list row that has a separate foreground layer. Both its ProductItem and that layer are
 * cached at construction, so later binding reuses them without new lookups.
 */
package rs.netlink.android.holders;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import rs.netlink.android.R;
import rs.netlink.android.components.ProductItem;

public class SwipeProductViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout foregroundLayout;
    private ProductItem productItem;

    public SwipeProductViewHolder(View itemView) {
        super(itemView);
        productItem = (ProductItem) itemView.findViewById(R.id.product_view);

        foregroundLayout = itemView.findViewById(R.id.view_foreground);
    }

    public ProductItem getProductItem() {
        return productItem;
    }
}
