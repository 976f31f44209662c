/*
 * Binds a list of categories into grid cells: each cell loads the category image with Glide and
 * shows the name wrapped to the title width. A tap on the image reports the category id and object
 * to the CategorySelectListener. setCategories replaces the list and redraws every cell.
 */
package rs.netlink.android.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import rs.netlink.android.CategorySelectListener;
import rs.netlink.android.R;
import rs.netlink.android.entities.Category;
import rs.netlink.android.misc.StringWrapper;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoryViewHolder> {


    private Context context;
    private ArrayList<Category> categories;
    private CategorySelectListener listener;

    public CategoriesAdapter(Context context, ArrayList<Category> categories, CategorySelectListener listener) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder holder, int position) {

        final Category category = categories.get(position);
        Glide.with(context)
                .load(category.getImageUrl())
                .into(holder.image);
        // The width is read at bind time, so StringWrapper.wrap gets whatever width the title view
        // has at that moment.
        holder.title.setText(StringWrapper.wrap(holder.title.getWidth(), category.getName()));

        // Only the image reports taps; the title does not.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategoryClicked(category.getCategoryId(), category);
            }
        });
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_subcategory_recyclerview, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setCategories(ArrayList<Category> categories) {
        // Keeps the given list by reference and redraws all rows, with no per-item change
        // tracking.
        this.categories = categories;
        notifyDataSetChanged();
    }
}
