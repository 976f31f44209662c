package rs.netlink.android.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.api.CartApi;
import rs.netlink.android.entities.CardType;
import rs.netlink.android.entities.PaymentMethod;
import rs.netlink.android.entities.Product;
import rs.netlink.android.profile.ProfileFlow;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    /**
     * Returns only once the screen's product field is set, so callers can read the loaded product
     * and its views straight away.
     */
    static ProductDetailsActivity open(String productId) {
        // The splash screen gives every install its device id before any other screen runs.
        rs.netlink.android.old.config.AppUtils.getOrCreateDeviceId(RuntimeEnvironment.getApplication());
        AppDriver.forgetSnackbars();
        // A tapped notification (and every tile and banner) starts the screen with the product id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("productId", productId).putExtra("notification_alert", "Akcija");
        ProductDetailsActivity a = AppDriver.start(ProductDetailsActivity.class, intent).get();
        AppDriver.makeVisible(a);
        AppDriver.await("product " + productId, () -> a.product != null);
        return a;
    }

    /** As the profile's log-out row stores it: an empty user. */
    static void logOut() {
        AppDriver.installProviders();
        rs.netlink.android.misc.PreferencesManager.getInstance(RuntimeEnvironment.getApplication())
                .saveUser(new rs.netlink.android.entities.User());
    }

    /**
     * Collects every visible string under the window's decor view, which also covers snackbars
     * shown on the screen.
     */
    static List<String> texts(ProductDetailsActivity a) {
        return AppDriver.visibleTexts(a.getWindow().getDecorView());
    }

    /**
     * getNextStartedActivity removes the intent from Robolectric's queue, so successive calls see
     * successive launches, and a missing launch fails at once.
     */
    static Intent nextStarted(ProductDetailsActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void guestSeesTheProductAndIsSentToLogIn() throws Exception {
        // The zoom hint was dismissed with OK on an earlier visit.
        rs.netlink.android.misc.PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setPhotoZoomInfoShown(false);
        // The stored user is emptied before the screen opens, so it loads as a guest.
        logOut();
        ProductDetailsActivity a = open("1001");
        List<String> shown = texts(a);
        for (String s : new String[]{"TV-43-01", "Televizor 43\" LED", "-14%", "36.999,00 RSD", "42.999,00 RSD",
                "6.000,00 RSD", "35.999,00 RSD", "1.028,00 RSD", "4.50", "Glasova 2", "Na stanju"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        assertEquals(View.VISIBLE, a.imagesPager.getVisibility());
        // Product 1001 has two images, so the pager is shown with two pages.
        assertEquals(2, a.imagesPager.getAdapter().getCount());

        // A guest who rates is asked to log in.
        a.ratingLayout.performClick();
        AppDriver.await("rating snackbar", () -> texts(a).contains(a.getString(R.string.product_details_login_required)));

        // The countdown shows the time left to countdown_end and keeps that pace as the clock runs.
        AppDriver.await("ticks", () -> true);
        // Runs the main looper through 30 seconds of clock time so the countdown ticks on before
        // it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        long left = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2027-01-31 23:59:59").getTime()
                - System.currentTimeMillis()) / 1000;
        // The text is split on " dana " and on colons; for example "12 dana 03:04:05" gives
        // 12·86400 + 3·3600 + 4·60 + 5 = 1047845 seconds.
        String[] parts = a.timeText.getText().toString().split(" dana |:");
        long shownLeft = Long.parseLong(parts[0]) * 86400 + Long.parseLong(parts[1]) * 3600
                + Long.parseLong(parts[2]) * 60 + Long.parseLong(parts[3]);
        // A three-second margin covers the time between reading the clock and the last tick of the
        // countdown.
        assertTrue(a.timeText.getText() + " vs " + left + " s", Math.abs(shownLeft - left) <= 3);

        // The five gadget icons are shown, drawn from the served SVG; each opens its bubble with the gadget's text.
        int[] gadgets = {R.id.gadgetTruck, R.id.gadgetCalendar, R.id.gadgetTicket, R.id.gadgetTick, R.id.gadgetHeadphones};
        for (int id : gadgets) {
            ImageView icon = a.findViewById(id);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // The icon's drawable becomes a PictureDrawable only after the SVG has been fetched
            // and drawn, hence the wait.
            AppDriver.await("gadget svg", () -> icon.getDrawable() instanceof PictureDrawable);
        }
        // gadgetPopup is private, so reflection reads whichever bubble was opened last.
        java.lang.reflect.Field f = ProductDetailsActivity.class.getDeclaredField("gadgetPopup");
        f.setAccessible(true);
        // The icons are clicked in the same order as the product's gadget list, so index i pairs
        // each icon with its gadget's title and text.
        for (int i = 0; i < gadgets.length; i++) {
            a.findViewById(gadgets[i]).performClick();
            PopupWindow bubble = (PopupWindow) f.get(a);
            assertTrue(bubble.isShowing());
            List<String> bubbleTexts = AppDriver.visibleTexts(bubble.getContentView());
            assertTrue(bubbleTexts.contains(a.product.getProductGadgetArrayList().get(i).getTitle()));
            assertTrue(bubbleTexts.contains(a.product.getProductGadgetArrayList().get(i).getText()));
        }
        // After the loop the bubble still belongs to the last icon clicked, the headphones one.
        assertTrue(AppDriver.visibleTexts(((PopupWindow) f.get(a)).getContentView()).contains("Tehnička podrška"));

        // The loan info dialog.
        a.findViewById(R.id.howToGetALoan).performClick();
        Dialog loan = ShadowDialog.getLatestDialog();
        assertTrue(loan.isShowing());
        assertTrue(AppDriver.visibleTexts(loan.getWindow().getDecorView()).contains(a.getString(R.string.read_more_about_web_credit)));
        // Dismissed so that later dialog lookups are not confused by this one.
        loan.dismiss();

        // Reserving sends a guest to the profile; the cart icon opens the cart; share sends the link.
        a.findViewById(R.id.takeOverInStoreInlineTxt).performClick();
        // A guest who reserves is sent to MainActivity's profile fragment.
        assertEquals("profile", nextStarted(a).getStringExtra("show_fragment"));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_main_menu_show_cart));
        Intent cart = nextStarted(a);
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("cart", cart.getStringExtra("show_fragment"));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_main_menu_share));
        // Share launches a chooser whose EXTRA_INTENT holds the actual share intent carrying the
        // product link.
        Intent share = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.shop.example/proizvod/1001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Starts at -1 so the wait can tell an answered cart from an empty one; the callback sums
     * quantities over every row with the id, for example rows of 1 and 2 give 3.
     */
    public static int inBasket(String productId) {
        final int[] qty = {-1};
        CartApi.getCart("", RuntimeEnvironment.getApplication(), new CartApi.CartLoadCallback() {
            @Override
            public void onCartLoaded(ArrayList<Product> products, boolean v, CardType c, String a, String b, String d,
                                     String e, ArrayList<PaymentMethod> ps) {
                int n = 0;
                for (Product p : products) if (productId.equals(p.getId())) n += p.getQty();
                qty[0] = n;
            }

            @Override
            public void onCartError(int id, String error) {
                throw new AssertionError(error);
            }
        });
        AppDriver.await("basket", () -> qty[0] >= 0);
        return qty[0];
    }

    @Test
    public void addToCartGrowsTheBasketAndTheSnackbarUndoesIt() {
        ProductDetailsActivity a = open("1003");
        int before = inBasket("1003");
        a.addToCartButtons[0].performClick();
        AppDriver.await("added snackbar", () -> texts(a).contains(a.getString(R.string.product_added_to_cart)));
        // The basket is compared with its own earlier count, since earlier tests may already have
        // put 1003 in it.
        assertEquals(before + 1, inBasket("1003"));

        // The snackbar's action view comes from the material library's own id and reads as the
        // delete string.
        View undo = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(a.getString(R.string.delete), ((TextView) undo).getText().toString());
        undo.performClick();
        // Undo sends a removal, so the count is polled until it is back to its earlier value.
        AppDriver.await("removed", () -> inBasket("1003") == before);
    }

    @Test
    public void loggedInUserVotesFavouritesAndReserves() {
        ProfileFlow.registerFresh();
        ProductDetailsActivity a = open("1003");
        // The recommended rows are counted here so the check after voting can show they were not
        // rebuilt twice.
        int rows = ((android.view.ViewGroup) a.findViewById(R.id.recommended_products_container)).getChildCount();

        float[] ratings = new float[2];
        // Voting one star and then five must raise the average between the two reads.
        int[] stars = {1, 5};
        for (int i = 0; i < 2; i++) {
            a.ratingLayout.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((RatingBar) d.findViewById(R.id.product_rating_bar)).setRating(stars[i]);
            String before = a.ratingText.getText().toString();
            d.findViewById(R.id.button_vote).performClick();
            // The rating text changes only once the vote's reply has been applied, which marks the
            // vote as done.
            AppDriver.await("vote", () -> !a.ratingText.getText().toString().equals(before));
            ratings[i] = a.product.getRatingAverage();
        }
        assertTrue(ratings[1] > ratings[0]);
        assertEquals(rows, ((android.view.ViewGroup) a.findViewById(R.id.recommended_products_container)).getChildCount());

        // Favourite on and off, both rows in step.
        a.favoriteOffButtons[1].performClick();
        AppDriver.await("favourite on", () -> a.favoriteOnButtons[0].getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.favoriteOffButtons[1].getVisibility());
        assertEquals(1, open("1003").product.getWishlist());
        a.favoriteOnButtons[0].performClick();
        AppDriver.await("favourite off", () -> a.favoriteOffButtons[0].getVisibility() == View.VISIBLE);
        assertEquals(0, open("1003").product.getWishlist());

        // Reserve for click-and-collect opens the click-and-collect cart.
        a.findViewById(R.id.takeOverInStoreInlineTxt).performClick();
        // peek leaves the intent queued so that nextStarted can still take it.
        AppDriver.await("reserved", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("click_and_collect_fragment_cart", nextStarted(a).getStringExtra("show_fragment"));
    }

    /** Share tapped before the product came (here the shop fails it) shares nothing. */
    @Test
    public void shareBeforeTheProductCameSharesNothing() {
        // Forcing a 500 for this product keeps the screen from ever getting it.
        rs.netlink.android.testsupport.ServerReplies.answer("/product/1001?", 500, "{}");
        try {
            // The screen is started directly rather than through open, which would wait for a
            // product that never comes.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("productId", "1001");
            ProductDetailsActivity a = AppDriver.start(ProductDetailsActivity.class, intent).get();
            // The share item still counts as handled, yet it starts nothing.
            assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_main_menu_share)));
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            rs.netlink.android.testsupport.ServerReplies.reset();
        }
    }

    @Test
    public void galleryGoesFullScreenAndBackKeepsTheScreen() throws Exception {
        ProductDetailsActivity a = open("2003");
        // Product 2003 has three images.
        assertEquals(3, a.imagesPager.getAdapter().getCount());
        java.lang.reflect.Field f = ProductDetailsActivity.class.getDeclaredField("imagesPopup");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(a);
        // What a double tap on a gallery image does.
        assertTrue(ProductDetailsActivity.showImagesInPopup(a.findViewById(R.id.product_root), popup));
        assertTrue(popup.isShowing());
        // Back first closes the full-screen popup instead of leaving the screen.
        a.onBackPressed();
        assertFalse(popup.isShowing());
        assertFalse(a.isFinishing());
        // Closing the popup has to put the gallery's container back into its own parent on the
        // screen.
        assertEquals(R.id.view_pager_images_container_parent,
                ((View) a.findViewById(R.id.view_pager_images_container).getParent()).getId());

        // A product with one image shows it in the zoomable view instead of the pager.
        a.product.setImages(new ArrayList<>(a.product.getImages().subList(0, 1)));
        // The trimmed product is shown again through the load callback, as if it had just arrived.
        a.onProductLoaded(a.product);
        assertEquals(View.VISIBLE, a.productImage.getVisibility());
        assertEquals(View.GONE, a.imagesPager.getVisibility());
    }
}
