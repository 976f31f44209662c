/*
 * Robolectric tests that follow product details into the screens it starts. These are the
 * description and specification web pages, the list of shops holding the product, and the
 * camera-based AR viewer. openFrom clicks a frame on the details screen and waits until an
 * activity start is queued. It then returns whatever AppDriver.follow yields for it. The AR test
 * reads the viewer's private image index by reflection through arIndex, and also checks the camera
 * permission refusal path.
 */
package rs.netlink.android.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.netlink.android.R;
import rs.netlink.android.stores.StoresActivity;
import rs.netlink.android.testsupport.AppDriver;

/** The screens product details opens: description, specification, AR view, where to buy. */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    /**
     * The wait is needed because the click may start the next screen asynchronously. Without it,
     * follow could find no queued intent.
     */
    static Activity openFrom(ProductDetailsActivity details, int frame) {
        details.findViewById(frame).performClick();
        AppDriver.await("next screen", () -> shadowOf(details).peekNextStartedActivity() != null);
        return AppDriver.follow(details).get();
    }

    @Test
    public void descriptionAndSpecificationShowTheProduct() {
        ProductDetailsActivity details = ProductDetailsTest.open("1001");
        Activity description = openFrom(details, R.id.frame_detailed_description);
        List<String> texts = AppDriver.visibleTexts(description.getWindow().getDecorView());
        // The product code and its name must both be among the texts visible on the description
        // screen.
        assertTrue(texts.toString(), texts.contains("TV-43-01") && texts.contains("Televizor 43\" LED"));
        WebView page = description.findViewById(R.id.wvDescription);
        // Handed over as it stands, so a '#', '%' or a letter such as 'ž' is no URL escape.
        assertEquals(details.product.getDescription(), shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>Televizor 43\" LED (Vivax).</p>"));

        Activity specification = openFrom(details, R.id.frame_detailed_specification);
        // The specification screen reuses the wvDescription WebView id for its table.
        String table = shadowOf((WebView) specification.findViewById(R.id.wvDescription)).getLastLoadDataWithBaseURL().data;
        for (rs.netlink.android.entities.ProductSpecification s : details.product.getSpecifications()) {
            // Names and values are compared in their HTML-escaped form, because that is how the
            // table carries them. A raw '&' or '<' would otherwise never match.
            assertTrue(table, table.contains(android.text.TextUtils.htmlEncode(s.getName()))
                    && table.contains(android.text.TextUtils.htmlEncode(s.getValue())));
        }
        // Names and values keep their colours: valid CSS declarations only.
        assertFalse(table, table.contains("color="));
    }

    @Test
    public void whereToBuyListsTheShopsThatHoldTheProduct() {
        ProductDetailsActivity details = ProductDetailsTest.open("1001");
        Activity stores = openFrom(details, R.id.frame_where_to_buy);
        // The where-to-buy frame opens the stores screen.
        assertTrue(stores instanceof StoresActivity);
        // The shop list arrives asynchronously, so the test waits for the Belgrade shop's row
        // before checking what is absent.
        AppDriver.await("stores", () -> AppDriver.visibleTexts(stores.getWindow().getDecorView())
                .contains("Prodavnica Beograd Centar"));
        // The Novi Sad shop holds none of it.
        assertFalse(AppDriver.visibleTexts(stores.getWindow().getDecorView()).contains("Prodavnica Novi Sad"));
    }

    static int arIndex(Activity ar) throws Exception {
        // imageIndex is private, so it is read by reflection. Renaming the field breaks this test
        // only at run time.
        java.lang.reflect.Field f = ProductARLightActivity.class.getDeclaredField("imageIndex");
        f.setAccessible(true);
        return f.getInt(ar);
    }

    @Test
    public void arScreenAsksForTheCameraAndPagesTheArImages() throws Exception {
        ProductDetailsActivity details = ProductDetailsTest.open("2003");
        // Product 2003 has an AR image, so its AR entry is shown.
        assertEquals(View.VISIBLE, details.arLightImage.getVisibility());

        Activity refused = openFrom(details, R.id.ivARLight);
        // The AR screen asks for the camera as soon as it opens. The test then answers that
        // request itself with request code 200.
        assertEquals(Manifest.permission.CAMERA, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        refused.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refused camera closes the screen.
        assertTrue(refused.isFinishing());

        Activity granted = openFrom(details, R.id.ivARLight);
        // The permission is granted in the shadow application first, so later permission checks on
        // the screen also see it as held.
        shadowOf(granted.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        granted.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granted, the screen comes back set up with the camera and the AR images.
        Activity ar = AppDriver.follow(granted).get();
        View next = ar.findViewById(R.id.next), previous = ar.findViewById(R.id.previous);
        // Previous at index 0 stays at 0 and does not wrap. Three nexts from 0 stop at 2, and one
        // previous then gives 1.
        previous.performClick();
        assertEquals(0, arIndex(ar));
        for (int i = 0; i < 3; i++) next.performClick();
        assertEquals(2, arIndex(ar));
        previous.performClick();
        assertEquals(1, arIndex(ar));
        // With no camera held (opening it failed, as when it is busy), a surface change starts no preview.
        ((android.view.SurfaceHolder.Callback) ar).surfaceChanged(null, 0, 640, 480);
        assertFalse(ar.isFinishing());
    }
}
