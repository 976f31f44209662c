/*
 * Holds one filter's id, name and option strings, plus a list of chosen option indices. select,
 * unSelect and clearSelected maintain that list, and getSelectedFilterVaules maps it back to
 * strings.
 */
package rs.netlink.android.entities;

import java.util.ArrayList;

public class Filter {
    @com.google.gson.annotations.SerializedName("filter_id")
    int filterId;
    @com.google.gson.annotations.SerializedName("value")
    ArrayList<String> filterValues;
    @com.google.gson.annotations.SerializedName("filter_name")
    String filterName;
    ArrayList<Integer> selectedFilterValueIds = new ArrayList<Integer>();

    public Filter() {}

    public Filter(int filterId, String filterName, ArrayList<String> filterValues) {
        this.filterId = filterId;
        this.filterName = filterName;
        this.filterValues = filterValues;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getFilterName() {
        return filterName;
    }

    public ArrayList<String> getFilterValues() {
        return filterValues;
    }

    public ArrayList<Integer> getSelectedFilterValueIds() {
        return selectedFilterValueIds;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFilterValues(ArrayList<String> filterValues) {
        this.filterValues = filterValues;
    }

    public void select(int id) {
        // The contains check keeps each id at most once in the selection.
        if (selectedFilterValueIds.contains(id))
            return;
        selectedFilterValueIds.add(id);
    }

    public void unSelect(int id) {
        // Boxing with Integer.valueOf selects remove(Object), so this deletes the value id rather
        // than the element at position id.
        selectedFilterValueIds.remove(Integer.valueOf(id));
    }

    public ArrayList<String> getSelectedFilterVaules() {
        ArrayList<String> result = new ArrayList<String>();
        // Each selected id is used as an index into filterValues, in selection order: values [a,
        // b, c] with selection [2, 0] give [c, a].
        for (int index : selectedFilterValueIds)
            result.add(filterValues.get(index));
        return result;
    }

    public void clearSelected() {
        selectedFilterValueIds.clear();
    }
}
