/*
 * Holds the image and title views of one category cell, looked up once from the inflated item so
 * CategoriesAdapter can bind them directly.
 */
package rs.netlink.android.categories;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rs.netlink.android.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public TextView title;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.category_image);
        title = itemView.findViewById(R.id.category_title);
    }
}
