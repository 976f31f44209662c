package rs.netlink.android.old.adapters.items;

import com.google.gson.annotations.SerializedName;

/**
 * One shop (an element of responseData.shops of the shops and product_by_shops requests), read
 * with AppHelper.buildGson() and passed to the store list as Gson JSON. Name, address and office
 * id use the same keys as AvailableShop. The coordinates are read through the app's
 * DoubleTypeAdapter, so an empty or unreadable value becomes 0.0; a missing one stays null.
 */
public class MarketItem {

    @SerializedName("office_id")
    String officeId;

    @SerializedName("name")
    String name;

    @SerializedName("address")
    String address;

    @SerializedName("city")
    String city;

    @SerializedName("phone")
    String phone;

    @SerializedName("working_hours")
    String workingHours;

    @SerializedName("latitude")
    Double latitude;

    @SerializedName("longitude")
    Double longitude;

    /**
     * Pieces of the product in this shop; 0 when the list is not for one product.
     */
    @SerializedName("stock")
    int stock;

    /**
     * Leaves every field empty; Gson fills them.
     */
    public MarketItem() {

    }

    public String getOfficeId() {
        return officeId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getStock() {
        return stock;
    }

    @Override
    public String toString() {
        return name;
    }
}
