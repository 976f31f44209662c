package rs.netlink.android.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import rs.netlink.android.R;
import rs.netlink.android.entities.Filter;
import rs.netlink.android.entities.FilterAllPromotions;

/**
 * Expandable list of filter groups (rows of R.layout.item_filter_group) and their values (rows of
 * R.layout.item_filter_value). The list holds either Filter objects (a category's filters, values
 * picked by index) or FilterAllPromotions objects (all promotions, values picked by key), never
 * both. A tap on a value row toggles its selection on the filter object itself, so the same objects
 * go back to the caller through getFilters or getPromotions.
 */
public class FilterAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Raw, because it holds Filter or FilterAllPromotions objects, as FilterActivity read them.
     */
    private ArrayList filters;

    public FilterAdapter(Context context, ArrayList filters) {
        this.context = context;
        this.filters = filters != null ? filters : new ArrayList();
    }

    /**
     * The list as Filter objects, with their selections; used for the "fromFilters" result.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Filter> getFilters() {
        return (ArrayList<Filter>) filters;
    }

    /**
     * The list as FilterAllPromotions objects, with their selections; used for the
     * "filtersAllPromotions" result.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<FilterAllPromotions> getPromotions() {
        return (ArrayList<FilterAllPromotions>) filters;
    }

    private boolean isPromotions(int groupPosition) {
        return filters.get(groupPosition) instanceof FilterAllPromotions;
    }

    /**
     * Keys of a promotions group's values in their server order.
     */
    private ArrayList<String> promotionKeys(int groupPosition) {
        LinkedHashMap<String, String> values = ((FilterAllPromotions) filters.get(groupPosition)).getFilterValues();
        return values != null ? new ArrayList<>(values.keySet()) : new ArrayList<String>();
    }

    @Override
    public int getGroupCount() {
        return filters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (isPromotions(groupPosition)) {
            return promotionKeys(groupPosition).size();
        }
        ArrayList<String> values = ((Filter) filters.get(groupPosition)).getFilterValues();
        return values != null ? values.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return filters.get(groupPosition);
    }

    /**
     * The label shown for the value.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (isPromotions(groupPosition)) {
            FilterAllPromotions filter = (FilterAllPromotions) filters.get(groupPosition);
            return filter.getFilterValues().get(promotionKeys(groupPosition).get(childPosition));
        }
        return ((Filter) filters.get(groupPosition)).getFilterValues().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_group, parent, false);
        }
        TextView nameText = convertView.findViewById(R.id.filter_group_name);
        TextView countText = convertView.findViewById(R.id.filter_group_selected_count);

        int selectedCount;
        if (isPromotions(groupPosition)) {
            FilterAllPromotions filter = (FilterAllPromotions) filters.get(groupPosition);
            nameText.setText(filter.getFilterName());
            // Only keys of this group count; the selection set is shared by every group.
            selectedCount = 0;
            for (String key : promotionKeys(groupPosition)) {
                if (filter.getSelectedFilterValueIds().contains(key)) {
                    selectedCount++;
                }
            }
        } else {
            Filter filter = (Filter) filters.get(groupPosition);
            nameText.setText(filter.getFilterName());
            selectedCount = filter.getSelectedFilterValueIds().size();
        }
        // The number of chosen values shows next to the name, and nothing when none is chosen.
        countText.setText(selectedCount > 0 ? "(" + selectedCount + ")" : "");
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_value, parent, false);
        }
        final CheckBox valueCheckBox = convertView.findViewById(R.id.filter_value_checkbox);

        final boolean checked;
        if (isPromotions(groupPosition)) {
            FilterAllPromotions filter = (FilterAllPromotions) filters.get(groupPosition);
            String key = promotionKeys(groupPosition).get(childPosition);
            checked = filter.getSelectedFilterValueIds().contains(key);
        } else {
            Filter filter = (Filter) filters.get(groupPosition);
            checked = filter.getSelectedFilterValueIds().contains(childPosition);
        }
        valueCheckBox.setText(String.valueOf(getChild(groupPosition, childPosition)));
        valueCheckBox.setChecked(checked);

        // A new listener is attached on every bind, so a recycled row always toggles the value it
        // shows now. The check box itself does not take clicks; the whole row does.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPromotions(groupPosition)) {
                    FilterAllPromotions filter = (FilterAllPromotions) filters.get(groupPosition);
                    String key = promotionKeys(groupPosition).get(childPosition);
                    if (checked) {
                        filter.unSelect(key);
                    } else {
                        filter.select(key);
                    }
                } else {
                    Filter filter = (Filter) filters.get(groupPosition);
                    if (checked) {
                        filter.unSelect(childPosition);
                    } else {
                        filter.select(childPosition);
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
