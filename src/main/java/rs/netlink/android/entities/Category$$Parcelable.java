/*
 * Lets Android pass a Category tree through a Parcel, including its nested subCategories.
 * writeToParcel and CREATOR.createFromParcel each start a fresh IdentityCollection and then call
 * the static write and read. Those two methods recurse into each subcategory using that same
 * shared cache. A category met twice anywhere in the tree is written once in full and afterwards
 * as its id alone. The reader then returns the same cached object, so shared nodes stay shared
 * after unparcelling.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class Category$$Parcelable
    implements Parcelable, ParcelWrapper<rs.netlink.android.entities.Category>
{

  private rs.netlink.android.entities.Category category$$0;

  public Category$$Parcelable(rs.netlink.android.entities.Category category$$2) {
    category$$0 = category$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(category$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(rs.netlink.android.entities.Category category$$1, Parcel parcel$$1, int flags, IdentityCollection identityCache$$0) {
    int identity$$0 = identityCache$$0 .getKey(category$$1);
    // A value other than -1 means this node was already written somewhere in this tree, so only
    // its id is emitted and its subtree is not repeated.
    if (identity$$0 != -1) {
      parcel$$1 .writeInt(identity$$0);
    } else {
      parcel$$1 .writeInt(identityCache$$0 .put(category$$1));
      parcel$$1 .writeString(category$$1 .imageUrl);
      parcel$$1 .writeString(category$$1 .name);
      parcel$$1 .writeInt(category$$1 .productNum);
      // The ints follow the strings and come before the list size, and read takes them back in
      // this same order.
      parcel$$1 .writeInt(category$$1 .categoryId);
      // a size of -1 marks a null list
      if (category$$1 .subCategories == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(category$$1 .subCategories.size());
        // Each child is written through this same method with the shared cache. For a root with
        // two leaf children, the sequence is: root id, imageUrl, name, productNum, categoryId, 2,
        // then each child's id, two strings, two ints and -1.
        for (rs.netlink.android.entities.Category category$$3 : category$$1 .subCategories) {
          write(category$$3, parcel$$1, flags, identityCache$$0);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Rebuilds the tree depth-first, consuming each child's whole record before the next sibling's.
   * The identity cache stays shared across all recursive calls.
   */
  public static rs.netlink.android.entities.Category read(Parcel parcel$$4, IdentityCollection identityCache$$1) {
    int identity$$1 = parcel$$4 .readInt();
    if (identityCache$$1 .containsKey(identity$$1)) {
      if (identityCache$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((rs.netlink.android.entities.Category) identityCache$$1 .get(identity$$1));
    } else {
      int identity$$2 = identityCache$$1 .reserve();
      rs.netlink.android.entities.Category category$$5 = new rs.netlink.android.entities.Category();
      // The node is cached under a reserved id before its fields and children are read, so it
      // exists in the cache while its subtree is being built.
      identityCache$$1 .put(identity$$2, category$$5);
      category$$5 .imageUrl = parcel$$4 .readString();
      category$$5 .name = parcel$$4 .readString();
      category$$5 .productNum = parcel$$4 .readInt();
      category$$5 .categoryId = parcel$$4 .readInt();
      ArrayList<rs.netlink.android.entities.Category> list$$0 = null;
      int int$$0 = parcel$$4 .readInt();
      // Any negative size is read as a null list, not only the -1 that write produces, so null and
      // empty lists survive as distinct values.
      if (int$$0 < 0) {
        list$$0 = null;
      } else {
        // The list is presized to the count read, which sets only its capacity; the loop below
        // fills it.
        list$$0 = new ArrayList<rs.netlink.android.entities.Category>(int$$0);
        for (int int$$1 = 0; int$$1 <int$$0; int$$1 ++) {
          list$$0 .add(read(parcel$$4, identityCache$$1));
        }
      }
      category$$5 .subCategories = list$$0;
      // The node is bound to its parcel id only after its whole subtree is read, so
      // back-references to it resolve to a finished node.
      identityCache$$1 .put(identity$$1, category$$5);
      return category$$5;
    }
  }

  @Override
  public rs.netlink.android.entities.Category getParcel() {
    return category$$0;
  }

  public static final Parcelable.Creator<rs.netlink.android.entities.Category$$Parcelable> CREATOR = new Parcelable.Creator<rs.netlink.android.entities.Category$$Parcelable>() {


    @Override
    public rs.netlink.android.entities.Category$$Parcelable[] newArray(int size) {
      return new rs.netlink.android.entities.Category$$Parcelable[size];
    }

    @Override
    public rs.netlink.android.entities.Category$$Parcelable createFromParcel(Parcel parcel$$6) {
      // A fresh cache per unparcel matches writeToParcel, so ids refer only to nodes in this same
      // parcel.
      return new rs.netlink.android.entities.Category$$Parcelable(read(parcel$$6, new IdentityCollection()));
    }

  }

  ;
}
