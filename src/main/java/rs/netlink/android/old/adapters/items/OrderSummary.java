package rs.netlink.android.old.adapters.items;

/**
 * Summary of a placed order: total price, timestamp, status and short status name, and order id.
 */
public class OrderSummary {

    private int totalPrice;
    private long timestamp;
    private String status;
    private String statusShortName;
    private String orderId;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public String getStatusShortName() {
        return statusShortName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusShortName(String statusShortName) {
        this.statusShortName = statusShortName;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Discards its argument; the item count is not kept.
     */
    public void setItemCount(int itemCount) {

    }
}
