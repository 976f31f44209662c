/*
 * Drives MainActivity's home screen in Robolectric as a guest and checks where each part of it
 * leads. Each test reads views from the fragment tagged HOME_FRAGMENT and clicks them. It then
 * takes the next started activity's intent from Catalog.started and checks the target class and
 * extras. The third test logs a user in and drives the lifecycle by hand around the
 * expired-password dialog. Its stored user is replaced in a finally block.
 */
package rs.netlink.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.SearchActivity;
import rs.netlink.android.categories.CategoriesFragment;
import rs.netlink.android.products.ProductDetailsActivity;
import rs.netlink.android.products.ProductsByCategoryActivity;
import rs.netlink.android.profile.authorization.login.LoginActivity;
import rs.netlink.android.profile.authorization.registration.RegisterActivity;
import rs.netlink.android.testsupport.AppDriver;

/** J4: home as the main screen shows it to a guest. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Covers the whole home fragment on one MainActivity: promo strip and tabs, promo list, banner
     * pager, category grid, guest buttons and social links, in that order. Each click's started
     * intent is read before the next click.
     */
    @Test
    public void homeShowsBannersPromosAndCategoriesAndLeadsOnFromEach() {
        MainActivity main = Catalog.mainAtHome();
        View home = main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT").getView();

        // Promo tabs over the strip: one tab (first half of two promos) and that promo's first page.
        LinearLayout tabs = home.findViewById(R.id.promo_header_titles);
        // The strip fills in asynchronously, so the tab texts are read only once at least two
        // children exist. The assertion below pins the count at exactly two.
        AppDriver.await("promo strip", () -> ((ViewGroup) home.findViewById(R.id.promo_header_container)).getChildCount() >= 2);
        assertEquals(Arrays.asList("Zimska akcija"), AppDriver.visibleTexts(tabs));
        ViewGroup strip = home.findViewById(R.id.promo_header_container);
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(0).findViewById(R.id.product_title).performClick();
        Intent details = Catalog.started(main);
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());

        // The second promo is listed below with its own products.
        ViewGroup promoLists = home.findViewById(R.id.promo_list_container);
        // Exactly one promo list entry is expected. The await then checks for the RecyclerView,
        // its adapter and at least two items, since any of them may still be missing while it
        // loads.
        assertEquals(1, promoLists.getChildCount());
        AppDriver.await("promo list", () -> {
            RecyclerView list = promoLists.findViewById(R.id.fragment_promo_recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        assertTrue(AppDriver.visibleTexts(promoLists).contains("Najbolje cene"));

        // Banners: the pager holds all four from `home`.
        ViewPager banners = home.findViewById(R.id.view_pager_banners);
        assertEquals(4, banners.getAdapter().getCount());

        // Category grid: a category with children opens its level.
        List<String> texts = AppDriver.visibleTexts(home.findViewById(R.id.categories_container));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Televizori i audio", "Kućni aparati", "Igre")));
        findByText(home.findViewById(R.id.categories_container), "Kućni aparati").performClick();
        AppDriver.await("sub-categories", () -> {
            // The sub-level is a CategoriesFragment whose tag is CATEGORIES_FRAGMENT_ followed by
            // the tapped parent's name. Its adapter must hold exactly two children.
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("CATEGORIES_FRAGMENT_Kućni aparati");
            return f instanceof CategoriesFragment && f.getView() != null
                    && ((RecyclerView) f.getView().findViewById(R.id.fragment_categories_recycler_view)).getAdapter().getItemCount() == 2;
        });
        // Pops the sub-category level at once, so home is the shown fragment again before the leaf
        // is tapped.
        main.getSupportFragmentManager().popBackStackImmediate();
        // A leaf opens its products.
        findByText(home.findViewById(R.id.categories_container), "Igre").performClick();
        Intent leaf = Catalog.started(main);
        assertEquals(ProductsByCategoryActivity.class.getName(), leaf.getComponent().getClassName());
        // The leaf Igre must pass its id as the string extra categoryId, here "3".
        assertEquals("3", leaf.getStringExtra("categoryId"));

        // A guest gets log-in and register.
        home.findViewById(R.id.logInButton).performClick();
        assertEquals(LoginActivity.class.getName(), Catalog.started(main).getComponent().getClassName());
        home.findViewById(R.id.registerButton).performClick();
        assertEquals(RegisterActivity.class.getName(), Catalog.started(main).getComponent().getClassName());

        // Social links open their pages.
        for (int id : new int[]{R.id.facebookWrapper, R.id.instagramWrapper, R.id.linkedinWrapper, R.id.youtubeWrapper}) {
            home.findViewById(id).performClick();
            Intent view = Catalog.started(main);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith("http"));
        }
    }

    /** Banner routing by type: category, promo_<id>, product and search each open their screen. */
    @Test
    public void eachBannerTypeOpensItsScreen() {
        MainActivity main = Catalog.mainAtHome();
        ViewPager banners = main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT").getView()
                .findViewById(R.id.view_pager_banners);
        // A detached FrameLayout serves as the container for instantiateItem, so each banner page
        // is built on demand whatever page the pager shows.
        FrameLayout scratch = new FrameLayout(main);
        // Rows line up with banner positions 0 to 3: activity class, extra key, expected value.
        // Row 1, for example, expects the promo banner to open ProductsByCategoryActivity with
        // promoId "31".
        String[][] expected = {
                {ProductsByCategoryActivity.class.getName(), "categoryId", "11"},
                {ProductsByCategoryActivity.class.getName(), "promoId", "31"},
                {ProductDetailsActivity.class.getName(), "productId", "2001"},
                {SearchActivity.class.getName(), "search-terms", "televizor"}};
        for (int i = 0; i < expected.length; i++) {
            View page = (View) banners.getAdapter().instantiateItem(scratch, i);
            page.findViewById(R.id.banner_image).performClick();
            Intent opened = Catalog.started(main);
            assertEquals(expected[i][0], opened.getComponent().getClassName());
            assertEquals(expected[i][2], opened.getStringExtra(expected[i][1]));
        }
    }

    /** A logged-in user whose password has expired must ask for a reset e-mail before going on. */
    @Test
    public void expiredPasswordDialogSendsTheResetMailAndLeadsToLogIn() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The login happens before MainActivity starts, so that start runs with a stored user.
        AppDriver.logIn("marko@example.com", "Marko2025");

        try {
            expiredDialogLeadsToLogIn(app);
        } finally {
            // Runs even when an assertion fails: a blank User replaces the stored one, so the
            // login does not outlive this test.
            rs.netlink.android.misc.PreferencesManager.getInstance(app).saveUser(new rs.netlink.android.entities.User());
        }
    }

    private static void expiredDialogLeadsToLogIn(android.content.Context app) {
        // The ActivityController is kept because the lifecycle is driven by hand below.
        org.robolectric.android.controller.ActivityController<MainActivity> shown = AppDriver.start(MainActivity.class, new Intent(app, MainActivity.class));
        MainActivity main = shown.get();
        AppDriver.await("expired dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // back in the app the password is checked again; the dialog already shown stays the only one
        shown.pause().stop().restart().start().resume();
        // Waits until two seconds of wall-clock time have passed, giving the check after resume
        // time to run before the showing dialogs are counted.
        long checked = System.currentTimeMillis() + 2000;
        AppDriver.await("second check", () -> System.currentTimeMillis() > checked);
        // Of all dialogs ever shown, exactly one may still be showing.
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing).count());
        View home = main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT").getView();
        assertEquals(View.GONE, home.findViewById(R.id.authorizationContainer).getVisibility());

        // The captured dialog's OK button must lead to LoginActivity, close the dialog and leave
        // the stored user without a token.
        dialog.findViewById(R.id.okButton).performClick();
        AppDriver.await("log-in screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), Catalog.started(main).getComponent().getClassName());
        assertTrue(!dialog.isShowing());
        assertTrue(!rs.netlink.android.misc.PreferencesManager.getInstance(app).getUser().hasToken());
    }

    /**
     * Depth-first search, in child order, for a TextView whose text equals the given string. On a
     * match it walks up the parents until a view with a click listener, or the topmost View
     * ancestor if none has one. Clicking the result therefore fires the tile's handler rather than
     * the label's. Returns null when nothing matches.
     */
    static View findByText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            View v = root;
            while (v.getParent() instanceof View && !v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
