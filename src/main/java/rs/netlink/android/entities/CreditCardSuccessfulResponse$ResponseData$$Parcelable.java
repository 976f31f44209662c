/*
 * Moves a CreditCardSuccessfulResponse.ResponseData across an Android Parcel. After its identity
 * int it writes the creditCards list as a length followed by one nested card record per element,
 * then the status string. Cards are delegated to the nested CreditCard wrapper with the shared
 * IdentityCollection. As a result, a card that appears twice is written in full once and returned
 * as the same instance both times on read. read and write must keep this field order in step.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class CreditCardSuccessfulResponse$ResponseData$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<CreditCardSuccessfulResponse.ResponseData> {
    private CreditCardSuccessfulResponse.ResponseData responseData;

    public static final Parcelable.Creator<CreditCardSuccessfulResponse$ResponseData$$Parcelable> CREATOR
            = new Parcelable.Creator<CreditCardSuccessfulResponse$ResponseData$$Parcelable>() {
        public CreditCardSuccessfulResponse$ResponseData$$Parcelable createFromParcel(Parcel parcel) {
            return new CreditCardSuccessfulResponse$ResponseData$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public CreditCardSuccessfulResponse$ResponseData$$Parcelable[] newArray(int size) {
            return new CreditCardSuccessfulResponse$ResponseData$$Parcelable[size];
        }
    };

    public static CreditCardSuccessfulResponse.ResponseData read(Parcel parcel, org.parceler.IdentityCollection identity_map) {
        int identity = parcel.readInt();
        if (identity_map.containsKey(identity)) {
            if (identity_map.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CreditCardSuccessfulResponse.ResponseData) identity_map.get(identity);
        } else {
            int _id = identity_map.reserve();
            CreditCardSuccessfulResponse.ResponseData responseData = new CreditCardSuccessfulResponse.ResponseData();
            identity_map.put(_id, responseData);
            // The length prefix encodes null as -1. A null list writes -1 and reads back null, an
            // empty list writes 0 and reads back empty, and a list of two cards writes 2 followed
            // by two card records.
            int creditCards$$0 = parcel.readInt();
            ArrayList<CreditCardSuccessfulResponse.CreditCard> creditCards;
            if (creditCards$$0 < 0) {
                creditCards = null;
            } else {
                // Capacity is taken from the count so the list does not grow while it is being
                // filled.
                creditCards = new ArrayList<CreditCardSuccessfulResponse.CreditCard>(creditCards$$0);
                for (int i = 0; i < creditCards$$0; i++) {
                    creditCards.add(CreditCardSuccessfulResponse$CreditCard$$Parcelable.read(parcel, identity_map));
                }
            }
            responseData.creditCards = creditCards;
            // status follows the list, matching write, so every card record must be fully consumed
            // before this string is read.
            responseData.status = parcel.readString();
            identity_map.put(identity, responseData);
            return responseData;
        }
    }

    public CreditCardSuccessfulResponse$ResponseData$$Parcelable(CreditCardSuccessfulResponse.ResponseData responseData) {
        this.responseData = responseData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(responseData, parcel, flags, new org.parceler.IdentityCollection());
    }

    @SuppressWarnings("all")
    public static void write(CreditCardSuccessfulResponse.ResponseData responseData, Parcel parcel, int flags, org.parceler.IdentityCollection identity_map) {
        int identity = identity_map.getKey(responseData);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identity_map.put(responseData));
            // Writing -1 rather than 0 keeps null distinct from an empty list after the round
            // trip.
            if (responseData.creditCards == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(responseData.creditCards.size());
                for (CreditCardSuccessfulResponse.CreditCard card : responseData.creditCards) {
                    // Each card goes through the shared identity_map and flags, so repeated
                    // references inside this list are written as ids only.
                    CreditCardSuccessfulResponse$CreditCard$$Parcelable.write(card, parcel, flags, identity_map);
                }
            }
            {
                parcel.writeString(responseData.status);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CreditCardSuccessfulResponse.ResponseData getParcel() {
        return responseData;
    }
}
