/*
 * Moves a CreditCardSuccessfulResponse across an Android Parcel. Its only field, responseData, is
 * handed to the ResponseData wrapper along with the same IdentityCollection, so the whole object
 * graph of one pass shares a single id space. The layout is an identity int followed, on a first
 * occurrence, by the nested ResponseData record. A repeated object is written as its id alone and
 * read back as the instance already built.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unchecked")
public class CreditCardSuccessfulResponse$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<CreditCardSuccessfulResponse> {
    private CreditCardSuccessfulResponse creditCardSuccessfulResponse;

    public static final Parcelable.Creator<CreditCardSuccessfulResponse$$Parcelable> CREATOR
            = new Parcelable.Creator<CreditCardSuccessfulResponse$$Parcelable>() {
        public CreditCardSuccessfulResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new CreditCardSuccessfulResponse$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public CreditCardSuccessfulResponse$$Parcelable[] newArray(int size) {
            return new CreditCardSuccessfulResponse$$Parcelable[size];
        }
    };

    public static CreditCardSuccessfulResponse read(Parcel parcel, org.parceler.IdentityCollection identity_map) {
        int identity = parcel.readInt();
        if (identity_map.containsKey(identity)) {
            // A known id that is still only reserved means this object is referenced from inside
            // its own unfinished read, which cannot be resolved at this point.
            if (identity_map.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CreditCardSuccessfulResponse) identity_map.get(identity);
        } else {
            // Reserving and storing the empty instance before reading nested data makes the object
            // visible in the map while its children are read.
            int _id = identity_map.reserve();
            CreditCardSuccessfulResponse creditCardSuccessfulResponse = new CreditCardSuccessfulResponse();
            identity_map.put(_id, creditCardSuccessfulResponse);
            // Passing the same identity_map lets a ResponseData already read earlier in this pass
            // come back as the same instance instead of a copy.
            creditCardSuccessfulResponse.responseData = CreditCardSuccessfulResponse$ResponseData$$Parcelable.read(parcel, identity_map);
            identity_map.put(identity, creditCardSuccessfulResponse);
            return creditCardSuccessfulResponse;
        }
    }

    public CreditCardSuccessfulResponse$$Parcelable(CreditCardSuccessfulResponse creditCardSuccessfulResponse) {
        this.creditCardSuccessfulResponse = creditCardSuccessfulResponse;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(creditCardSuccessfulResponse, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(CreditCardSuccessfulResponse creditCardSuccessfulResponse, Parcel parcel, int flags, org.parceler.IdentityCollection identity_map) {
        int identity = identity_map.getKey(creditCardSuccessfulResponse);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put returns the newly assigned id. It is written before the nested record so that
            // read can register the object under it.
            parcel.writeInt(identity_map.put(creditCardSuccessfulResponse));
            CreditCardSuccessfulResponse$ResponseData$$Parcelable.write(creditCardSuccessfulResponse.responseData, parcel, flags, identity_map);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CreditCardSuccessfulResponse getParcel() {
        return creditCardSuccessfulResponse;
    }
}
