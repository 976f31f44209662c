/*
 * Wraps a FilterAllPromotions so Android can pass it through a Parcel. Fields are written and read
 * in one fixed order: an identity int, filterId, the filterValues map as a count followed by
 * key/value string pairs, then filterName. writeToParcel and CREATOR.createFromParcel each start a
 * fresh IdentityCollection and delegate to the static write and read. Those static methods can
 * also take a shared collection, so an object seen twice is written once and read back as the same
 * instance. read must consume values in exactly the order write emits them.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import java.util.Map;

public class FilterAllPromotions$$Parcelable
    implements Parcelable, ParcelWrapper<rs.netlink.android.entities.FilterAllPromotions>
{

    /**
     * The wrapped entity that writeToParcel serializes and getParcel hands back.
     */
    private rs.netlink.android.entities.FilterAllPromotions filterAllPromotions$$0;

    public FilterAllPromotions$$Parcelable(rs.netlink.android.entities.FilterAllPromotions filterAllPromotions$$2) {
        filterAllPromotions$$0 = filterAllPromotions$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        FilterAllPromotions$$Parcelable.write(filterAllPromotions$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * If the entity is already in identityMap$$0, only its existing identity int is written, so a
     * repeated reference costs one int and read resolves it to the same object; otherwise put
     * registers it and returns the new identity, which is written before the fields.
     */
    public static void write(rs.netlink.android.entities.FilterAllPromotions filterAllPromotions$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(filterAllPromotions$$1);
        if (identity$$0 != (-1)) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(filterAllPromotions$$1));
            parcel$$1 .writeInt(filterAllPromotions$$1.filterId);
            // A null map is encoded as size -1, which read turns back into null; an empty map
            // writes 0 and comes back as an empty map.
            if (filterAllPromotions$$1.filterValues == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(filterAllPromotions$$1.filterValues.size());
                // Entries go out in the map's iteration order, which for a LinkedHashMap is
                // insertion order, so read rebuilds them in the same order.
                for (Map.Entry<java.lang.String, java.lang.String> element$$1 : filterAllPromotions$$1.filterValues.entrySet()) {
                    parcel$$1 .writeString(element$$1.getKey());
                    parcel$$1 .writeString(element$$1.getValue());
                }
            }
            parcel$$1 .writeString(filterAllPromotions$$1.filterName);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public rs.netlink.android.entities.FilterAllPromotions getParcel() {
        return filterAllPromotions$$0;
    }

    public static final Parcelable.Creator<rs.netlink.android.entities.FilterAllPromotions$$Parcelable> CREATOR = new Parcelable.Creator<rs.netlink.android.entities.FilterAllPromotions$$Parcelable>() {


        @Override
        public rs.netlink.android.entities.FilterAllPromotions$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new rs.netlink.android.entities.FilterAllPromotions$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public rs.netlink.android.entities.FilterAllPromotions$$Parcelable[] newArray(int size) {
            return new rs.netlink.android.entities.FilterAllPromotions$$Parcelable[size] ;
        }

    };

    /**
     * Returns the already-built instance when the leading identity was seen earlier in this
     * parcel; an identity that is reserved but not yet filled means an object refers back to one
     * still being built, and ParcelerRuntimeException is thrown.
     */
    public static rs.netlink.android.entities.FilterAllPromotions read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((rs.netlink.android.entities.FilterAllPromotions) identityMap$$1 .get(identity$$1));
        }
        // Stores the empty instance in a reserved slot before reading its fields, then stores it
        // again under the identity taken from the parcel.
        int id$$1 = identityMap$$1 .reserve();
        rs.netlink.android.entities.FilterAllPromotions filterAllPromotions$$9;
        filterAllPromotions$$9 = new rs.netlink.android.entities.FilterAllPromotions();
        identityMap$$1 .put(id$$1, filterAllPromotions$$9);
        filterAllPromotions$$9.filterId = parcel$$4 .readInt();
        int int$$1 = parcel$$4 .readInt();
        java.util.LinkedHashMap<java.lang.String, java.lang.String> linkedHashMap$$0;
        // Any negative count, such as the -1 written for a null map, yields null.
        if (int$$1<0) {
            linkedHashMap$$0 = null;
        } else {
            // Capacity is the entry count; for example a count of 3 reads six strings, alternating
            // key then value.
            linkedHashMap$$0 = new java.util.LinkedHashMap<java.lang.String, java.lang.String>(int$$1);
            for (int count$$2 = 0; count$$2<int$$1; count$$2++) {
                java.lang.String key$$0;
                java.lang.String value$$2;
                key$$0 = parcel$$4 .readString();
                value$$2 = parcel$$4 .readString();
                linkedHashMap$$0 .put(key$$0, value$$2);
            }
        }
        filterAllPromotions$$9 .filterValues = linkedHashMap$$0;
        filterAllPromotions$$9 .filterName = parcel$$4 .readString();
        // Maps the parcel's identity to the finished object so later back-references in the same
        // read resolve to it.
        identityMap$$1 .put(identity$$1, filterAllPromotions$$9);
        return filterAllPromotions$$9;
    }

}
