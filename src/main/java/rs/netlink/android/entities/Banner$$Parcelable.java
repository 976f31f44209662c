/*
 * Lets Android pass a Banner through a Parcel by copying its four string fields directly.
 * writeToParcel and CREATOR.createFromParcel each open a fresh IdentityCollection and then call
 * the static write and read. The parcel order is fileName, imageUrl, pathId, type. That order
 * differs from Banner's declaration order, and only the match between write and read matters. A
 * repeated instance in one pass is written as its cached id only.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class Banner$$Parcelable
    implements Parcelable, ParcelWrapper<rs.netlink.android.entities.Banner>
{

  private rs.netlink.android.entities.Banner banner$$0;

  public Banner$$Parcelable(rs.netlink.android.entities.Banner banner$$2) {
    banner$$0 = banner$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(banner$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(rs.netlink.android.entities.Banner banner$$1, Parcel parcel$$1, int flags, IdentityCollection identityCache$$0) {
    // A result other than -1 means this banner was already written in this pass, so only its id is
    // emitted.
    int identity$$0 = identityCache$$0 .getKey(banner$$1);
    if (identity$$0 != -1) {
      parcel$$1 .writeInt(identity$$0);
    } else {
      // The new id is written ahead of the fields so read can tell a first occurrence from a
      // back-reference.
      parcel$$1 .writeInt(identityCache$$0 .put(banner$$1));
      parcel$$1 .writeString(banner$$1 .fileName);
      parcel$$1 .writeString(banner$$1 .imageUrl);
      parcel$$1 .writeString(banner$$1 .pathId);
      parcel$$1 .writeString(banner$$1 .type);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static rs.netlink.android.entities.Banner read(Parcel parcel$$2, IdentityCollection identityCache$$1) {
    int identity$$1 = parcel$$2 .readInt();
    if (identityCache$$1 .containsKey(identity$$1)) {
      if (identityCache$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((rs.netlink.android.entities.Banner) identityCache$$1 .get(identity$$1));
    } else {
      int identity$$2 = identityCache$$1 .reserve();
      rs.netlink.android.entities.Banner banner$$3 = new rs.netlink.android.entities.Banner();
      // The instance is cached under a reserved id before its fields are read, and under the
      // parcel's id only once all four strings are in.
      identityCache$$1 .put(identity$$2, banner$$3);
      banner$$3 .fileName = parcel$$2 .readString();
      banner$$3 .imageUrl = parcel$$2 .readString();
      banner$$3 .pathId = parcel$$2 .readString();
      banner$$3 .type = parcel$$2 .readString();
      identityCache$$1 .put(identity$$1, banner$$3);
      return banner$$3;
    }
  }

  @Override
  public rs.netlink.android.entities.Banner getParcel() {
    return banner$$0;
  }

  public static final Parcelable.Creator<rs.netlink.android.entities.Banner$$Parcelable> CREATOR = new Parcelable.Creator<rs.netlink.android.entities.Banner$$Parcelable>() {


    @Override
    public rs.netlink.android.entities.Banner$$Parcelable[] newArray(int size) {
      return new rs.netlink.android.entities.Banner$$Parcelable[size];
    }

    @Override
    public rs.netlink.android.entities.Banner$$Parcelable createFromParcel(Parcel parcel$$3) {
      // A fresh cache per unparcel mirrors writeToParcel, so ids read here refer only to entries
      // from this same parcel.
      return new rs.netlink.android.entities.Banner$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

  }

  ;
}
