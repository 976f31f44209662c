/*
 * Lets Android pass a CartProduct through a Parcel by copying all thirty of its string fields, and
 * nothing else. writeToParcel and CREATOR.createFromParcel each start a fresh IdentityCollection
 * and then call the static write and read. The only link between those two methods is position.
 * They must write and read the same fields in the same sequence, because the parcel holds no field
 * names. A CartProduct seen twice in one pass is written once with its fields and afterwards as
 * its id alone.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class CartProduct$$Parcelable
    implements Parcelable, ParcelWrapper<rs.netlink.android.entities.CartProduct>
{

  private rs.netlink.android.entities.CartProduct cartProduct$$0;

  public CartProduct$$Parcelable(rs.netlink.android.entities.CartProduct cartProduct$$2) {
    cartProduct$$0 = cartProduct$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(cartProduct$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(rs.netlink.android.entities.CartProduct cartProduct$$1, Parcel parcel$$1, int flags, IdentityCollection identityCache$$0) {
    // A value other than -1 means this product was already written in this pass, so only its id
    // goes out and none of the thirty strings follow.
    int identity$$0 = identityCache$$0 .getKey(cartProduct$$1);
    if (identity$$0 != -1) {
      parcel$$1 .writeInt(identity$$0);
    } else {
      // The id written by put comes first, so read can look it up before deciding whether any
      // strings follow.
      parcel$$1 .writeInt(identityCache$$0 .put(cartProduct$$1));
      // The thirty writeString calls below must stay in exactly the order of the readString calls
      // in read. For example, if code were dropped from read, action_savings would receive the
      // code value and every later field would be shifted by one, with the last string left
      // unread.
      parcel$$1 .writeString(cartProduct$$1 .gift);
      parcel$$1 .writeString(cartProduct$$1 .code);
      parcel$$1 .writeString(cartProduct$$1 .action_savings);
      parcel$$1 .writeString(cartProduct$$1 .price_no_tax);
      parcel$$1 .writeString(cartProduct$$1 .loyalty_card_name);
      parcel$$1 .writeString(cartProduct$$1 .type);
      parcel$$1 .writeString(cartProduct$$1 .retail_price);
      parcel$$1 .writeString(cartProduct$$1 .total_stock);
      parcel$$1 .writeString(cartProduct$$1 .basket_item_id);
      parcel$$1 .writeString(cartProduct$$1 .price);
      parcel$$1 .writeString(cartProduct$$1 .product_id);
      parcel$$1 .writeString(cartProduct$$1 .price_without_currency);
      parcel$$1 .writeString(cartProduct$$1 .savings);
      parcel$$1 .writeString(cartProduct$$1 .stock);
      parcel$$1 .writeString(cartProduct$$1 .net);
      parcel$$1 .writeString(cartProduct$$1 .brand);
      parcel$$1 .writeString(cartProduct$$1 .image);
      parcel$$1 .writeString(cartProduct$$1 .total_old_price);
      parcel$$1 .writeString(cartProduct$$1 .gross);
      parcel$$1 .writeString(cartProduct$$1 .old_price);
      parcel$$1 .writeString(cartProduct$$1 .tax);
      parcel$$1 .writeString(cartProduct$$1 .sef_name);
      parcel$$1 .writeString(cartProduct$$1 .cash_savings);
      parcel$$1 .writeString(cartProduct$$1 .qty);
      parcel$$1 .writeString(cartProduct$$1 .name);
      parcel$$1 .writeString(cartProduct$$1 .basket_id);
      parcel$$1 .writeString(cartProduct$$1 .current_price);
      parcel$$1 .writeString(cartProduct$$1 .cash_price);
      parcel$$1 .writeString(cartProduct$$1 .status);
      parcel$$1 .writeString(cartProduct$$1 .loyalty_price);
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are set.
    return 0;
  }

  public static rs.netlink.android.entities.CartProduct read(Parcel parcel$$2, IdentityCollection identityCache$$1) {
    int identity$$1 = parcel$$2 .readInt();
    if (identityCache$$1 .containsKey(identity$$1)) {
      if (identityCache$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((rs.netlink.android.entities.CartProduct) identityCache$$1 .get(identity$$1));
    } else {
      // The empty product is cached under a reserved id before the strings are consumed.
      int identity$$2 = identityCache$$1 .reserve();
      rs.netlink.android.entities.CartProduct cartProduct$$3 = new rs.netlink.android.entities.CartProduct();
      identityCache$$1 .put(identity$$2, cartProduct$$3);
      // Reads the thirty strings in the same order as write; a null written by writeString comes
      // back as null.
      cartProduct$$3 .gift = parcel$$2 .readString();
      cartProduct$$3 .code = parcel$$2 .readString();
      cartProduct$$3 .action_savings = parcel$$2 .readString();
      cartProduct$$3 .price_no_tax = parcel$$2 .readString();
      cartProduct$$3 .loyalty_card_name = parcel$$2 .readString();
      cartProduct$$3 .type = parcel$$2 .readString();
      cartProduct$$3 .retail_price = parcel$$2 .readString();
      cartProduct$$3 .total_stock = parcel$$2 .readString();
      cartProduct$$3 .basket_item_id = parcel$$2 .readString();
      cartProduct$$3 .price = parcel$$2 .readString();
      cartProduct$$3 .product_id = parcel$$2 .readString();
      cartProduct$$3 .price_without_currency = parcel$$2 .readString();
      cartProduct$$3 .savings = parcel$$2 .readString();
      cartProduct$$3 .stock = parcel$$2 .readString();
      cartProduct$$3 .net = parcel$$2 .readString();
      cartProduct$$3 .brand = parcel$$2 .readString();
      cartProduct$$3 .image = parcel$$2 .readString();
      cartProduct$$3 .total_old_price = parcel$$2 .readString();
      cartProduct$$3 .gross = parcel$$2 .readString();
      cartProduct$$3 .old_price = parcel$$2 .readString();
      cartProduct$$3 .tax = parcel$$2 .readString();
      cartProduct$$3 .sef_name = parcel$$2 .readString();
      cartProduct$$3 .cash_savings = parcel$$2 .readString();
      cartProduct$$3 .qty = parcel$$2 .readString();
      cartProduct$$3 .name = parcel$$2 .readString();
      cartProduct$$3 .basket_id = parcel$$2 .readString();
      cartProduct$$3 .current_price = parcel$$2 .readString();
      cartProduct$$3 .cash_price = parcel$$2 .readString();
      cartProduct$$3 .status = parcel$$2 .readString();
      cartProduct$$3 .loyalty_price = parcel$$2 .readString();
      // Only now, with every field filled, is the instance bound to the id read from the parcel,
      // so later back-references to that id resolve to this complete object.
      identityCache$$1 .put(identity$$1, cartProduct$$3);
      return cartProduct$$3;
    }
  }

  @Override
  public rs.netlink.android.entities.CartProduct getParcel() {
    // Returns the stored reference itself, which after createFromParcel is the product rebuilt by
    // read.
    return cartProduct$$0;
  }

  public static final Parcelable.Creator<rs.netlink.android.entities.CartProduct$$Parcelable> CREATOR = new Parcelable.Creator<rs.netlink.android.entities.CartProduct$$Parcelable>() {


    @Override
    public rs.netlink.android.entities.CartProduct$$Parcelable[] newArray(int size) {
      return new rs.netlink.android.entities.CartProduct$$Parcelable[size];
    }

    @Override
    public rs.netlink.android.entities.CartProduct$$Parcelable createFromParcel(Parcel parcel$$3) {
      // A new cache per unparcel matches writeToParcel, so ids here refer only to entries in this
      // parcel.
      return new rs.netlink.android.entities.CartProduct$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

  }

  ;
}
