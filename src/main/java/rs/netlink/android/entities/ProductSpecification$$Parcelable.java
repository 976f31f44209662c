package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a ProductSpecification so it can travel in a Bundle or Intent, on its own or inside a
 * Product (Product$$Parcelable writes and reads each specification through the static write and
 * read below).
 */
public class ProductSpecification$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<ProductSpecification>
{

    private ProductSpecification productSpecification;
    /**
     * Android entry point that rebuilds the wrapper from a Parcel. Each top-level read gets its
     * own identity map, so instances are shared only inside one parcel.
     */
    public final static Parcelable.Creator<ProductSpecification$$Parcelable> CREATOR = new Creator<ProductSpecification$$Parcelable>() {


        public ProductSpecification$$Parcelable createFromParcel(Parcel parcel) {
            return new ProductSpecification$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public ProductSpecification$$Parcelable[] newArray(int size) {
            return new ProductSpecification$$Parcelable[size] ;
        }

    } ;

    public ProductSpecification$$Parcelable(ProductSpecification productSpecification) {
        this.productSpecification = productSpecification;
    }

    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(productSpecification, parcel, flags, new org.parceler.IdentityCollection());
    }

    /**
     * Writes an int identity first. A specification already written to this parcel is sent as
     * that number alone; otherwise name and value follow, in the order read expects.
     */
    public static void write(ProductSpecification productSpecification, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(productSpecification);
        if (identity!= - 1) {
            parcel.writeInt(identity);
        } else {
            identity = identityMap.put(productSpecification);
            parcel.writeInt(identity);
            parcel.writeString(productSpecification.name);
            parcel.writeString(productSpecification.value);
        }
    }

    public int describeContents() {
        return  0;
    }

    public ProductSpecification getParcel() {
        return productSpecification;
    }

    /**
     * Mirror of write. An identity seen before returns the instance already built; a reserved one
     * means an instance loop, which stops the read with an error.
     */
    public static ProductSpecification read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        ProductSpecification result = null;
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            result = ((ProductSpecification) identityMap.get(identity));
        } else {
            int reservation = identityMap.reserve();
            ProductSpecification productSpecification = new ProductSpecification();
            identityMap.put(reservation, productSpecification);
            productSpecification.name = parcel.readString();
            productSpecification.value = parcel.readString();
            // Also stored under the identity read from the parcel, so later references that carry
            // that number find this instance.
            identityMap.put(identity, productSpecification);
            result = productSpecification;
        }
        return result;
    }

}
