/*
 * Plain data holder for one stored card. Gson fills it from JSON, and CreditCard$$Parcelable
 * copies it across Parcels by reading and writing the package-private fields directly.
 */
package rs.netlink.android.entities;

public class CreditCard {
    @com.google.gson.annotations.SerializedName("payment_type")
    String paymentType;
    @com.google.gson.annotations.SerializedName("credit_card_id")
    String creditCardId;
    @com.google.gson.annotations.SerializedName("token_number")
    String tokenNumber;
    /**
     * Has no SerializedName, so Gson matches it to the JSON key of the same name.
     */
    String selected;

    public String getPaymentType() {
        return paymentType;
    }

    public String getCreditCardId() {
        return creditCardId;
    }

    public String getTokenNumber() {
        return tokenNumber;
    }

    public String getSelected() {
        return selected;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setCreditCardId(String creditCardId) {
        this.creditCardId = creditCardId;
    }

    public void setTokenNumber(String tokenNumber) {
        this.tokenNumber = tokenNumber;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Labels use the JSON key names rather than the Java field names.
        return "ClassPojo [payment_type = " + paymentType + ", credit_card_id = " + creditCardId + ", token_number = " + tokenNumber + ", selected = " + selected + "]";
    }
}
