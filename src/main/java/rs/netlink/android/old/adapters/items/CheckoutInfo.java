package rs.netlink.android.old.adapters.items;

import java.util.ArrayList;

import rs.netlink.android.entities.OrderItem;
import rs.netlink.android.entities.OrderLine;
import rs.netlink.android.entities.StatusInfo;

/**
 * Order data assembled during checkout: chosen payment and delivery methods, order id, the basket
 * items and option, variant and extra lists.
 */
public class CheckoutInfo {
    private String orderId;
    private String paymentMethod;
    private String deliveryMethod;
    /**
     * The lists are stored by reference, not copied, so changes made by the caller show through
     * the getters.
     */
    private ArrayList<rs.netlink.android.entities.OrderItem> options;
    private ArrayList<ArrayList<OrderLine>> variants;
    private ArrayList<StatusInfo> extras;
    private ArrayList<BasketItem> items;

    public String getOrderId() {
        return orderId;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public ArrayList<StatusInfo> getExtras() {
        return extras;
    }

    public ArrayList<OrderItem> getOptions() {
        return options;
    }

    public ArrayList<ArrayList<OrderLine>> getVariants() {
        return variants;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setItems(ArrayList<BasketItem> items) {
        this.items = items;
    }

    public void setExtras(ArrayList<StatusInfo> extras) {
        this.extras = extras;
    }

    /**
     * The setters for the order code, contact, address and payment methods fields accept a value
     * and discard it; nothing is stored and there is no matching getter.
     */
    public void setOrderCode(String orderCode) {

    }

    public void setFirstName(String firstName) {

    }

    public void setLastName(String lastName) {

    }

    public void setEmail(String email) {

    }

    public void setMobile(String mobile) {

    }

    public void setPhone(String phone) {

    }

    public void setStreet(String street) {

    }

    public void setFloor(String floor) {

    }

    public void setFlat(String flat) {

    }

    public void setCity(String city) {

    }

    public ArrayList<BasketItem> getItems() {
        return items;
    }

    public void setVariants(ArrayList<ArrayList<OrderLine>> variants) {
        this.variants = variants;
    }

    public void setCountry(String country) {

    }

    public void setPostCode(String postCode) {

    }

    public void setPaymentMethods(String paymentMethods) {

    }

    public void setOptions(ArrayList<rs.netlink.android.entities.OrderItem> options) {
        this.options = options;
    }
}
