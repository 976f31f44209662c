/*
 * Order item record whose fields are all strings. lastStatus is the only field with a getter and
 * setter. The rest have no accessors here and appear only in toString, which prints snake_case
 * labels such as order_item_number under the heading ClassPojo.
 */
package rs.netlink.android.entities;

public class OrderItem {
    private String gift;
    private String code;
    private String discount;
    private String tax;
    private String orderItemNumber;
    private String price;
    private String purchaseRuleId;
    private String productId;
    private String name;
    private String bbisDate;
    private String id;
    private String orderId;

    private String lastStatus;

    public String getLastStatus() {
        return lastStatus;
    }

    @Override
    public String toString() {
        return
                "ClassPojo [gift = " + gift + ", code = " + code + ", discount = " + discount + ", tax = " + tax + ", order_item_number = " + orderItemNumber + ", price = " + price + ", purchase_rule_id = " + purchaseRuleId + ", product_id = " + productId + ", name = " + name + ", bbis_date = " + bbisDate + ", id = " + id + ", order_id = " + orderId + ", lastStatus = " + lastStatus + "]";
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }
}
