/*
 * Lets Android pass a Brand through a Parcel by copying its five string fields directly, since
 * Brand has no accessors. writeToParcel and CREATOR.createFromParcel each start a new
 * IdentityCollection and then call the static write and read. The parcel order is brandName,
 * imageUrl, description, showOnHome, url. Adding a field to Brand means adding it at the same
 * position in both methods, or the later strings shift into the wrong fields.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class Brand$$Parcelable
    implements Parcelable, ParcelWrapper<rs.netlink.android.entities.Brand>
{

  private rs.netlink.android.entities.Brand brand$$0;

  public Brand$$Parcelable(rs.netlink.android.entities.Brand brand$$2) {
    brand$$0 = brand$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(brand$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(rs.netlink.android.entities.Brand brand$$1, Parcel parcel$$1, int flags, IdentityCollection identityCache$$0) {
    // getKey yields -1 for a brand not yet written in this pass; any other value is its earlier
    // id, which is written alone.
    int identity$$0 = identityCache$$0 .getKey(brand$$1);
    if (identity$$0 != -1) {
      parcel$$1 .writeInt(identity$$0);
    } else {
      // The id returned by put precedes the fields, letting read decide whether to build a new
      // instance or return a cached one.
      parcel$$1 .writeInt(identityCache$$0 .put(brand$$1));
      parcel$$1 .writeString(brand$$1 .brandName);
      parcel$$1 .writeString(brand$$1 .imageUrl);
      parcel$$1 .writeString(brand$$1 .description);
      parcel$$1 .writeString(brand$$1 .showOnHome);
      parcel$$1 .writeString(brand$$1 .url);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static rs.netlink.android.entities.Brand read(Parcel parcel$$2, IdentityCollection identityCache$$1) {
    int identity$$1 = parcel$$2 .readInt();
    if (identityCache$$1 .containsKey(identity$$1)) {
      if (identityCache$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((rs.netlink.android.entities.Brand) identityCache$$1 .get(identity$$1));
    } else {
      int identity$$2 = identityCache$$1 .reserve();
      rs.netlink.android.entities.Brand brand$$3 = new rs.netlink.android.entities.Brand();
      // The empty brand is cached under a reserved id first; the parcel's id is bound only after
      // all five strings are read.
      identityCache$$1 .put(identity$$2, brand$$3);
      brand$$3 .brandName = parcel$$2 .readString();
      brand$$3 .imageUrl = parcel$$2 .readString();
      brand$$3 .description = parcel$$2 .readString();
      // showOnHome comes back as whatever string was written, including null, with no conversion
      // to a boolean.
      brand$$3 .showOnHome = parcel$$2 .readString();
      brand$$3 .url = parcel$$2 .readString();
      identityCache$$1 .put(identity$$1, brand$$3);
      return brand$$3;
    }
  }

  @Override
  public rs.netlink.android.entities.Brand getParcel() {
    return brand$$0;
  }

  public static final Parcelable.Creator<rs.netlink.android.entities.Brand$$Parcelable> CREATOR = new Parcelable.Creator<rs.netlink.android.entities.Brand$$Parcelable>() {


    @Override
    public rs.netlink.android.entities.Brand$$Parcelable[] newArray(int size) {
      return new rs.netlink.android.entities.Brand$$Parcelable[size];
    }

    @Override
    public rs.netlink.android.entities.Brand$$Parcelable createFromParcel(Parcel parcel$$3) {
      // Each unparcel uses its own cache, matching writeToParcel, so ids never refer across
      // separate parcels.
      return new rs.netlink.android.entities.Brand$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

  }

  ;
}
