package rs.netlink.android.old.adapters.items;

/**
 * Summary of a placed order: item count, timestamp, and the delivery address, city and recipient.
 */
public class OrderSummary {

    private int count;
    private long timestamp;
    private String address;
    private String city;
    private String recipientName;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getAddress() {
        return address;
    }

    public int getCount() {
        return count;
    }

    public String getCity() {
        return city;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Discards its argument; it does not change count.
     */
    public void setReserved1(int count) {

    }
}
