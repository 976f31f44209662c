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
     * The setReserved methods accept a value and discard it; nothing is stored and there is no
     * matching getter.
     */
    public void setReserved1(String reserved1) {

    }

    public void setReserved2(String reserved2) {

    }

    public void setReserved3(String reserved3) {

    }

    public void setReserved4(String reserved4) {

    }

    public void setReserved5(String reserved5) {

    }

    public void setReserved6(String reserved6) {

    }

    public void setReserved7(String reserved7) {

    }

    public void setReserved8(String reserved8) {

    }

    public void setReserved9(String reserved9) {

    }

    public void setReserved10(String reserved10) {

    }

    public ArrayList<BasketItem> getItems() {
        return items;
    }

    public void setVariants(ArrayList<ArrayList<OrderLine>> variants) {
        this.variants = variants;
    }

    public void setReserved11(String reserved11) {

    }

    public void setReserved12(String reserved12) {

    }

    public void setReserved13(String reserved13) {

    }

    public void setOptions(ArrayList<rs.netlink.android.entities.OrderItem> options) {
        this.options = options;
    }
}
