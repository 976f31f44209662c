package rs.netlink.android.old.adapters.items;

/**
 * Pairs a brand with a model; AppPreferences stores it as one "brand/model" string.
 */
public class BrandEntry {

    String brand;
    String model;

    public BrandEntry(String brand, String model) {
        this.brand = brand;
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    /**
     * Leaves brand and model null.
     */
    public BrandEntry() {

    }

}
