/*
 * Describes one payment option that Gson parses from payment_id, name, payment_code and
 * sort_order, with a getter and setter for each field.
 */
package rs.netlink.android.entities;

import com.google.gson.annotations.SerializedName;

public class PaymentMethod
{
    /**
     * The id and sort order start at -1 and the strings start empty, so a field set only by these
     * initializers reads as -1 or "" rather than 0 or null.
     */
    @SerializedName("payment_id")
    int paymentId = -1;

    @SerializedName("name")
    String name="";

    @SerializedName("payment_code")
    String paymentCode="";

    @SerializedName("sort_order")
    int sortOrder = -1;

    public String getName() {
        return name;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns only the name, so converting the object to a string shows just its name, which may
     * be empty.
     */
    @Override
    public String toString() {
        return name;
    }
}
