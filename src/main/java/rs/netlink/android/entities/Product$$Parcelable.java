/*
 * Turns a Product into an Android Parcel and rebuilds it, walking every field in one fixed order;
 * write and read must list the fields in exactly the same sequence, because the parcel holds bare
 * values with no field names. Both methods share an IdentityCollection with the wrappers for
 * nested types. Each object record starts with an identity number, so an instance met a second
 * time is written only as that number. Lists go in as a length prefix followed by their elements.
 * The Android entry points (CREATOR, writeToParcel) start a new identity map per call and hand it
 * down to the static write and read.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Product$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<Product>
{

    /**
     * The wrapped product: set by the constructor when packing, or by createFromParcel with the
     * freshly read instance.
     */
    private Product product;
    /**
     * Android locates this static field by reflection to rebuild the wrapper; each
     * createFromParcel starts a new IdentityCollection, so identity numbers only link objects
     * inside a single parcel.
     */
    public final static Parcelable.Creator<Product$$Parcelable> CREATOR = new Creator<Product$$Parcelable>() {


        public Product$$Parcelable createFromParcel(Parcel parcel) {
            return new Product$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public Product$$Parcelable[] newArray(int size) {
            return new Product$$Parcelable[size] ;
        }

    } ;

    public Product$$Parcelable(Product product) {
        this.product = product;
    }

    /**
     * Starts a new identity map for the top-level call; the nested wrappers called from write all
     * share that same map.
     */
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(product, parcel, flags, new org.parceler.IdentityCollection());
    }

    /**
     * Writes the identity number first, then, only for an instance not yet seen in identityMap,
     * every field in the order read expects.
     */
    public static void write(Product product, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(product);
        // getKey gives -1 for an instance not yet in this map; any other value means its fields
        // are already in the parcel.
        if (identity!= - 1) {
            // Writing just the number lets read hand back the object it already built, so shared
            // references stay shared after the round trip.
            parcel.writeInt(identity);
        } else {
            // The number is assigned before the fields are written. A nested recommendation that
            // lists this same product then finds it and emits only the number, which keeps write
            // from recursing forever.
            identity = identityMap.put(product);
            parcel.writeInt(identity);
            parcel.writeString(product.countdownStart);
            parcel.writeString(product.code);
            parcel.writeInt(product.wishlist);
            // Lists are encoded as -1 for null, otherwise the size and then each element. For
            // example, three related products write 3 and then three records, and an empty list
            // writes 0 with nothing after it.
            if (product.relatedProducts == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(product.relatedProducts.size());
                for (RelatedProduct relatedProduct : product.relatedProducts) {
                    RelatedProduct$$Parcelable.write(relatedProduct, parcel, flags, identityMap);
                }
            }
            parcel.writeString(product.description);
            if (product.availableShopList == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(product.availableShopList.size());
                for (AvailableShop shop : product.availableShopList) {
                    AvailableShop$$Parcelable.write(shop, parcel, flags, identityMap);
                }
            }
            parcel.writeInt(product.tabIndex);
            parcel.writeInt(product.loyaltyPrice);
            parcel.writeString(product.type);
            if (product.specifications == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(product.specifications.size());
                for (ProductSpecification specification : product.specifications) {
                    ProductSpecification$$Parcelable.write(specification, parcel, flags, identityMap);
                }
            }
            parcel.writeString(product.total_stock);
            if (product.recommendedProducts == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(product.recommendedProducts.size());
                for (Product.RecommendedProducts recommendation : product.recommendedProducts) {
                    Product$RecommendedProducts$$Parcelable.write(recommendation, parcel, flags, identityMap);
                }
            }
            parcel.writeInt(product.totalOnStockForClickAndCollect);
            parcel.writeInt(product.ratingVoteCount);
            parcel.writeString(product.imageUrl);
            parcel.writeInt(product.action);
            parcel.writeString(product.id);
            parcel.writeInt(product.cashPrice);
            parcel.writeString(product.countdownEnd);
            // Booleans travel as an int, 1 for true and 0 for false; read treats only 1 as true.
            parcel.writeInt(((product.stock)?1 :0));
            parcel.writeString(product.brand);
            if (product.productGadgetArrayList == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(product.productGadgetArrayList.size());
                for (ProductGadget gadget : product.productGadgetArrayList) {
                    ProductGadget$$Parcelable.write(gadget, parcel, flags, identityMap);
                }
            }
            CardType loyaltyCardType = product.loyaltyCardType;
            // The enum is stored by its constant name, or as a null string when the field is null,
            // so read can tell the two cases apart.
            parcel.writeString((loyaltyCardType == null) ? null : loyaltyCardType.name());
            parcel.writeInt(product.mpPrice);
            parcel.writeInt(product.oldPrice);
            // Image entries are plain strings written inline, with no identity numbers, so equal
            // strings are each written out in full.
            if (product.imagesAR == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(product.imagesAR.size());
                for (String s : product.imagesAR) {
                    parcel.writeString(s);
                }
            }
            parcel.writeString(product.shortDescription);
            parcel.writeInt(product.priceLowerAction);
            parcel.writeString(product.imageDir);
            parcel.writeString(product.onStockLimited);
            parcel.writeInt(product.qty);
            parcel.writeString(product.name);
            if (product.paymentMethod == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(product.paymentMethod.size());
                for (PaymentMethod method : product.paymentMethod) {
                    PaymentMethod$$Parcelable.write(method, parcel, flags, identityMap);
                }
            }
            parcel.writeString(product.shareUrl);
            // A single nested object, not a list, so no length prefix is written; its wrapper
            // writes its own record and uses the same identity map.
            OnStockOnWebshop$$Parcelable.write(product.onStockOnWebshop, parcel, flags, identityMap);
            parcel.writeFloat(product.ratingAverage);
            parcel.writeInt(product.stockForClickAndCollect);
        }
    }

    /**
     * Zero tells Android the parcel carries no file descriptors.
     */
    public int describeContents() {
        return  0;
    }

    /**
     * Hands back the wrapped product itself, not a copy.
     */
    public Product getParcel() {
        return product;
    }

    /**
     * Mirrors write field for field; any change in order or in the number of reads shifts every
     * later value.
     */
    public static Product read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
            Product result = null;
        // An identity seen earlier in this parcel is resolved to the instance already built,
        // without reading any fields.
        if (identityMap.containsKey(identity)) {
            // A number that is still only reserved has no instance stored yet, so there is nothing
            // to return and reading stops with an exception.
            if (identityMap.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            result = ((Product) identityMap.get(identity));
        } else {
            // reserve a slot so nested references can find this instance while it is being read
            int reservation = identityMap.reserve();
            // The empty product is stored under the reservation before any field is read. Nested
            // records that point back to it, such as a recommendation listing this product, then
            // receive this very object even though its fields are still being filled.
            Product product = new Product();
            identityMap.put(reservation, product);
            product.countdownStart = parcel.readString();
            product.code = parcel.readString();
            product.wishlist = parcel.readInt();
            int length = parcel.readInt();
            ArrayList<RelatedProduct> arrayList;
            // A negative length restores null. A length of 0 gives an empty list: the loop is
            // skipped, so an empty list written by write comes back empty, not null.
            if (length < 0) {
                arrayList = null;
            } else {
                arrayList = new ArrayList<RelatedProduct>(length);
                int i = 0;
                while (i < length) {
                    arrayList.add(RelatedProduct$$Parcelable.read(parcel, identityMap));
                    i++;
                }
            }
            product.relatedProducts = arrayList;
            product.description = parcel.readString();
            int shopsLength = parcel.readInt();
            ArrayList<AvailableShop> shopsList;
            if (shopsLength < 0) {
                shopsList = null;
            } else {
                shopsList = new ArrayList<AvailableShop>(shopsLength);
                int i = 0;
                while (i < shopsLength) {
                    shopsList.add(AvailableShop$$Parcelable.read(parcel, identityMap));
                    i++;
                }
            }
            product.availableShopList = shopsList;
            product.tabIndex = parcel.readInt();
            product.loyaltyPrice = parcel.readInt();
            product.type = parcel.readString();
            int specificationsLength = parcel.readInt();
            ArrayList<ProductSpecification> specificationsList;
            if (specificationsLength < 0) {
                specificationsList = null;
            } else {
                specificationsList = new ArrayList<ProductSpecification>(specificationsLength);
                int i = 0;
                while (i < specificationsLength) {
                    specificationsList.add(ProductSpecification$$Parcelable.read(parcel, identityMap));
                    i++;
                }
            }
            product.specifications = specificationsList;
            product.total_stock = parcel.readString();
            int recommendationsLength = parcel.readInt();
            ArrayList<Product.RecommendedProducts> recommendationsList;
            if (recommendationsLength < 0) {
                recommendationsList = null;
            } else {
                recommendationsList = new ArrayList<Product.RecommendedProducts>(recommendationsLength);
                int i = 0;
                while (i < recommendationsLength) {
                    recommendationsList.add(Product$RecommendedProducts$$Parcelable.read(parcel, identityMap));
                    i++;
                }
            }
            product.recommendedProducts = recommendationsList;
            product.totalOnStockForClickAndCollect = parcel.readInt();
            product.ratingVoteCount = parcel.readInt();
            product.imageUrl = parcel.readString();
            product.action = parcel.readInt();
            product.id = parcel.readString();
            product.cashPrice = parcel.readInt();
            product.countdownEnd = parcel.readString();
            int stockFlag = parcel.readInt();
            // Only the value 1 gives true; any other int read here gives false.
            product.stock = (stockFlag == 1);
            product.brand = parcel.readString();
            int gadgetsLength = parcel.readInt();
            ArrayList<ProductGadget> gadgetsList;
            if (gadgetsLength < 0) {
                gadgetsList = null;
            } else {
                gadgetsList = new ArrayList<ProductGadget>(gadgetsLength);
                int i = 0;
                while (i < gadgetsLength) {
                    gadgetsList.add(ProductGadget$$Parcelable.read(parcel, identityMap));
                    i++;
                }
            }
            product.productGadgetArrayList = gadgetsList;
            String loyaltyCardType = parcel.readString();
            // Enum.valueOf throws IllegalArgumentException when the stored name matches no
            // CardType constant; a null string restores a null field.
            product.loyaltyCardType = ((loyaltyCardType == null) ? null : Enum.valueOf(CardType.class, loyaltyCardType));
            product.mpPrice = parcel.readInt();
            product.oldPrice = parcel.readInt();
            int imagesLength = parcel.readInt();
            ArrayList<String> imagesList;
            if (imagesLength < 0) {
                imagesList = null;
            } else {
                imagesList = new ArrayList<String>(imagesLength);
                int i = 0;
                while (i < imagesLength) {
                    // The strings are read straight from the parcel, matching the inline writes
                    // with no identity numbers.
                    imagesList.add(parcel.readString());
                    i++;
                }
            }
            product.imagesAR = imagesList;
            product.shortDescription = parcel.readString();
            product.priceLowerAction = parcel.readInt();
            product.imageDir = parcel.readString();
            product.onStockLimited = parcel.readString();
            product.qty = parcel.readInt();
            product.name = parcel.readString();
            int paymentsLength = parcel.readInt();
            ArrayList<PaymentMethod> paymentsList;
            if (paymentsLength < 0) {
                paymentsList = null;
            } else {
                paymentsList = new ArrayList<PaymentMethod>(paymentsLength);
                int i = 0;
                while (i < paymentsLength) {
                    paymentsList.add(PaymentMethod$$Parcelable.read(parcel, identityMap));
                    i++;
                }
            }
            product.paymentMethod = paymentsList;
            product.shareUrl = parcel.readString();
            // The nested object is read through its own wrapper, using the same map, at the same
            // point in the sequence where write placed it.
            product.onStockOnWebshop = OnStockOnWebshop$$Parcelable.read(parcel, identityMap);
            product.ratingAverage = parcel.readFloat();
            product.stockForClickAndCollect = parcel.readInt();
            // The finished product is recorded under the identity number read from the parcel, so
            // later references carrying that number resolve to it.
            identityMap.put(identity, product);
            result = product;
        }
        return result;
    }

}
