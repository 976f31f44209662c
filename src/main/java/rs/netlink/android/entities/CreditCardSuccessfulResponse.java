/*
 * Models a card-list response from JSON. The outer object holds a ResponseData, which carries the
 * list of cards and a status string, and each card holds four string fields. Gson fills the
 * fields, and the $$Parcelable wrappers read and write them directly as package-private fields.
 */
package rs.netlink.android.entities;

import java.util.ArrayList;

public class CreditCardSuccessfulResponse {

    /**
     * Has no SerializedName, so Gson expects the JSON key responseData exactly.
     */
    ResponseData responseData;

    public ResponseData getResponseData() {
        return responseData;
    }

    public void setResponseData(ResponseData responseData) {
        this.responseData = responseData;
    }

    @Override
    public String toString() {
        return "ClassPojo [responseData = " + responseData + "]";
    }

    public static class ResponseData {
        @com.google.gson.annotations.SerializedName("credit_cards")
        ArrayList<CreditCard> creditCards;

        /**
         * Read from the JSON key status, as no SerializedName is given.
         */
        String status;

        public ArrayList<CreditCard> getCreditCards() {
            return creditCards;
        }

        public String getStatus() {
            return status;
        }

        public void setCreditCards(ArrayList<CreditCard> creditCards) {
            this.creditCards = creditCards;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "ClassPojo [credit_cards = " + creditCards + ", status = " + status + "]";
        }
    }

    /**
     * Same field layout and JSON keys as the top-level CreditCard, but a distinct type with its
     * own Parcelable wrapper.
     */
    public static class CreditCard {
        @com.google.gson.annotations.SerializedName("payment_type")
        String paymentType;
        @com.google.gson.annotations.SerializedName("credit_card_id")
        String creditCardId;
        @com.google.gson.annotations.SerializedName("token_number")
        String tokenNumber;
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
            return "ClassPojo [payment_type = " + paymentType + ", credit_card_id = " + creditCardId + ", token_number = " + tokenNumber + ", selected = " + selected + "]";
        }
    }
}
