/*
 * Holds one order from the history as plain fields filled through setters: date and status text,
 * the basket items, and track-and-trace data. Every field stays null until its setter runs. The
 * list setters keep the caller's list itself, so later changes to that list show through the
 * getters.
 */
package rs.netlink.android.old.adapters.items;

import java.util.ArrayList;

import rs.netlink.android.entities.OrderItem;
import rs.netlink.android.entities.OrderLine;
import rs.netlink.android.entities.StatusInfo;

/**
 * An order loaded from the order history: submission date, status and short status name, the
 * basket items, and the track-and-trace and status name lists.
 */
public class CheckoutInfo {
    private String submittedDate;
    private String status;
    private String statusShortName;
    private ArrayList<OrderItem> trackAndTrace;
    /**
     * Nested list of OrderLine lists, kept exactly as passed to setTrackAndTraceStatuses; no inner
     * list is created here.
     */
    private ArrayList<ArrayList<OrderLine>> trackAndTraceStatuses;
    private ArrayList<StatusInfo> statusNames;
    private ArrayList<BasketItem> items;

    public String getSubmittedDate() {
        return submittedDate;
    }

    public String getStatusShortName() {
        return statusShortName;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<StatusInfo> getStatusNames() {
        return statusNames;
    }

    public ArrayList<OrderItem> getTrackAndTrace() {
        return trackAndTrace;
    }

    public ArrayList<ArrayList<OrderLine>> getTrackAndTraceStatuses() {
        return trackAndTraceStatuses;
    }

    public void setStatusShortName(String statusShortName) {
        this.statusShortName = statusShortName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the reference, not a copy; a caller clearing the list afterwards also empties this
     * order's items.
     */
    public void setItems(ArrayList<BasketItem> items) {
        this.items = items;
    }

    public void setStatusNames(ArrayList<StatusInfo> statusNames) {
        this.statusNames = statusNames;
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

    /**
     * Returns null if setItems was never called, so callers must check before iterating.
     */
    public ArrayList<BasketItem> getItems() {
        return items;
    }

    public void setTrackAndTraceStatuses(ArrayList<ArrayList<OrderLine>> trackAndTraceStatuses) {
        this.trackAndTraceStatuses = trackAndTraceStatuses;
    }

    public void setCountry(String country) {

    }

    public void setPostCode(String postCode) {

    }

    public void setPaymentMethods(String paymentMethods) {

    }

    /**
     * Same reference rule as setItems: the list passed in is the one getTrackAndTrace returns.
     */
    public void setTrackAndTrace(ArrayList<OrderItem> trackAndTrace) {
        this.trackAndTrace = trackAndTrace;
    }
}
