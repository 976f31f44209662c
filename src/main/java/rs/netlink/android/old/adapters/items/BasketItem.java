/*
 * Extends the parcelable product line with a quantity and a code, so a basket entry can pass
 * between components and feed order and analytics code. Parceling writes the inherited product
 * fields first and then quantity and code, and the parcel constructor reads them back in that same
 * order.
 */
package rs.netlink.android.old.adapters.items;

import android.os.Parcel;
import android.os.Parcelable;

import rs.netlink.android.entities.Product;

public class BasketItem extends ProductItem implements Parcelable {

    private int quantity;
    private String code;

    /**
     * Android's Parcelable mechanism looks up this public static field; it rebuilds a BasketItem
     * rather than a plain ProductItem, so quantity and code survive the round trip.
     */
    public static final Creator<BasketItem> CREATOR = new Creator<BasketItem>() {
        @Override
        public BasketItem createFromParcel(Parcel in) {
            return new BasketItem(in);
        }

        @Override
        public BasketItem[] newArray(int size) {
            return new BasketItem[size];
        }
    };

    public BasketItem() {

    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Called by the order forms on every payment method change. The line keeps no price or
     * savings that depend on the payment method, so these leave the item unchanged.
     */
    public void recalculate() {
    }

    public void updateSavings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields must go first, because the parcel constructor calls super(in) before
        // reading quantity and code; reordering either side misaligns every value read after it.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.quantity);
        dest.writeString(this.code);
    }
    
    /**
     * Copies product data including type, quantity and code; imageDir, stock and shareUrl keep
     * their defaults, and currency is fixed to "RSD" whatever the product holds.
     */
    public BasketItem(Product product) {
        this.id = product.getId();
        this.name = product.getName();
        this.description = product.getDescription();
        this.shortDescription = product.getShortDescription();
        this.mpPrice = product.getMpPrice();
        this.currency = "RSD";
        this.oldPrice = product.getOldPrice();
        this.imageUrl = product.getImageUrl();
        this.brand = product.getBrand();
        this.action = product.getAction() != 0;
        this.quantity = product.getQty();
        this.code = product.getCode();
        this.cashPrice = product.getCashPrice();
        this.ratingAverage = product.getRatingAverage();
        this.ratingVoteCount = product.getRatingVoteCount();
        this.brand = product.getBrand();
        this.type = product.getType();
        
    }

    protected BasketItem(Parcel in) {
        super(in);
        this.quantity = in.readInt();
        this.code = in.readString();
    }

}
