/*
 * Receives the City whose row was tapped in a CityAdapter list.
 */
package rs.netlink.android.validation;

import rs.netlink.android.entities.City;

public interface CitySelectListener {
    void onCitySelected(City city);
}
