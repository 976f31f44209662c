/*
 * Holds one promotion filter that Gson parses from the keys filter_id, filter_name and value,
 * where value maps value ids to their text. It also tracks which value ids are selected. The
 * selection set is static, so select, unSelect, clearSelected and getSelectedFilterVaules act on
 * one set shared by every instance. That set keeps insertion order and ignores duplicates.
 */
package rs.netlink.android.entities;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class FilterAllPromotions {
    @SerializedName("filter_id")
    int filterId;

    @SerializedName("filter_name")
    String filterName;

    /**
     * Maps each value id to its text, keeping the key order in which entries were inserted.
     */
    @SerializedName("value")
    LinkedHashMap<String, String> filterValues;

    protected static LinkedHashSet<String> selectedFilterValueIds = new LinkedHashSet<>();


    public int getFilterId() {
        return filterId;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public LinkedHashMap<String, String> getFilterValues() {
        return filterValues;
    }

    public void setFilterValues(LinkedHashMap<String, String> filterValues) {
        this.filterValues = filterValues;
    }

    public LinkedHashSet<String> getSelectedFilterValueIds() {
        return selectedFilterValueIds;
    }


    /**
     * Builds a new map in selection order, pairing each selected id with its text from this
     * instance's filterValues; an id not present there maps to null.
     */
    public LinkedHashMap<String, String> getSelectedFilterVaules() {
        LinkedHashMap<String, String> selected = new LinkedHashMap<>();
        for (String filterValueId : selectedFilterValueIds) {
            selected.put(filterValueId, filterValues.get(filterValueId));
        }
        return selected;
    }

    public void clearSelected(){
        selectedFilterValueIds.clear();
    }

    public void select(String valueId) {
        if (selectedFilterValueIds.contains(valueId))
            return;
        selectedFilterValueIds.add(valueId);
    }

    public void unSelect(String valueId) {
        selectedFilterValueIds.remove(valueId);
    }


}
