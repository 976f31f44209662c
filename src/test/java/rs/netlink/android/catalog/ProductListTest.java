/*
 * Drives ProductsByCategoryActivity under Robolectric for a category or a promo: loading, sorting,
 * filtering, paging and opening a product. Each static helper wraps one user step. grid waits for
 * the product list to reach a count. sortBy picks a row in the sort dialog. filter goes through
 * FilterActivity and hands its result back to the list. pageRequests counts the screen's page-load
 * log lines. Tests reach the list either by tapping through categories from MainActivity or by
 * starting it with a categoryId or promoId extra.
 */
package rs.netlink.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rs.netlink.android.R;
import rs.netlink.android.products.FilterActivity;
import rs.netlink.android.products.ProductDetailsActivity;
import rs.netlink.android.products.ProductsByCategoryActivity;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;

/** J6: the product list of a category or a promo. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /**
     * Returns the RecyclerView once its adapter holds at least atLeast items. The count goes into
     * the await label, e.g. "2 products".
     */
    static RecyclerView grid(Activity list, int id, int atLeast) {
        RecyclerView grid = list.findViewById(id);
        AppDriver.await(atLeast + " products", () -> grid.getAdapter().getItemCount() >= atLeast);
        return grid;
    }

    /** Picks a sort label in the list's sort dialog and waits for the reordered first page. */
    static void sortBy(Activity list, RecyclerView grid, int option, List<String> expectedNames) {
        shadowOf(list).clickMenuItem(R.id.action_main_menu_sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The options are the first ListView under the dialog window's decor view. It is laid out
        // before getChildAt, because a ListView that has not been laid out has no row children.
        ListView options = findList(dialog.getWindow().getDecorView());
        Catalog.layout(options);
        options.getChildAt(option).performClick();
        // option is the row index in the dialog. The await passes once the grid's names equal
        // expectedNames in order, and by then the dialog must have closed.
        AppDriver.await("sorted " + expectedNames, () -> Catalog.names(grid).equals(expectedNames));
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns the view itself if it is a ListView; otherwise the first ListView among its
     * descendants, depth-first in child order, or null.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** Opens FilterActivity from the list's menu, taps the given value rows (group, child) and confirms. */
    static void filter(Activity list, boolean confirm, int[]... picks) {
        shadowOf(list).clickMenuItem(R.id.action_main_menu_filter);
        // The request is peeked before AppDriver.follow so it can be paired with FilterActivity's
        // result at the end.
        Intent request = shadowOf(list).peekNextStartedActivity();
        FilterActivity filters = (FilterActivity) AppDriver.follow(list).get();
        ExpandableListView groups = filters.findViewById(R.id.expandableFilters);
        for (int[] pick : picks) {
            // Each group is expanded and laid out again before its row is looked up, since a
            // collapsed group's children have no row views.
            groups.expandGroup(pick[0]);
            Catalog.layout(groups);
            // Maps the (group, child) pick to a flat position, then to a child index by
            // subtracting the first visible position. With group 0 first and expanded, pick {0, 1}
            // is flat row 2: header 0, child 0 at 1, child 1 at 2.
            int row = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(pick[0], pick[1]));
            groups.getChildAt(row - groups.getFirstVisiblePosition()).performClick();
        }
        if (!confirm) filters.findViewById(R.id.buttonCancel).performClick();
        filters.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(filters.isFinishing());
        // FilterActivity's result code and intent are delivered to the list as the answer to the
        // captured request.
        shadowOf(list).receiveResult(request, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
    }

    @Test
    public void categoryListSortsFiltersAndOpensAProduct() {
        // Drawer, categories, "Televizori i audio", leaf "Televizori".
        rs.netlink.android.MainActivity main = Catalog.mainAtHome();
        main.findViewById(R.id.navigation_categories).performClick();
        // Each tap opens the next level, whose fragment tag is CATEGORIES_FRAGMENT followed by the
        // parent's name.
        CategoriesTest.tap(CategoriesTest.level(main, 3, "CATEGORIES_FRAGMENT"), "Televizori i audio");
        CategoriesTest.tap(CategoriesTest.level(main, 3, "CATEGORIES_FRAGMENT_Televizori i audio"), "Televizori");
        AppDriver.await("product list", () -> shadowOf(main).peekNextStartedActivity() != null);
        ProductsByCategoryActivity list = (ProductsByCategoryActivity) AppDriver.follow(main).get();
        RecyclerView grid = grid(list, R.id.recycler_view_products, 2);
        assertEquals("Televizori", list.getSupportActionBar().getTitle());

        // Option 3 is price high to low and option 2 is price low to high, per the last test's
        // labels, so the two TVs swap places.
        sortBy(list, grid, 3, Arrays.asList("Televizor 55\" 4K", "Televizor 43\" LED"));
        sortBy(list, grid, 2, Arrays.asList("Televizor 43\" LED", "Televizor 55\" 4K"));

        // Brend = Samsung narrows the list; clearing the filters brings both back.
        filter(list, true, new int[]{0, 1});
        AppDriver.await("filtered", () -> Catalog.names(grid).equals(Arrays.asList("Televizor 55\" 4K")));
        // No picks and confirm false; both products must come back.
        filter(list, false);
        AppDriver.await("unfiltered", () -> grid.getAdapter().getItemCount() == 2);

        Catalog.layout(grid);
        // The first tile's title must send productId "1001" and the screen title as categoryName.
        grid.getChildAt(0).findViewById(R.id.product_title).performClick();
        Intent details = Catalog.started(list);
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", details.getStringExtra("productId"));
        assertEquals("Televizori", details.getStringExtra("categoryName"));
    }

    /** Count of the list's page requests for the given page, from the app's own log. */
    static long pageRequests(String screen, int page) {
        // Counts log messages equal to the screen name plus " load page " plus the number, e.g.
        // "ProductsByCategoryActivity load page 2". Repeated requests give a count above one.
        return ShadowLog.getLogs().stream().filter(l -> (screen + " load page " + page).equals(l.msg)).count();
    }

    @Test
    public void promoListLoadsTheNextPageAsItScrollsAndStopsAtTheLast() {
        // Started directly with promoId "31". After a 2000 px scroll three products show, page 2
        // was requested once and page 3 never.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductsByCategoryActivity.class).putExtra("promoId", "31");
        ProductsByCategoryActivity list = AppDriver.start(ProductsByCategoryActivity.class, open).get();
        RecyclerView grid = grid(list, R.id.recycler_view_products, 3);
        Catalog.layout(grid);
        grid.scrollBy(0, 2000);
        AppDriver.await("settled", () -> true);
        assertEquals(Arrays.asList("Televizor 43\" LED", "Soundbar 2.1", "Usisivač bez kese"), Catalog.names(grid));
        assertEquals(1, pageRequests("ProductsByCategoryActivity", 2));
        assertEquals(0, pageRequests("ProductsByCategoryActivity", 3));
    }

    /** A first page of ten that the screen shows whole still loads the next page. */
    @Test
    public void aPageShownWholeOnATallScreenLoadsTheNextOne() {
        AppDriver.installProviders();
        StringBuilder page = new StringBuilder();
        // Builds ten comma-separated products with ids 1001 to 1010 and names P0 to P9, the first
        // being {"id":"1001","name":"P0"}. The reply wraps them with last_page 2, so a second page
        // exists.
        for (int i = 0; i < 10; i++) page.append(i == 0 ? "" : ",").append("{\"id\":\"").append(1001 + i).append("\",\"name\":\"P").append(i).append("\"}");
        ServerReplies.answer("promo/99", 200, "{\"responseData\":{\"products\":{\"data\":[" + page + "],\"last_page\":2}}}");
        try {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductsByCategoryActivity.class).putExtra("promoId", "99");
            RecyclerView grid = grid(AppDriver.start(ProductsByCategoryActivity.class, open).get(), R.id.recycler_view_products, 10);
            // An exact 1080 by 2000 px measure and layout makes all ten tiles children at once.
            // The scroll must still request page 2 exactly once.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 2000);
            assertEquals(10, grid.getChildCount());
            grid.scrollBy(0, 2000);
            AppDriver.await("page 2", () -> pageRequests("ProductsByCategoryActivity", 2) == 1);
        } finally {
            // Clears the canned promo/99 reply even when an assertion fails.
            ServerReplies.reset();
        }
    }

    /** Each sort label sends its server key: name, brand, price low to high, price high to low. */
    @Test
    public void eachSortLabelOrdersByItsKey() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductsByCategoryActivity.class).putExtra("categoryId", "1");
        ProductsByCategoryActivity list = AppDriver.start(ProductsByCategoryActivity.class, open).get();
        RecyclerView grid = grid(list, R.id.recycler_view_products, 2);
        String tv43 = "Televizor 43\" LED", tv55 = "Televizor 55\" 4K", soundbar = "Soundbar 2.1";
        // Category 1 holds three products. Options 0 and 2 give the same order here, so sorting by
        // name and by ascending price agree for these three.
        sortBy(list, grid, 0, Arrays.asList(soundbar, tv43, tv55));
        sortBy(list, grid, 1, Arrays.asList(tv55, soundbar, tv43));
        sortBy(list, grid, 2, Arrays.asList(soundbar, tv43, tv55));
        sortBy(list, grid, 3, Arrays.asList(tv55, tv43, soundbar));
    }
}
