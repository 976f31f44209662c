/*
 * Carries the nested CreditCardSuccessfulResponse.CreditCard type across an Android Parcel. It
 * uses the same four-string layout as the top-level CreditCard wrapper, but it is a separate class
 * bound to the nested type. The ResponseData wrapper calls read and write once per list element,
 * passing its own IdentityCollection so cards shared between elements keep one identity. CREATOR
 * and writeToParcel instead start a fresh collection when a card is parcelled on its own.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unchecked")
public class CreditCardSuccessfulResponse$CreditCard$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<CreditCardSuccessfulResponse.CreditCard> {
    private CreditCardSuccessfulResponse.CreditCard creditCard;

    public static final Parcelable.Creator<CreditCardSuccessfulResponse$CreditCard$$Parcelable> CREATOR
            = new Parcelable.Creator<CreditCardSuccessfulResponse$CreditCard$$Parcelable>() {
        public CreditCardSuccessfulResponse$CreditCard$$Parcelable createFromParcel(Parcel parcel) {
            return new CreditCardSuccessfulResponse$CreditCard$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public CreditCardSuccessfulResponse$CreditCard$$Parcelable[] newArray(int size) {
            return new CreditCardSuccessfulResponse$CreditCard$$Parcelable[size];
        }
    };

    /**
     * For a repeated id this returns the already-built instance; otherwise it constructs a new
     * card and consumes exactly one id int plus four strings from the parcel.
     */
    public static CreditCardSuccessfulResponse.CreditCard read(Parcel parcel, org.parceler.IdentityCollection identity_map) {
        int identity = parcel.readInt();
        if (identity_map.containsKey(identity)) {
            if (identity_map.isReserved(identity)) {
                // This is thrown when identity_map.isReserved flags a known identity during the lookup.
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CreditCardSuccessfulResponse.CreditCard) identity_map.get(identity);
        } else {
            int _id = identity_map.reserve();
            CreditCardSuccessfulResponse.CreditCard creditCard = new CreditCardSuccessfulResponse.CreditCard();
            identity_map.put(_id, creditCard);
            // Field order must match write below: tokenNumber, creditCardId, selected,
            // paymentType.
            creditCard.tokenNumber = parcel.readString();
            creditCard.creditCardId = parcel.readString();
            creditCard.selected = parcel.readString();
            creditCard.paymentType = parcel.readString();
            // Mapping the id read from the parcel to this card lets later records that carry only
            // that id resolve to the same object.
            identity_map.put(identity, creditCard);
            return creditCard;
        }
    }

    public CreditCardSuccessfulResponse$CreditCard$$Parcelable(CreditCardSuccessfulResponse.CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(creditCard, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(CreditCardSuccessfulResponse.CreditCard creditCard, Parcel parcel, int flags, org.parceler.IdentityCollection identity_map) {
        // -1 marks an object not yet written in this pass; any other value means only the id is
        // emitted and the fields are skipped.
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
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public CreditCardSuccessfulResponse.CreditCard getParcel() {
        return creditCard;
    }
}
