/*
 * Lets an OnStockOnWebshop travel through an Android Parcel by writing an identity int and then
 * its four stock counts, and reading them back in that same order. writeToParcel and
 * CREATOR.createFromParcel each create a new IdentityCollection and call the static write and
 * read. Those methods track objects by identity, so a second reference to the same instance
 * becomes just its identity int. The order in write is selling-on-webshop, click-and-collect,
 * suppliers, then not-selling-on-webshop, which differs from the field declaration order; write
 * and read must keep this order matched.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class OnStockOnWebshop$$Parcelable
    implements Parcelable, ParcelWrapper<rs.netlink.android.entities.OnStockOnWebshop>
{

    private rs.netlink.android.entities.OnStockOnWebshop onStockOnWebshop$$0;

    public OnStockOnWebshop$$Parcelable(rs.netlink.android.entities.OnStockOnWebshop onStockOnWebshop$$2) {
        onStockOnWebshop$$0 = onStockOnWebshop$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        OnStockOnWebshop$$Parcelable.write(onStockOnWebshop$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * A known instance writes only its identity; an unseen one is registered first, and the
     * identity returned by put precedes the four ints.
     */
    public static void write(rs.netlink.android.entities.OnStockOnWebshop onStockOnWebshop$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(onStockOnWebshop$$1);
        if (identity$$0 != (-1)) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(onStockOnWebshop$$1));
            parcel$$1 .writeInt(onStockOnWebshop$$1.onStockInShopSellingOnWebshop);
            parcel$$1 .writeInt(onStockOnWebshop$$1.onStockForClickAndCollect);
            parcel$$1 .writeInt(onStockOnWebshop$$1.onStockSuppliers);
            parcel$$1 .writeInt(onStockOnWebshop$$1.onStockInShopNotSellingOnWebshop);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public rs.netlink.android.entities.OnStockOnWebshop getParcel() {
        return onStockOnWebshop$$0;
    }

    public static final Parcelable.Creator<rs.netlink.android.entities.OnStockOnWebshop$$Parcelable> CREATOR = new Parcelable.Creator<rs.netlink.android.entities.OnStockOnWebshop$$Parcelable>() {


        @Override
        public rs.netlink.android.entities.OnStockOnWebshop$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new rs.netlink.android.entities.OnStockOnWebshop$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public rs.netlink.android.entities.OnStockOnWebshop$$Parcelable[] newArray(int size) {
            return new rs.netlink.android.entities.OnStockOnWebshop$$Parcelable[size] ;
        }

    };

    /**
     * Reads the identity first: a known, finished identity returns the cached object, while a
     * reserved one signals a reference cycle during construction and throws
     * ParcelerRuntimeException.
     */
    public static rs.netlink.android.entities.OnStockOnWebshop read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((rs.netlink.android.entities.OnStockOnWebshop) identityMap$$1 .get(identity$$1));
        }
        // Stores the empty instance in a reserved slot before reading fields, and again under the
        // parcel identity at the end so later repeats of that identity resolve to it.
        int id$$1 = identityMap$$1 .reserve();
        rs.netlink.android.entities.OnStockOnWebshop onStockOnWebshop$$8;
        onStockOnWebshop$$8 = new rs.netlink.android.entities.OnStockOnWebshop();
        identityMap$$1 .put(id$$1, onStockOnWebshop$$8);
        // Each readInt must line up with the matching writeInt in write, because a Parcel carries
        // no field names.
        onStockOnWebshop$$8.onStockInShopSellingOnWebshop = parcel$$4 .readInt();
        onStockOnWebshop$$8.onStockForClickAndCollect = parcel$$4 .readInt();
        onStockOnWebshop$$8.onStockSuppliers = parcel$$4 .readInt();
        onStockOnWebshop$$8.onStockInShopNotSellingOnWebshop = parcel$$4 .readInt();
        identityMap$$1 .put(identity$$1, onStockOnWebshop$$8);
        return onStockOnWebshop$$8;
    }

}
