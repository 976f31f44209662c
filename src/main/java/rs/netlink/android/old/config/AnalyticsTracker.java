package rs.netlink.android.old.config;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.g.a;
import com.google.android.gms.analytics.g.b;

import java.util.ArrayList;

import rs.netlink.android.TehnomanijaApplication;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.adapters.items.BasketItem;
import rs.netlink.android.old.adapters.items.ProductItem;

/**
 * Static helpers sending screen views and ecommerce hits through the application's analytics
 * Tracker; the activity's application must be a TehnomanijaApplication or the cast fails.
 */
public class AnalyticsTracker {

    public static void sendScreen(Activity activity, String screenName) {

        Logger.logMessage("sending screen " + screenName);
        Tracker tracker = ((TehnomanijaApplication) activity.getApplication()).getTracker();
        tracker.c(screenName);
        tracker.a(new d_2().a());

    }

    public static void sendProductView(Activity activity, String screenName, String listName, ProductItem product) {
        Logger.logMessage("send productView" + product);
        a analyticsProduct = new a();
        analyticsProduct.c(product.getId());
        analyticsProduct.d(product.getName());
        analyticsProduct.a(product.getBrand());
        analyticsProduct.a((double) product.getMpPrice());
        analyticsProduct.b(listName);

        b productAction = new b("detail");

        d_2 productView = new d_2().a(analyticsProduct).a(productAction)
                .a(5, getAppVersion(activity));

        Tracker tracker = ((TehnomanijaApplication) activity.getApplication()).getTracker();
        tracker.c(screenName);
        Logger.logMessage("sending screen " + screenName + " (sendProductView");
        // Currency is set on the tracker before the hit is sent, so the price is reported in RSD.
        tracker.a("&cu", "RSD");
        tracker.a(productView.a());
    }

    public static void sendCheckoutPurchase(Activity activity, String screenName, CheckoutStep checkoutStep,
                                            ArrayList<BasketItem> aItems, String transactionId,
                                            String registrationType) {

        d_2 productCheckOutPurchase = new d_2();
        // Custom dimension 2 carries the registration type and 5 the app version, on the hit and
        // on each product.
        productCheckOutPurchase.a(2, registrationType);
        productCheckOutPurchase.a(5, getAppVersion(activity));

        Logger.logMessage(String.format("sendProductCheckOutPurchase %s step=%s", aItems, checkoutStep.getStepNumber()));

        // Total is mpPrice times quantity summed over the items, e.g. two items at 1500 plus one
        // at 800 give 3800; the int product is computed before widening, so a very large line can
        // overflow.
        Double total = 0d;
        a analyticsProduct;
        // A null list sends the hit with no products and a total of 0.
        if (aItems != null) {
            for (BasketItem item : aItems) {

                analyticsProduct = toAnalyticsProduct(item);
                analyticsProduct.a(2, registrationType);
                analyticsProduct.a(5, getAppVersion(activity));
                productCheckOutPurchase.a(analyticsProduct);
                total += item.getMpPrice() * item.getQuantity();
            }
        }

        b productAction;
        // PURCHASE is sent as a purchase action without a step number; every other step is a
        // checkout action carrying getStepNumber().
        if (checkoutStep == CheckoutStep.PURCHASE) {
            productAction = new b("purchase");
        } else {
            productAction = new b("checkout");
            productAction.a(checkoutStep.getStepNumber());
        }

        productAction.b(transactionId);
        productAction.a("Web Store");
        productAction.a(total.doubleValue());

        productCheckOutPurchase.a(productAction);

        Tracker tracker = ((TehnomanijaApplication) activity.getApplication()).getTracker();
        tracker.c(screenName);
        Logger.logMessage("sending screen " + screenName + " (sendProductCheckOutPurchase)");
        tracker.a("&cu", "RSD");
        tracker.a(productCheckOutPurchase.a());
    }

    private static String getAppVersion(Activity activity) {
        String appVersion;
        try {
            // get package info
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // Example result: "app Android v1.2 b12" for versionName 1.2 and versionCode 12.
            appVersion = "app " + "Android" + " v" + packageInfo.versionName + " b" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "app " + "Android" + " vUNKOWN";
        }
        return appVersion;
    }

    private static a toAnalyticsProduct(BasketItem product) {
        a p = new a();
        p.c(product.getId());
        p.d(product.getName());
        p.a(product.getBrand());
        p.a((double) product.getMpPrice());
        p.a(product.getQuantity());
        p.b(product.getType());
        return p;

    }

    public enum CheckoutStep {
        VIEW_BASKET,
        CHECKOUT_DELIVERY_INFO,
        CHECKOUT_CONFIRMATION,
        PURCHASE;

        public int getStepNumber() {
            // Steps are numbered from 1, so VIEW_BASKET is 1 and PURCHASE is 4; reordering the
            // constants renumbers the steps.
            return ordinal() + 1;
        }
    }
}
