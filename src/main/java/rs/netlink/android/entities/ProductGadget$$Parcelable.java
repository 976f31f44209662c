/*
 * Wraps a ProductGadget so it can travel in an Android Parcel through Parceler's ParcelWrapper and
 * IdentityCollection. The first time write meets an instance, it writes a new integer key followed
 * by img, text, title and order; later writes of the same instance with the same collection send
 * only its key. read reverses this: it rebuilds a gadget when the key is new and returns the
 * instance already rebuilt when the key repeats, so shared references stay shared. The string
 * order in write and read must match.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductGadget$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<ProductGadget> {

    private ProductGadget productGadget$$0;

    /**
     * Android looks up this static CREATOR to rebuild the wrapper. Each createFromParcel reads
     * with a new IdentityCollection.
     */
    public static final Parcelable.Creator<rs.netlink.android.entities.ProductGadget$$Parcelable> CREATOR;

    static{
        CREATOR = new Parcelable.Creator<rs.netlink.android.entities.ProductGadget$$Parcelable>() {
            public rs.netlink.android.entities.ProductGadget$$Parcelable createFromParcel(android.os.Parcel parcel$$3){
                return new rs.netlink.android.entities.ProductGadget$$Parcelable(rs.netlink.android.entities.ProductGadget$$Parcelable.read(parcel$$3, new org.parceler.IdentityCollection()));
            }

            public rs.netlink.android.entities.ProductGadget$$Parcelable[] newArray(int size){
                return new rs.netlink.android.entities.ProductGadget$$Parcelable[size];
            }

        };
    }

    /**
     * Keeps the given gadget; getParcel returns this same reference.
     */
    public ProductGadget$$Parcelable(ProductGadget productGadget$$1){
        this.productGadget$$0 = productGadget$$1;
    }

    public void writeToParcel(Parcel parcel$$0, int flags){
        // A new IdentityCollection per call means repeated keys resolve only among objects written
        // in this one call.
        write(this.productGadget$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    public static void write(rs.netlink.android.entities.ProductGadget productGadget$$2, Parcel parcel$$1, int flags, org.parceler.IdentityCollection identityMap$$0){
        // getKey returns -1 for an instance not yet recorded. Any other value means the instance
        // was already written, so only its key goes out.
        int identity$$0 = identityMap$$0.getKey(productGadget$$2);
        if (identity$$0 != (-1))
        {
            parcel$$1 .writeInt(identity$$0);
        } else
        {
            int key$$1 = identityMap$$0.put(productGadget$$2);
            parcel$$1 .writeInt(key$$1);
            parcel$$1 .writeString(productGadget$$2.img);
            parcel$$1 .writeString(productGadget$$2.text);
            parcel$$1 .writeString(productGadget$$2.title);
            parcel$$1 .writeString(productGadget$$2.order);
        }
    }

    public int describeContents(){
        return 0;
    }

    public rs.netlink.android.entities.ProductGadget getParcel(){
        return this.productGadget$$0;
    }

    public static rs.netlink.android.entities.ProductGadget read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1){
        int identity$$2 = parcel$$2 .readInt();
        if (identityMap$$1.containsKey(identity$$2))
        {
            // A key still marked reserved has no finished instance behind it, so reading stops
            // with a ParcelerRuntimeException.
            if (identityMap$$1.isReserved(identity$$2))
            {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return ((rs.netlink.android.entities.ProductGadget) identityMap$$1.get(identity$$2));
            }
        } else
        {
            // reserve and put record the new, empty gadget in the collection before any of its
            // fields are read.
            int key$$2 = identityMap$$1.reserve();
            rs.netlink.android.entities.ProductGadget productGadget$$3 = new rs.netlink.android.entities.ProductGadget();
            identityMap$$1.put(key$$2, productGadget$$3);
            productGadget$$3.img = parcel$$2 .readString();
            productGadget$$3.text = parcel$$2 .readString();
            productGadget$$3.title = parcel$$2 .readString();
            productGadget$$3.order = parcel$$2 .readString();
            // Files the finished gadget under the key read from the parcel, where a later repeat
            // of that key finds it.
            identityMap$$1.put(identity$$2, productGadget$$3);
            return productGadget$$3;
        }
    }

}
