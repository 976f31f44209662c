/*
 * Parcels a named group of recommended products, pairing a title with a list of full Product
 * records. It uses the same identity-number scheme as the Product wrapper and passes its
 * IdentityCollection to Product$$Parcelable for each entry. That sharing matters because products
 * hold recommendation groups and groups hold products, so the object graph can loop back on
 * itself. write and read must keep the title-then-list order in step.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Product$RecommendedProducts$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<Product.RecommendedProducts> {
    public final static Parcelable.Creator<Product$RecommendedProducts$$Parcelable> CREATOR = new Creator<Product$RecommendedProducts$$Parcelable>() {


        public Product$RecommendedProducts$$Parcelable createFromParcel(Parcel parcel) {
            return new Product$RecommendedProducts$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public Product$RecommendedProducts$$Parcelable[] newArray(int size) {
            return new Product$RecommendedProducts$$Parcelable[size];
        }

    };
    /**
     * The wrapped group: set by the constructor when packing, or by createFromParcel after read.
     */
    private Product.RecommendedProducts recommendedProducts;

    public Product$RecommendedProducts$$Parcelable(Product.RecommendedProducts recommendedProducts) {
        this.recommendedProducts = recommendedProducts;
    }

    /**
     * Records the identity number, then, for a group not yet seen, the title and the product list
     * with a -1, size or elements prefix.
     */
    public static void write(Product.RecommendedProducts recommendedproducts, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(recommendedproducts);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // Registering the group before its products are written means a product that lists
            // this same group again emits only its number.
            identity = identityMap.put(recommendedproducts);
            parcel.writeInt(identity);
            parcel.writeString(recommendedproducts.title);
            // A null list writes -1; otherwise the size is followed by one Product record per
            // entry, and each can shrink to a bare number if already written.
            if (recommendedproducts.products == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(recommendedproducts.products.size());
                for (Product product : recommendedproducts.products) {
                    Product$$Parcelable.write(product, parcel, flags, identityMap);
                }
            }
        }
    }

    /**
     * Rebuilds a group in write's order, resolving already-seen numbers to the shared instance.
     */
    public static Product.RecommendedProducts read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        Product.RecommendedProducts result = null;
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            result = ((Product.RecommendedProducts) identityMap.get(identity));
        } else {
            // reserve a slot so nested references can find this instance while it is being read
            int reservation = identityMap.reserve();
            Product.RecommendedProducts recommendedProducts = new Product.RecommendedProducts();
            // Storing the empty group before reading its products lets a nested product that
            // refers back to it get this same object.
            identityMap.put(reservation, recommendedProducts);
            recommendedProducts.title = parcel.readString();
            int length = parcel.readInt();
            ArrayList<Product> arrayList;
            if (length < 0) {
                arrayList = null;
            } else {
                arrayList = new ArrayList<Product>(length);
                int i = 0;
                while (i < length) {
                    // Each product is read through the shared map, so a product that also appears
                    // elsewhere in the parcel comes back as one instance.
                    arrayList.add(Product$$Parcelable.read(parcel, identityMap));
                    i++;
                }
            }
            recommendedProducts.products = arrayList;
            // Stored under the number read from the parcel so later references resolve to this
            // group.
            identityMap.put(identity, recommendedProducts);
            result = recommendedProducts;
        }
        return result;
    }

    /**
     * A new identity map per top-level call, as in the Product wrapper.
     */
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(recommendedProducts, parcel, flags, new org.parceler.IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public Product.RecommendedProducts getParcel() {
        return recommendedProducts;
    }

}
