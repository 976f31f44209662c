/*
 * Status record for one order item, held as strings. status and bbisDate have getters and setters,
 * and orderItemNumber has a setter only. statusId, productId, id and orderId have no accessors
 * and, like orderItemNumber, are read only through toString.
 */
package rs.netlink.android.entities;

public class OrderLine {
    private String orderItemNumber;
    private String statusId;
    private String productId;
    private String bbisDate;
    private String id;
    private String orderId;
    private String status;

    public String getBbisDate() {
        return bbisDate;
    }

    public void setOrderItemNumber(String orderItemNumber) {
        this.orderItemNumber = orderItemNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return
                "ClassPojo [order_item_number = " + orderItemNumber + ", statusId = " + statusId + ", product_id = " + productId + ", bbis_date = " + bbisDate + ", id = " + id + ", order_id = " + orderId + ", status = " + status + "]";
    }

    public void setBbisDate(String bbisDate) {
        this.bbisDate = bbisDate;
    }
}
