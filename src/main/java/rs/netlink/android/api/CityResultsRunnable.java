/*
 * Delivers a parsed city list to the search callback on whatever thread it is posted to, pairing
 * the list with the query held by the CitySearchHandler that produced it.
 */
package rs.netlink.android.api;

import java.util.ArrayList;

class CityResultsRunnable implements Runnable{
    final CitySearchHandler searchHandler;
    final ArrayList cities;

    CityResultsRunnable(CitySearchHandler searchHandler, ArrayList cities) {
        this.searchHandler = searchHandler;
        this.cities = cities;
    }

    @Override
    public void run() {
        searchHandler.callback.onResults(cities, searchHandler.query);
    }
}
