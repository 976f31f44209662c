/*
 * Notification record, filled by setters or copied from a ProximityNotification, that builds the
 * Intent opening the screen the notification points to. createIntent chooses the Activity and its
 * extras from targetType and targetId, then adds alertText to whichever Intent it built. When
 * built from a ProximityNotification, that object is kept and returned by getNotification.
 */
package rs.netlink.android.entities;

import android.content.Context;
import android.content.Intent;

import rs.netlink.android.MainActivity;
import rs.netlink.android.products.ProductDetailsActivity;
import rs.netlink.android.products.ProductsByCategoryActivity;

public class NotificationInfo {
    private String id;
    private String date;
    private String message;
    private String targetType;
    private String targetId;
    private String alertText;
    private boolean read;

    /**
     * Set only by the copying constructor; it stays null for an instance built with the empty
     * constructor and setters.
     */
    private ProximityNotification notification;

    /**
     * The constant names are the accepted targetType strings, compared through toString, so
     * renaming a constant changes which stored values match.
     */
    public enum TargetType {
        product,
        wishlist,
        category,
        promo
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getAlertText() {
        return alertText;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public boolean isRead() {
        return read;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getMessage() {
        return message;
    }

    public void setAlertText(String alertText) {
        this.alertText = alertText;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ProximityNotification getNotification() {
        return notification;
    }

    public NotificationInfo() {
    }

    /**
     * The notification text fills both alertText and message. read and date keep their
     * defaults.
     */
    public NotificationInfo(ProximityNotification notification) {
        this.id = notification.getId();
        this.targetType = notification.getTargetType();
        this.targetId = notification.getTargetId();
        this.alertText = notification.getNotificationText();
        this.message = notification.getNotificationText();

        this.notification = notification;
    }

    /**
     * targetType must be non-null, since the first branch calls equals on it. A value matching no
     * constant opens MainActivity with no target extras.
     */
    public Intent createIntent(Context ctx) {
        Intent intent;
        if (targetType.equals(TargetType.promo.toString())) {
            intent = new Intent(ctx, ProductsByCategoryActivity.class);
            intent.putExtra("promoId", targetId);
        } else if (targetType.equals(TargetType.category.toString())) {
            // A category id containing "promo_" is routed as a promo. Its second
            // underscore-separated piece becomes promoId, e.g. "promo_42" splits into "promo" and
            // "42", so promoId is "42".
            if (targetId.contains("promo_")) {
                intent = new Intent(ctx, ProductsByCategoryActivity.class);
                intent.putExtra("promoId", targetId.split("_")[1]);
            } else {
                intent = new Intent(ctx, ProductsByCategoryActivity.class);
                intent.putExtra("categoryId", targetId);
            }
        } else if (targetType.equals(TargetType.product.toString())) {
            intent = new Intent(ctx, ProductDetailsActivity.class);
            intent.putExtra("productId", targetId);
        } else if (targetType.equals(TargetType.wishlist.toString())) {
            // A wishlist target uses no id. MainActivity receives show_fragment set to favorites
            // instead.
            intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("show_fragment", "favorites");
        } else {
            intent = new Intent(ctx, MainActivity.class);
        }

        // Added after the branches so every Intent, including the fallback to MainActivity,
        // carries the alert text.
        intent.putExtra("notification_alert", alertText);

        return intent;
    }
}
