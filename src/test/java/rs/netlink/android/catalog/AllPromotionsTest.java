/*
 * Opens every discounted product from the main screen's drawer and checks the list that
 * ProductsAllPromotions shows. It expects four products, then a fixed order for sort option 3. It
 * then expects a promo filter to leave two products, the same promo plus a category to leave one,
 * and clearing the filters to bring back all four. The sorting, filtering and grid helpers come
 * from ProductListTest, and the product names come from Catalog.names.
 */
package rs.netlink.android.catalog;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.allPromotions.ProductsAllPromotions;
import rs.netlink.android.testsupport.AppDriver;

/** J7: every discounted product, from the drawer, with its promo and category filters and sort. */
@RunWith(RobolectricTestRunner.class)
public class AllPromotionsTest {

    @Test
    public void drawerAllPromotionsSortsAndFiltersByPromoAndCategory() {
        MainActivity main = Catalog.mainAtHome();
        main.findViewById(R.id.navigation_all_promotions).performClick();
        ProductsAllPromotions list = (ProductsAllPromotions) AppDriver.follow(main).get();
        RecyclerView grid = ProductListTest.grid(list, R.id.recycler_view_all_promotions, 4);
        // Four is the full set of discounted products. The cleared-filter check at the end expects
        // this same count again.
        assertEquals(4, grid.getAdapter().getItemCount());

        // Sort choice at index 3 must order the four products exactly as listed.
        ProductListTest.sortBy(list, grid, 3, Arrays.asList(
                "Frižider kombinovani", "Televizor 43\" LED", "Usisivač bez kese", "Soundbar 2.1"));

        // Promo "Najbolje cene", then also category "Kućni aparati".
        ProductListTest.filter(list, true, new int[]{0, 1});
        // Filtering reloads the grid asynchronously, so the test polls until the names match
        // rather than asserting at once.
        AppDriver.await("promo filter", () -> Catalog.names(grid).equals(Arrays.asList("Frižider kombinovani", "Televizor 43\" LED")));
        ProductListTest.filter(list, true, new int[]{1, 1});
        AppDriver.await("promo and category filter", () -> Catalog.names(grid).equals(Arrays.asList("Frižider kombinovani")));

        ProductListTest.filter(list, false);
        // With filters off, the count must return to the unfiltered four.
        AppDriver.await("filters cleared", () -> grid.getAdapter().getItemCount() == 4);
    }
}
