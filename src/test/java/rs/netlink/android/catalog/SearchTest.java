/*
 * Drives SearchActivity opened from MainActivity's menu by typing into its field and reading the
 * result grid, toasts and dialogs. Server traffic is measured by counting the app's "Starting
 * Search request" log lines. That count shows whether a term was not searched, was answered from
 * the cache, or was run as a command.
 */
package rs.netlink.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.SearchActivity;
import rs.netlink.android.testsupport.AppDriver;

/** J8: search from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static long searchRequests() {
        return ShadowLog.getLogs().stream().filter(l -> "Starting Search request".equals(l.msg)).count();
    }

    private static java.util.List<String> texts(Dialog dialog) {
        return AppDriver.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Home's search action, as a user opens it. */
    private static SearchActivity openSearch() {
        MainActivity main = Catalog.mainAtHome();
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_main_menu_search);
        return (SearchActivity) AppDriver.follow(main).get();
    }

    @Test
    public void typedTermsShowMatchesOrNoResultsAndRepeatsComeFromTheCache() {
        SearchActivity search = openSearch();
        EditText field = search.findViewById(R.id.editSearch);
        RecyclerView grid = search.findViewById(R.id.recycler_products_view);

        // Two letters are not searched.
        field.setText("te");
        // A two-letter term must log no search request.
        assertEquals(0, searchRequests());

        field.setText("Televizor ");
        AppDriver.await("results", () -> grid.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Televizor 43\" LED", "Televizor 55\" 4K"), Catalog.names(grid));

        field.setText("nepostojeci");
        AppDriver.await("no results", () -> search.getString(R.string.no_results).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getAdapter().getItemCount());

        // The same word in lower case and without the trailing space must show two items at once,
        // with no await and no new request. It is therefore served from what the earlier search
        // kept.
        long before = searchRequests();
        field.setText("televizor");
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(before, searchRequests());
    }

    /** A tile reused for a discounted product after one without a discount shows the discount again. */
    @Test
    public void reusedTileShowsTheDiscountOfItsNewProduct() {
        SearchActivity search = openSearch();
        EditText field = search.findViewById(R.id.editSearch);
        RecyclerView grid = search.findViewById(R.id.recycler_products_view);

        field.setText("konzola");
        AppDriver.await("undiscounted result", () -> grid.getAdapter().getItemCount() == 1);
        Catalog.layout(grid);
        android.view.View tile = grid.getChildAt(0);
        assertEquals(android.view.View.GONE, tile.findViewById(R.id.product_discount).getVisibility());

        field.setText("vivax");
        AppDriver.await("discounted results", () -> grid.getAdapter().getItemCount() == 2);
        Catalog.layout(grid);
        // The tile captured for the undiscounted product must be reused for one of the two new
        // rows, and its discount view must be visible again.
        assertTrue(tile == grid.getChildAt(0) || tile == grid.getChildAt(1));
        assertEquals(android.view.View.VISIBLE, tile.findViewById(R.id.product_discount).getVisibility());
    }

    @Test
    public void developerCommandsShowTheirDialogs() {
        SearchActivity search = openSearch();
        EditText field = search.findViewById(R.id.editSearch);

        // The !c! prefix runs a command instead of a search. The second command is typed in upper
        // case, so prefix and command are matched regardless of case.
        field.setText("!c!list");
        AppDriver.await("list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Available commands", "LIST\nINFO\nCRASH"), texts(ShadowDialog.getLatestDialog()));

        field.setText("!C!INFO");
        AppDriver.await("info", () -> texts(ShadowDialog.getLatestDialog()).get(0).equals("App info"));
        assertTrue(texts(ShadowDialog.getLatestDialog()).get(1).contains("Version: 2.4.47 (24161)"));

        Dialog shown = ShadowDialog.getLatestDialog();
        field.setText("!c!crash");
        // After the crash command the latest dialog is still the info dialog, and none of the
        // three commands logged a search request.
        AppDriver.await("crash", () -> true);
        assertTrue(shown == ShadowDialog.getLatestDialog());
        assertEquals(0, searchRequests());
    }
}
