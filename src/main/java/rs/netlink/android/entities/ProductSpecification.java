package rs.netlink.android.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a product's specification table (an element of the product's "specifications"
 * array): the property name and its value, both shown as text.
 */
public class ProductSpecification {

    @SerializedName("name")
    String name;

    @SerializedName("value")
    String value;

    /**
     * Parcel reading needs the no-argument constructor, because it builds an empty object and then
     * assigns each field.
     */
    public ProductSpecification() {
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
