/*
 * Receives the Address whose row was tapped in a StreetAdapter list.
 */
package rs.netlink.android.validation;

import rs.netlink.android.entities.Address;

public interface StreetSelectListener {
    void onStreetSelected(Address street);
}
