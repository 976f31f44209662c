/*
 * Walks the drawer's categories from the home screen down to leaves. A top-level leaf ("Igre")
 * starts a product list with id 3. A parent ("Televizori i audio") opens a child level whose
 * fragment tag carries its name. An empty leaf shows the no-products toast and starts nothing, and
 * a leaf with products starts ProductsByCategoryActivity with id 11. level and tap are static so
 * that other tests can reuse them.
 */
package rs.netlink.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.categories.CategoriesFragment;
import rs.netlink.android.products.ProductsByCategoryActivity;
import rs.netlink.android.testsupport.AppDriver;

/** J5: the drawer's categories, level by level down to a leaf. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Waits until the main container holds a CategoriesFragment with the given tag, a view and at
     * least minCount categories. It then lays the list out so that its rows exist as child views
     * for tap.
     */
    static RecyclerView level(MainActivity main, int minCount, String tag) {
        AppDriver.await("a category level", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_activity_main);
            if (!(f instanceof CategoriesFragment) || f.getView() == null || !tag.equals(f.getTag())) return false;
            RecyclerView list = f.getView().findViewById(R.id.fragment_categories_recycler_view);
            return list.getAdapter().getItemCount() >= minCount;
        });
        // Looked up again after the wait because the fragment found inside the lambda is not kept.
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_activity_main)
                .getView().findViewById(R.id.fragment_categories_recycler_view);
        Catalog.layout(list);
        return list;
    }

    /**
     * Clicks the image of the first laid-out cell whose visible text contains the name, with
     * newlines turned into spaces so that a wrapped name still matches. The match is by substring,
     * so "Televizori" would also match "Televizori i audio" if that cell came first. Only rows
     * that exist after layout are searched; a miss throws and lists what was visible.
     */
    static void tap(RecyclerView level, String name) {
        for (int i = 0; i < level.getChildCount(); i++) {
            View cell = level.getChildAt(i);
            if (AppDriver.visibleTexts(cell).toString().replace("\n", " ").contains(name)) {
                cell.findViewById(R.id.category_image).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not among " + AppDriver.visibleTexts(level));
    }

    @Test
    public void drawerCategoriesLeadDownToALeafsProductsOrSayItIsEmpty() {
        MainActivity main = Catalog.mainAtHome();
        main.findViewById(R.id.navigation_categories).performClick();

        RecyclerView top = level(main, 3, "CATEGORIES_FRAGMENT");
        tap(top, "Igre");
        AppDriver.await("product list of a top-level leaf", () -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so the null check after the
        // empty leaf sees only starts that happened after this one.
        Intent games = shadowOf(main).getNextStartedActivity();
        assertEquals("3", games.getStringExtra("categoryId"));
        assertEquals("Igre", games.getStringExtra("categoryName"));

        tap(top, "Televizori i audio");
        // A child level's fragment tag is "CATEGORIES_FRAGMENT_" followed by the parent's name.
        RecyclerView tv = level(main, 3, "CATEGORIES_FRAGMENT_Televizori i audio");
        assertEquals(3, tv.getAdapter().getItemCount());

        tap(tv, "Projektori");
        // An empty leaf answers only with a toast, so the test waits for one to appear.
        AppDriver.await("no products toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.there_are_currently_no_products), ShadowToast.getTextOfLatestToast());
        // No product list may open for a category with no products.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);

        tap(tv, "Televizori");
        AppDriver.await("product list", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent list = shadowOf(main).getNextStartedActivity();
        // Unlike the top-level leaf, this leaf's intent is also checked for its target activity.
        assertEquals(ProductsByCategoryActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("11", list.getStringExtra("categoryId"));
        assertEquals("Televizori", list.getStringExtra("categoryName"));
    }
}
