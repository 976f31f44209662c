/*
 * Carries a Filter across an Android Parcel. After the identity int, write emits filterId, then
 * filterValues as a count plus strings, then filterName, then selectedFilterValueIds as a count
 * plus per-element entries; read consumes them in exactly that order. Both lists use -1 as the
 * count for null. A Filter repeated within one pass is written as its id only and read back as the
 * same instance.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class Filter$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<Filter> {
    private Filter filter;

    public static final Parcelable.Creator<Filter$$Parcelable> CREATOR
            = new Parcelable.Creator<Filter$$Parcelable>() {
        public Filter$$Parcelable createFromParcel(Parcel parcel) {
            return new Filter$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public Filter$$Parcelable[] newArray(int size) {
            return new Filter$$Parcelable[size];
        }
    };

    public static Filter read(Parcel parcel, org.parceler.IdentityCollection identity_map) {
        int identity = parcel.readInt();
        if (identity_map.containsKey(identity)) {
            if (identity_map.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Filter) identity_map.get(identity);
        } else {
            int _id = identity_map.reserve();
            Filter filter = new Filter();
            identity_map.put(_id, filter);
            filter.filterId = parcel.readInt();
            int filterValues$$0 = parcel.readInt();
            ArrayList<String> filterValues;
            if (filterValues$$0 < 0) {
                filterValues = null;
            } else {
                filterValues = new ArrayList<String>(filterValues$$0);
                for (int i = 0; i < filterValues$$0; i++) {
                    filterValues.add(parcel.readString());
                }
            }
            filter.filterValues = filterValues;
            filter.filterName = parcel.readString();
            int selectedFilterValueIds$$0 = parcel.readInt();
            ArrayList<Integer> selectedFilterValueIds;
            if (selectedFilterValueIds$$0 < 0) {
                selectedFilterValueIds = null;
            } else {
                selectedFilterValueIds = new ArrayList<Integer>(selectedFilterValueIds$$0);
                for (int j = 0; j < selectedFilterValueIds$$0; j++) {
                    // Each element is a marker int, followed by a value only when the marker is
                    // not negative. The condition reads the marker, and the second readInt runs
                    // only in the non-null branch. For example, the list [3, null] is written as
                    // 2, 1, 3, -1 and read back as count 2, marker 1 then value 3, then marker -1
                    // giving null.
                    selectedFilterValueIds.add(parcel.readInt() < 0 ? null : parcel.readInt());
                }
            }
            // A -1 count from a null list leaves this field null here, even though Filter's own
            // initializer starts it as an empty list.
            filter.selectedFilterValueIds = selectedFilterValueIds;
            identity_map.put(identity, filter);
            return filter;
        }
    }

    public Filter$$Parcelable(Filter filter) {
        this.filter = filter;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(filter, parcel, flags, new org.parceler.IdentityCollection());
    }

    @SuppressWarnings("all")
    public static void write(Filter filter, Parcel parcel, int flags, org.parceler.IdentityCollection identity_map) {
        int identity = identity_map.getKey(filter);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put returns the new id, which is written ahead of the fields so read can register
            // the rebuilt Filter under it.
            parcel.writeInt(identity_map.put(filter));
            {
                parcel.writeInt(filter.filterId);
            }
            if (filter.filterValues == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(filter.filterValues.size());
                for (String value : filter.filterValues) {
                    parcel.writeString(value);
                }
            }
            {
                parcel.writeString(filter.filterName);
            }
            if (filter.selectedFilterValueIds == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(filter.selectedFilterValueIds.size());
                for (Integer selectedId : filter.selectedFilterValueIds) {
                    // Null entries write only -1, while present ones write 1 and then the value,
                    // which is why the read side takes one or two ints per element.
                    if (selectedId == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(1);
                        parcel.writeInt(selectedId);
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Filter getParcel() {
        return filter;
    }
}
