/*
 * Carries a RelatedProduct through an Android Parcel for Parceler by wrapping it as a
 * ParcelWrapper. write gives each instance an integer key from an IdentityCollection. On first
 * sight it writes the key and then productImage, mpPrice, oldPrice, cashPrice and productName; on
 * a repeat it writes the key alone. read mirrors this: an unseen key creates a RelatedProduct and
 * reads the five strings in the same order, while a seen key returns the instance built earlier.
 * For example, writing one product twice with one collection gives key, five strings, key, and
 * reading that back yields the same object twice.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class RelatedProduct$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<RelatedProduct> {

    private RelatedProduct relatedProduct$$0;

    public static final Parcelable.Creator<rs.netlink.android.entities.RelatedProduct$$Parcelable> CREATOR;

    static{
        CREATOR = new Parcelable.Creator<rs.netlink.android.entities.RelatedProduct$$Parcelable>() {
            public rs.netlink.android.entities.RelatedProduct$$Parcelable createFromParcel(android.os.Parcel parcel$$3){
                // Wraps the product rebuilt by read, starting from an empty IdentityCollection.
                return new rs.netlink.android.entities.RelatedProduct$$Parcelable(rs.netlink.android.entities.RelatedProduct$$Parcelable.read(parcel$$3, new org.parceler.IdentityCollection()));
            }

            public rs.netlink.android.entities.RelatedProduct$$Parcelable[] newArray(int size){
                return new rs.netlink.android.entities.RelatedProduct$$Parcelable[size];
            }

        };
    }

    public RelatedProduct$$Parcelable(RelatedProduct relatedProduct$$1){
        this.relatedProduct$$0 = relatedProduct$$1;
    }

    public void writeToParcel(Parcel parcel$$0, int flags){
        // The collection is created per call, so keys only refer to products written during this
        // call.
        write(this.relatedProduct$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    public static void write(rs.netlink.android.entities.RelatedProduct relatedProduct$$2, Parcel parcel$$1, int flags, org.parceler.IdentityCollection identityMap$$0){
        int identity$$0 = identityMap$$0.getKey(relatedProduct$$2);
        // -1 from getKey means this product has not yet been written with this collection.
        if (identity$$0 != (-1))
        {
            parcel$$1 .writeInt(identity$$0);
        } else
        {
            int key$$1 = identityMap$$0.put(relatedProduct$$2);
            parcel$$1 .writeInt(key$$1);
            parcel$$1 .writeString(relatedProduct$$2.productImage);
            parcel$$1 .writeString(relatedProduct$$2.mpPrice);
            parcel$$1 .writeString(relatedProduct$$2.oldPrice);
            parcel$$1 .writeString(relatedProduct$$2.cashPrice);
            parcel$$1 .writeString(relatedProduct$$2.productName);
        }
    }

    public int describeContents(){
        return 0;
    }

    public rs.netlink.android.entities.RelatedProduct getParcel(){
        return this.relatedProduct$$0;
    }

    public static rs.netlink.android.entities.RelatedProduct read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1){
        int identity$$2 = parcel$$2 .readInt();
        if (identityMap$$1.containsKey(identity$$2))
        {
            // A key still marked reserved has no finished product behind it, so reading stops with
            // a ParcelerRuntimeException.
            if (identityMap$$1.isReserved(identity$$2))
            {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return ((rs.netlink.android.entities.RelatedProduct) identityMap$$1.get(identity$$2));
            }
        } else
        {
            // reserve and put record the new, empty product before its five strings are read.
            int key$$2 = identityMap$$1.reserve();
            rs.netlink.android.entities.RelatedProduct relatedProduct$$3 = new rs.netlink.android.entities.RelatedProduct();
            identityMap$$1.put(key$$2, relatedProduct$$3);
            relatedProduct$$3.productImage = parcel$$2 .readString();
            relatedProduct$$3.mpPrice = parcel$$2 .readString();
            relatedProduct$$3.oldPrice = parcel$$2 .readString();
            relatedProduct$$3.cashPrice = parcel$$2 .readString();
            relatedProduct$$3.productName = parcel$$2 .readString();
            // Re-files the built product under the key read from the parcel, so later repeats of
            // that key return this object.
            identityMap$$1.put(identity$$2, relatedProduct$$3);
            return relatedProduct$$3;
        }
    }

}
