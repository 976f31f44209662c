/*
 * Carries a CreditCard across an Android Parcel by writing and reading its four string fields
 * directly. Each record starts with an int identity taken from an IdentityCollection. If the same
 * object was already written in the pass, write emits only that int; otherwise it emits a new id
 * followed by the fields. read mirrors this: for a known id it returns the instance already built,
 * and otherwise it builds a new one. CREATOR and writeToParcel each open a fresh
 * IdentityCollection, so ids only mean something within one top-level parcel pass.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unchecked")
public class CreditCard$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<CreditCard> {
    private CreditCard creditCard;

    public static final Parcelable.Creator<CreditCard$$Parcelable> CREATOR
            = new Parcelable.Creator<CreditCard$$Parcelable>() {
        public CreditCard$$Parcelable createFromParcel(Parcel parcel) {
            return new CreditCard$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public CreditCard$$Parcelable[] newArray(int size) {
            return new CreditCard$$Parcelable[size];
        }
    };

    public static CreditCard read(Parcel parcel, org.parceler.IdentityCollection identity_map) {
        int identity = parcel.readInt();
        if (identity_map.containsKey(identity)) {
            if (identity_map.isReserved(identity)) {
                // This is reached when identity_map.isReserved flags a known identity during the
                // lookup.
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CreditCard) identity_map.get(identity);
        } else {
            // The slot is reserved and filled with the empty object before any field is read, so
            // the instance is already in the map while it is still being populated.
            int _id = identity_map.reserve();
            CreditCard creditCard = new CreditCard();
            identity_map.put(_id, creditCard);
            // Reads must follow the exact order that write uses (tokenNumber, creditCardId,
            // selected, paymentType); swapping either side puts each value into the wrong field.
            creditCard.tokenNumber = parcel.readString();
            creditCard.creditCardId = parcel.readString();
            creditCard.selected = parcel.readString();
            creditCard.paymentType = parcel.readString();
            identity_map.put(identity, creditCard);
            return creditCard;
        }
    }

    public CreditCard$$Parcelable(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(creditCard, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(CreditCard creditCard, Parcel parcel, int flags, org.parceler.IdentityCollection identity_map) {
        // getKey gives -1 for an object not yet seen in this pass.
        int identity = identity_map.getKey(creditCard);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identity_map.put(creditCard));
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
