/*
 * Sends Google Analytics hits through the tracker held by the application object: plain screen
 * views, product detail views, and enhanced-ecommerce checkout or purchase steps. Each method sets
 * the screen name on the shared tracker before sending. The ecommerce methods also set the
 * currency to RSD and tag hits with the app version in custom dimension 5. Checkout hits add every
 * basket item and sum price times quantity into the transaction revenue.
 */
package rs.netlink.android.old.config;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;

import rs.netlink.android.TehnomanijaApplication;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.adapters.items.BasketItem;
import rs.netlink.android.old.adapters.items.ProductItem;

public class AnalyticsTracker {

    public static void sendScreen(Activity activity, String screenName) {

        Logger.logMessage("sending screen " + screenName);
        // The activity's Application must be TehnomanijaApplication, or this cast throws
        // ClassCastException.
        Tracker tracker = ((TehnomanijaApplication) activity.getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    public static void sendProductView(Activity activity, String screenName, String listName, ProductItem product) {
        Logger.logMessage("send productView" + product);
        Product analyticsProduct = new Product();
        analyticsProduct.setId(product.getId());
        analyticsProduct.setName(product.getName());
        analyticsProduct.setBrand(product.getBrand());
        // The price sent is the mpPrice, not the cash price, and the list name goes in as the
        // category.
        analyticsProduct.setPrice(product.getMpPrice());
        analyticsProduct.setCategory(listName);

        ProductAction productAction = new ProductAction("detail");

        HitBuilders.ScreenViewBuilder productView = new HitBuilders.ScreenViewBuilder().addProduct(analyticsProduct).setProductAction(productAction)
                .setCustomDimension(5, getAppVersion(activity));

        Tracker tracker = ((TehnomanijaApplication) activity.getApplication()).getTracker();
        tracker.setScreenName(screenName);
        Logger.logMessage("sending screen " + screenName + " (sendProductView");
        // "&cu" is the Measurement Protocol currency code parameter; because it is set on the
        // tracker, it stays in place for later hits from the same tracker.
        tracker.set("&cu", "RSD");
        tracker.send(productView.build());
    }

    public static void sendCheckoutPurchase(Activity activity, String screenName, CheckoutStep checkoutStep,
                                            ArrayList<BasketItem> aItems, String transactionId,
                                            String registrationType) {

        HitBuilders.ScreenViewBuilder productCheckOutPurchase = new HitBuilders.ScreenViewBuilder();
        productCheckOutPurchase.setCustomDimension(2, registrationType);
        productCheckOutPurchase.setCustomDimension(5, getAppVersion(activity));

        Logger.logMessage(String.format("sendProductCheckOutPurchase %s step=%s", aItems, checkoutStep.getStepNumber()));

        // Example: items priced 1000 with quantity 2 and 500 with quantity 1 give revenue 2500. A
        // null list sends no products and revenue 0.
        Double total = 0d;
        Product analyticsProduct;
        if (aItems != null) {
            for (BasketItem item : aItems) {

                analyticsProduct = toAnalyticsProduct(item);
                analyticsProduct.setCustomDimension(2, registrationType);
                analyticsProduct.setCustomDimension(5, getAppVersion(activity));
                productCheckOutPurchase.addProduct(analyticsProduct);
                total += item.getMpPrice() * item.getQuantity();
            }
        }

        ProductAction productAction;
        // PURCHASE sends a purchase action with no step number. Every other step sends a checkout
        // action numbered by getStepNumber, so VIEW_BASKET is step 1 and CHECKOUT_CONFIRMATION is
        // step 3.
        if (checkoutStep == CheckoutStep.PURCHASE) {
            productAction = new ProductAction("purchase");
        } else {
            productAction = new ProductAction("checkout");
            productAction.setCheckoutStep(checkoutStep.getStepNumber());
        }

        productAction.setTransactionId(transactionId);
        productAction.setTransactionAffiliation("Web Store");
        productAction.setTransactionRevenue(total.doubleValue());

        productCheckOutPurchase.setProductAction(productAction);

        Tracker tracker = ((TehnomanijaApplication) activity.getApplication()).getTracker();
        tracker.setScreenName(screenName);
        Logger.logMessage("sending screen " + screenName + " (sendProductCheckOutPurchase)");
        tracker.set("&cu", "RSD");
        tracker.send(productCheckOutPurchase.build());
    }

    /**
     * Builds a label of the form "app Android v<versionName> b<versionCode>"; if the package
     * manager cannot find this package, the label carries no build number.
     */
    private static String getAppVersion(Activity activity) {
        String appVersion;
        try {
            // get package info
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersion = "app " + "Android" + " v" + packageInfo.versionName + " b" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "app " + "Android" + " vUNKOWN";
        }
        return appVersion;
    }

    private static Product toAnalyticsProduct(BasketItem product) {
        Product p = new Product();
        p.setId(product.getId());
        p.setName(product.getName());
        p.setBrand(product.getBrand());
        p.setPrice(product.getMpPrice());
        p.setQuantity(product.getQuantity());
        p.setCategory(product.getType());
        return p;

    }

    /**
     * Declaration order matters: step numbers come from ordinal(), so inserting or reordering
     * constants renumbers the checkout steps that are reported.
     */
    public enum CheckoutStep {
        VIEW_BASKET,
        CHECKOUT_DELIVERY_INFO,
        CHECKOUT_CONFIRMATION,
        PURCHASE;

        /**
         * Numbering is one-based: VIEW_BASKET gives 1 and PURCHASE gives 4.
         */
        public int getStepNumber() {
            return ordinal() + 1;
        }
    }
}
