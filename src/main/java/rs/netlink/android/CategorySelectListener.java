/*
 * A callback for a selected category that passes both its numeric id and the Category object.
 */
package rs.netlink.android;

import rs.netlink.android.entities.Category;

public interface CategorySelectListener {
    void onCategoryClicked(int categoryId, Category category);
}
