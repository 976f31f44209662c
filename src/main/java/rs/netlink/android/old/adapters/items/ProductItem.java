/*
 * Carries one catalogue product in flat form for lists and screens, and moves it between
 * components as a Parcelable. It is built either from a Product entity, which fixes the currency
 * and turns the stock flag into 0 or 1, or from a parcel. writeToParcel and the parcel constructor
 * must list the fields in the same order and with the same types, since a parcel holds no field
 * names. BasketItem relies on this order and appends its own fields after it.
 */
package rs.netlink.android.old.adapters.items;

import android.os.Parcel;
import android.os.Parcelable;

import rs.netlink.android.entities.Product;

/**
 * Fields are protected so BasketItem can fill them directly in its own Product constructor.
 */
public class ProductItem implements Parcelable {
    protected String id;
    protected String name;
    protected String description;
    protected String type;
    protected String shortDescription;
    protected int mpPrice;
    protected String currency;
    protected int oldPrice;
    protected String imageUrl;
    protected String imageDir;
    protected String brand;
    /**
     * Holds 1 for in stock and 0 otherwise when built from a Product; a parcel carries back
     * whatever integer was written.
     */
    protected int stock;
    protected boolean action;
    protected String shareUrl;
    protected int cashPrice;
    protected double ratingAverage;
    protected int ratingVoteCount;

    /**
     * Android's Parcelable mechanism looks up this public static CREATOR to rebuild instances of
     * this exact class.
     */
    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel in) {
            return new ProductItem(in);
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };

    public ProductItem() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageDir(String imageDir) {
        this.imageDir = imageDir;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMpPrice() {
        return mpPrice;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The labels "title" and "value" in the output stand for name and currency; the analytics
     * logging prints this text when it concatenates a product.
     */
    @Override
    public String toString() {
        return "ProductItem{" +
                "id='" + id + '\'' +
                ", title='" + name + '\'' +
                ", description='" + description + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", mpPrice=" + mpPrice +
                ", value='" + currency + '\'' +
                ", oldPrice=" + oldPrice +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageDir='" + imageDir + '\'' +
                ", brand='" + brand + '\'' +
                ", stock=" + stock +
                ", action=" + action +
                ", shareUrl='" + shareUrl + '\'' +
                ", cashPrice=" + cashPrice +
                ", ratingAverage=" + ratingAverage +
                ", ratingVoteCount=" + ratingVoteCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.type);
        dest.writeString(this.shortDescription);
        dest.writeInt(this.mpPrice);
        dest.writeString(this.currency);
        dest.writeInt(this.oldPrice);
        dest.writeString(this.imageUrl);
        dest.writeString(this.imageDir);
        dest.writeString(this.brand);
        dest.writeInt(this.stock);
        // Action goes out as one byte, 1 for true and 0 for false, and is read back as nonzero
        // meaning true.
        dest.writeByte(this.action ? (byte) 1 : (byte) 0);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.cashPrice);
        dest.writeDouble(this.ratingAverage);
        dest.writeInt(this.ratingVoteCount);
    }

    /**
     * Reads in the exact order of writeToParcel. Adding a field means adding it at the same
     * position in both methods, and BasketItem's own fields must still come after the super call.
     */
    protected ProductItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.type = in.readString();
        this.shortDescription = in.readString();
        this.mpPrice = in.readInt();
        this.currency = in.readString();
        this.oldPrice = in.readInt();
        this.imageUrl = in.readString();
        this.imageDir = in.readString();
        this.brand = in.readString();
        this.stock = in.readInt();
        this.action = in.readByte() != 0;
        this.shareUrl = in.readString();
        this.cashPrice = in.readInt();
        this.ratingAverage = in.readDouble();
        this.ratingVoteCount = in.readInt();

    }

    public void setMpPrice(int mpPrice) {
        this.mpPrice = mpPrice;
    }

    public int getCashPrice() {
        return cashPrice;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageDir() {
        return imageDir;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Copies most Product fields; type is not set and stays null. For example, a product whose
     * stock flag is true gets stock 1, and getAction returning 3 gives action true.
     */
    public ProductItem(Product product) {
        this.id = product.getId();
        this.name = product.getName();
        this.description = product.getDescription();
        this.shortDescription = product.getShortDescription();
        this.mpPrice = product.getMpPrice();
        this.currency = "RSD";
        this.oldPrice = product.getOldPrice();
        this.imageUrl = product.getImageUrl();
        this.imageDir = product.getImageDir();
        this.brand = product.getBrand();
        this.action = product.getAction() != 0;
        this.stock = product.getStock() ? 1 : 0;
        this.shareUrl = product.getShareUrl();
        this.cashPrice = product.getCashPrice();
        this.ratingAverage = product.getRatingAverage();
        this.ratingVoteCount = product.getRatingVoteCount();
    }
}
