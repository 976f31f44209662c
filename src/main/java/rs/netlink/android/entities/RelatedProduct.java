/*
 * Product suggestion with an image, a name and three prices, all strings that Gson fills from the
 * JSON keys named in the annotations. The class has no accessors; RelatedProduct$$Parcelable reads
 * and writes the package-private fields directly.
 */
package rs.netlink.android.entities;

public class RelatedProduct {

    @com.google.gson.annotations.SerializedName(value = "product_image")
    String productImage;

    @com.google.gson.annotations.SerializedName(value = "product_current_price")
    String mpPrice;

    @com.google.gson.annotations.SerializedName(value = "product_price")
    String oldPrice;

    @com.google.gson.annotations.SerializedName(value = "product_cena_niza_redovna")
    String cashPrice;

    @com.google.gson.annotations.SerializedName(value = "product_name")
    String productName;

}
