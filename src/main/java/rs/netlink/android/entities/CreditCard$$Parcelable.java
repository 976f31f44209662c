package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes and reads a CreditCard through an android Parcel. The field order in write must match the
 * order in read exactly.
 */
@SuppressWarnings("unchecked")
public class CreditCard$$Parcelable
        implements Parcelable, org.parceler.c_2<CreditCard> {
    private CreditCard creditCard;

    public static final Parcelable.Creator<CreditCard$$Parcelable> CREATOR
            = new Parcelable.Creator<CreditCard$$Parcelable>() {
        public CreditCard$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts with a fresh identity_map, so shared references are
            // kept only within one parcel.
            return new CreditCard$$Parcelable(read(parcel, new org.parceler.a()));
        }

        public CreditCard$$Parcelable[] newArray(int size) {
            return new CreditCard$$Parcelable[size];
        }
    };

    /**
     * The leading int is an identity. When identity_map already knows it, no fields follow it in
     * the parcel, and none are read.
     */
    public static CreditCard read(Parcel parcel, org.parceler.a identity_map) {
        int identity = parcel.readInt();
        if (identity_map.a(identity)) {
            if (identity_map.c(identity)) {
                // This is reached when a known identity is flagged by identity_map.c during the
                // lookup.
                throw new org.parceler.d_2("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CreditCard) identity_map.b(identity);
        } else {
            int _id = identity_map.a();
            // The instance is registered before its fields are read, so nested references to it
            // can resolve.
            CreditCard creditCard = new CreditCard();
            identity_map.a(_id, creditCard);
            // The order tokenNumber, creditCardId, selected, paymentType must mirror write. Any
            // reordering shifts every later string.
            creditCard.tokenNumber = parcel.readString();
            creditCard.creditCardId = parcel.readString();
            creditCard.selected = parcel.readString();
            creditCard.paymentType = parcel.readString();
            identity_map.a(identity, creditCard);
            return creditCard;
        }
    }

    public CreditCard$$Parcelable(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(creditCard, parcel, flags, new org.parceler.a());
    }

    /**
     * When identity_map returns -1, the full fields follow. Otherwise only the int identity is
     * written, matching the short path in read.
     */
    public static void write(CreditCard creditCard, Parcel parcel, int flags, org.parceler.a identity_map) {
        int identity = identity_map.a(creditCard);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identity_map.b(creditCard));
            {
                parcel.writeString(creditCard.tokenNumber);
            }
            {
                parcel.writeString(creditCard.creditCardId);
            }
            {
                parcel.writeString(creditCard.selected);
            }
            {
                parcel.writeString(creditCard.paymentType);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CreditCard getParcel() {
        return creditCard;
    }
}
