package rs.netlink.android.old.adapters.items;

/**
 * Pairs a brand with its image; AppPreferences stores it as one "brand/image" string.
 */
public class BrandEntry {

    String brand;
    String image;

    public BrandEntry(String brand, String image) {
        this.brand = brand;
        this.image = image;
    }

    public String getBrand() {
        return brand;
    }

    public String getImage() {
        return image;
    }

    /**
     * Leaves brand and image null.
     */
    public BrandEntry() {

    }

}
