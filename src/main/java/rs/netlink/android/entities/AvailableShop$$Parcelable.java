/*
 * Lets Android pass an AvailableShop through a Parcel by writing and reading its four fields
 * directly. writeToParcel and CREATOR.createFromParcel each start a fresh IdentityCollection and
 * then hand off to the static write and read. Those two methods must handle the fields in the same
 * order: address, officeId, name, stock. The cache gives each instance an integer id. An instance
 * met again in the same pass is written as that id alone and read back as the cached object.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class AvailableShop$$Parcelable
    implements Parcelable, ParcelWrapper<rs.netlink.android.entities.AvailableShop>
{

  /**
   * Holds the wrapped shop; getParcel returns this same reference, which after createFromParcel is
   * the instance rebuilt by read.
   */
  private rs.netlink.android.entities.AvailableShop availableShop$$0;

  public AvailableShop$$Parcelable(rs.netlink.android.entities.AvailableShop availableShop$$2) {
    availableShop$$0 = availableShop$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(availableShop$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(rs.netlink.android.entities.AvailableShop availableShop$$1, Parcel parcel$$1, int flags, IdentityCollection identityCache$$0) {
    // getKey returns -1 when this instance has not yet been written in the current pass; otherwise
    // only its earlier id goes out and no fields follow it.
    int identity$$0 = identityCache$$0 .getKey(availableShop$$1);
    if (identity$$0 != -1) {
      parcel$$1 .writeInt(identity$$0);
    } else {
      // put registers the instance and returns its new id, which is written before the fields so
      // read can check the cache first.
      parcel$$1 .writeInt(identityCache$$0 .put(availableShop$$1));
      parcel$$1 .writeString(availableShop$$1 .address);
      parcel$$1 .writeString(availableShop$$1 .officeId);
      parcel$$1 .writeString(availableShop$$1 .name);
      parcel$$1 .writeInt(availableShop$$1 .stock);
    }
  }

  @Override
  public int describeContents() {
    // Nothing here writes file descriptors, so no content flags are reported.
    return 0;
  }

  public static rs.netlink.android.entities.AvailableShop read(Parcel parcel$$2, IdentityCollection identityCache$$1) {
    int identity$$1 = parcel$$2 .readInt();
    if (identityCache$$1 .containsKey(identity$$1)) {
      if (identityCache$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((rs.netlink.android.entities.AvailableShop) identityCache$$1 .get(identity$$1));
    } else {
      // Reserves a slot and caches the new, still empty instance before any field is read; only
      // after all four fields are read is it stored under the id taken from the parcel.
      int identity$$2 = identityCache$$1 .reserve();
      rs.netlink.android.entities.AvailableShop availableShop$$3 = new rs.netlink.android.entities.AvailableShop();
      identityCache$$1 .put(identity$$2, availableShop$$3);
      availableShop$$3 .address = parcel$$2 .readString();
      availableShop$$3 .officeId = parcel$$2 .readString();
      availableShop$$3 .name = parcel$$2 .readString();
      availableShop$$3 .stock = parcel$$2 .readInt();
      identityCache$$1 .put(identity$$1, availableShop$$3);
      return availableShop$$3;
    }
  }

  @Override
  public rs.netlink.android.entities.AvailableShop getParcel() {
    return availableShop$$0;
  }

  public static final Parcelable.Creator<rs.netlink.android.entities.AvailableShop$$Parcelable> CREATOR = new Parcelable.Creator<rs.netlink.android.entities.AvailableShop$$Parcelable>() {


    @Override
    public rs.netlink.android.entities.AvailableShop$$Parcelable[] newArray(int size) {
      return new rs.netlink.android.entities.AvailableShop$$Parcelable[size];
    }

    @Override
    public rs.netlink.android.entities.AvailableShop$$Parcelable createFromParcel(Parcel parcel$$3) {
      // Each top-level unparcel gets its own cache, matching the fresh cache in writeToParcel, so
      // ids from separate parcels are never mixed.
      return new rs.netlink.android.entities.AvailableShop$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

  }

  ;
}
