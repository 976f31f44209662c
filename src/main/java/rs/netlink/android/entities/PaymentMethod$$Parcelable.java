/*
 * Moves a PaymentMethod through an Android Parcel, writing an identity int followed by
 * paymentCode, paymentId, sortOrder and name, and reading them back in the same order.
 * writeToParcel and CREATOR.createFromParcel each begin with a new IdentityCollection and hand off
 * to the static write and read. Those static methods can also be called with a shared collection,
 * so one instance referenced twice is written once and restored as a single object.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PaymentMethod$$Parcelable
    implements Parcelable, ParcelWrapper<rs.netlink.android.entities.PaymentMethod>
{

    private rs.netlink.android.entities.PaymentMethod paymentMethod$$0;

    public PaymentMethod$$Parcelable(rs.netlink.android.entities.PaymentMethod paymentMethod$$2) {
        paymentMethod$$0 = paymentMethod$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        PaymentMethod$$Parcelable.write(paymentMethod$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * An instance already in identityMap$$0 is written as its identity alone; otherwise put
     * registers it and returns the identity that is written ahead of the two strings and two ints.
     */
    public static void write(rs.netlink.android.entities.PaymentMethod paymentMethod$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(paymentMethod$$1);
        if (identity$$0 != (-1)) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(paymentMethod$$1));
            // The strings go through writeString, so a null paymentCode or name is written as null
            // and read back as null.
            parcel$$1 .writeString(paymentMethod$$1.paymentCode);
            parcel$$1 .writeInt(paymentMethod$$1.paymentId);
            parcel$$1 .writeInt(paymentMethod$$1.sortOrder);
            parcel$$1 .writeString(paymentMethod$$1.name);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public rs.netlink.android.entities.PaymentMethod getParcel() {
        return paymentMethod$$0;
    }

    public static final Parcelable.Creator<rs.netlink.android.entities.PaymentMethod$$Parcelable> CREATOR = new Parcelable.Creator<rs.netlink.android.entities.PaymentMethod$$Parcelable>() {


        @Override
        public rs.netlink.android.entities.PaymentMethod$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new rs.netlink.android.entities.PaymentMethod$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public rs.netlink.android.entities.PaymentMethod$$Parcelable[] newArray(int size) {
            return new rs.netlink.android.entities.PaymentMethod$$Parcelable[size] ;
        }

    };

    /**
     * Throws ParcelerRuntimeException when the identity is reserved but not yet filled, which
     * means a reference loop during construction; a finished identity returns the stored instance.
     */
    public static rs.netlink.android.entities.PaymentMethod read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((rs.netlink.android.entities.PaymentMethod) identityMap$$1 .get(identity$$1));
        }
        int id$$1 = identityMap$$1 .reserve();
        rs.netlink.android.entities.PaymentMethod paymentMethod$$8;
        paymentMethod$$8 = new rs.netlink.android.entities.PaymentMethod();
        // The fields read here overwrite the defaults set by PaymentMethod's initializers, such as
        // -1 and the empty string.
        identityMap$$1 .put(id$$1, paymentMethod$$8);
        paymentMethod$$8.paymentCode = parcel$$4 .readString();
        paymentMethod$$8.paymentId = parcel$$4 .readInt();
        paymentMethod$$8.sortOrder = parcel$$4 .readInt();
        paymentMethod$$8.name = parcel$$4 .readString();
        // Registers the result under the parcel's identity so later occurrences in the same read
        // resolve to it.
        identityMap$$1 .put(identity$$1, paymentMethod$$8);
        return paymentMethod$$8;
    }

}
