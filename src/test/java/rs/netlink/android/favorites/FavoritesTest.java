/*
 * Drives the favourites screen end to end under Robolectric against the shop the app talks to.
 * Helpers add and read the customer's server-side wish list through FavoritesRequests, and each
 * one blocks in AppDriver.await until its callback sets a flag. openFavorites starts MainActivity
 * with the same extra a wish-list notification carries. The first test walks through a tap, a
 * swipe with undo, the move to the basket and the empty placeholder. The second checks that the
 * cart button removes the product it was pressed for, even after its row's holder has been reused.
 */
package rs.netlink.android.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.SplashActivity;
import rs.netlink.android.api.FavoritesRequests;
import rs.netlink.android.categories.CategoriesFragment;
import rs.netlink.android.entities.Product;
import rs.netlink.android.products.ProductDetailsActivity;
import rs.netlink.android.profile.ProfileFlow;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** The wish list as the stand-in holds it, read through the app's request. */
    static List<String> wishList() {
        // Single-element arrays let the anonymous callback change state that the enclosing method
        // reads, since captured locals must be effectively final.
        final List<String> ids = new ArrayList<>();
        final boolean[] done = {false};
        FavoritesRequests.getFavorites(RuntimeEnvironment.getApplication(), new FavoritesRequests.FavoritesCallback() {
            @Override
            public void onFavorites(ArrayList<Product> products) {
                for (Product p : products) ids.add(p.getId());
                done[0] = true;
            }

            @Override
            public void onError(String message) {
                // An error answer is turned into a test failure that carries the server's message.
                throw new AssertionError(message);
            }
        });
        // Waits until onFavorites has run, so ids is complete when it is returned.
        AppDriver.await("wish list", () -> done[0]);
        return ids;
    }

    static void addFavorite(String id) {
        Product p = new Product();
        p.setId(id);
        final boolean[] done = {false};
        FavoritesRequests.addToFavorites(p, RuntimeEnvironment.getApplication(), new FavoritesRequests.AddFavoriteCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        // The label includes the id, so a wait that never ends says which product was not added.
        AppDriver.await("added " + id, () -> done[0]);
    }

    /** A wish-list notification opens the main screen on the favourites. */
    static FavoritesFragment openFavorites() {
        // Creates the device id, or reuses the stored one, before MainActivity starts.
        rs.netlink.android.old.config.AppUtils.getOrCreateDeviceId(RuntimeEnvironment.getApplication());
        AppDriver.forgetSnackbars();
        // Location was granted earlier, so no standing permission snackbar hides the list's snackbars.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The show_fragment extra with the value favorites makes MainActivity open the favourites
        // fragment instead of its default screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("show_fragment", "favorites");
        MainActivity main = AppDriver.start(MainActivity.class, intent).get();
        AppDriver.makeVisible(main);
        // The fragment is not attached as soon as start returns, so the test polls the fragment
        // manager for its tag before casting.
        AppDriver.await("favourites", () -> main.getSupportFragmentManager().findFragmentByTag("FAVORITES_FRAGMENT") != null);
        return (FavoritesFragment) main.getSupportFragmentManager().findFragmentByTag("FAVORITES_FRAGMENT");
    }

    static RecyclerView list(FavoritesFragment f) {
        return f.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Calls the fragment's swipe handler directly with a left swipe instead of simulating a
     * gesture. The row must already be laid out, because findViewHolderForAdapterPosition returns
     * null for a position that has no bound holder.
     */
    static void swipe(FavoritesFragment f, int position) {
        RecyclerView.ViewHolder holder = list(f).findViewHolderForAdapterPosition(position);
        f.onItemSwiped(holder, ItemTouchHelper.LEFT, position);
    }

    /** The action button of the shown snackbar with this message. */
    static View snackbarAction(Activity a, String message, String action) {
        AppDriver.await("snackbar " + message, () -> AppDriver.visibleTexts(a.getWindow().getDecorView()).contains(message));
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, message, View.FIND_VIEWS_WITH_TEXT);
        // A snackbar's action button sits beside its text view, so it is looked up from the
        // message view's parent. The await above guarantees that found has at least one match.
        View button = ((View) found.get(0).getParent()).findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(action, ((TextView) button).getText().toString());
        return button;
    }

    @Test
    public void favouritesListSwipeUndoCartAndEmptyState() {
        // Each test registers a new customer, so wish lists left by earlier tests do not show up.
        ProfileFlow.registerFresh();
        addFavorite("1003");
        addFavorite("2001");
        FavoritesFragment f = openFavorites();
        MainActivity main = (MainActivity) f.getActivity();
        // Waits for both the adapter count and the laid-out children. The adapter can report two
        // items before any row view exists.
        AppDriver.await("rows", () -> list(f).getAdapter().getItemCount() == 2 && list(f).getChildCount() == 2);
        List<String> texts = AppDriver.visibleTexts(f.getView());
        assertTrue(texts.toString(), texts.contains("Soundbar 2.1") && texts.contains("Usisivač bez kese"));

        // A tap opens the product's details.
        list(f).getChildAt(0).findViewById(R.id.product_title).performClick();
        // Robolectric records the started activity instead of launching it, so the intent can be
        // inspected here.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1003", details.getStringExtra("productId"));

        // Swipe removes it at the stand-in; the snackbar's undo puts it back.
        swipe(f, 0);
        // The server-side list is polled until 1003 is gone. The local list already dropped the
        // row when the swipe happened.
        AppDriver.await("removed", () -> !wishList().contains("1003"));
        assertEquals(1, list(f).getAdapter().getItemCount());
        // Row 0 was product 1003, and its title is the one that appears in the removal message.
        snackbarAction(main, "Soundbar 2.1 obrisan iz liste želja!", "UNDO").performClick();
        AppDriver.await("back", () -> wishList().contains("1003"));
        assertEquals(2, list(f).getAdapter().getItemCount());

        // The row's cart button puts the product in the basket and takes it out of the favourites.
        int inBasket = rs.netlink.android.products.ProductDetailsTest.inBasket("2001");
        AppDriver.await("rows back", () -> list(f).getChildCount() == 2);
        // The vacuum cleaner's row is found by its title, so the test does not assume the order of
        // the rows after undo.
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder h = list(f).findViewHolderForAdapterPosition(i);
            if (AppDriver.visibleTexts(h.itemView).contains("Usisivač bez kese")) {
                h.itemView.findViewById(R.id.layout_product_item_to_cart).performClick();
            }
        }
        AppDriver.await("moved to basket", () -> !wishList().contains("2001"));
        // Exactly one unit of 2001 was added to the basket, and the product left the favourites.
        assertEquals(inBasket + 1, rs.netlink.android.products.ProductDetailsTest.inBasket("2001"));
        assertEquals(1, list(f).getAdapter().getItemCount());

        // The last one swiped away leaves the placeholder, whose button opens the categories.
        swipe(f, 0);
        AppDriver.await("empty", () -> wishList().isEmpty());
        View placeholder = f.getView().findViewById(R.id.placeholderLayout);
        // An empty wish list swaps the list for the placeholder layout.
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        f.getView().findViewById(R.id.button_shop).performClick();
        // The shop button replaces the fragment in MainActivity's container with
        // CategoriesFragment.
        AppDriver.await("categories", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_activity_main) instanceof CategoriesFragment);
    }

    @Test
    public void theCartButtonTakesOutItsOwnProductAfterItsRowScrolledAway() {
        ProfileFlow.registerFresh();
        // Six favourites make a list long enough that scrolling to the end reuses the first row's
        // holder.
        String[] ids = {"1001", "1002", "1003", "2001", "2003", "3001"};
        for (String id : ids) addFavorite(id);
        FavoritesFragment f = openFavorites();
        AppDriver.await("rows", () -> list(f).getAdapter().getItemCount() == ids.length && list(f).getChildCount() > 0);
        // The product object is taken from the fragment's own list before the click, so the later
        // check follows that object and not whatever a row shows.
        Product first = f.products.get(0);
        list(f).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_product_item_to_cart).performClick();
        // Scrolled to the end before the answer comes, the row's holder goes on to show another product.
        list(f).scrollBy(0, 100000);
        AppDriver.await("moved to basket", () -> !wishList().contains(first.getId()));
        AppDriver.await("row gone", () -> list(f).getAdapter().getItemCount() == ids.length - 1);
        // indexOf returning -1 shows that the entry removed from the list is the product that was
        // pressed.
        assertEquals(-1, f.products.indexOf(first));
    }
}
