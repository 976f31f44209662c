/*
 * Holds one shop's address, name, office id and stock count, with officeId filled by Gson from the
 * office_id JSON key.
 */
package rs.netlink.android.entities;

import com.google.gson.annotations.SerializedName;

public class AvailableShop {


    /**
     * These fields are package-private, so AvailableShop$$Parcelable in the same package reads and
     * writes them without the accessors.
     */
    String address, name;
    @SerializedName("office_id")
    String officeId;
    int stock;

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getOfficeId() {
        return officeId;
    }

    public int getStock() {
        return stock;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    @Override
    public String toString() {
        // Returns only the name, so a shop with no name set returns null.
        return name;
    }
}
