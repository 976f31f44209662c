/*
 * Binds sort option labels to rows of R.layout.item_sort and shows an indicator only on the row
 * whose position equals selectedIndex. A row click stores that position as the new selection. It
 * then invalidates the adapter so every visible row redraws its indicator, and forwards the click
 * to the listener given at construction.
 */
package rs.netlink.android.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rs.netlink.android.R;

public class SortOptionsAdapter extends ArrayAdapter<String>{

    /**
     * Position of the marked option. Any value outside the list, such as the default -1, leaves
     * every indicator hidden. It is set by the constructor and later by row clicks.
     */
    private int selectedIndex = -1;

    private AdapterView.OnItemClickListener itemClickListener;

    public SortOptionsAdapter(Context context, int resourceId, List<String> options, int selectedIndex, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, resourceId, options);

        this.selectedIndex = selectedIndex;
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a layout is inflated only when none is supplied.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_sort, null);
        }
        String option = getItem(position);

        if(option != null) {
            TextView sortOptionLabel = convertView.findViewById(R.id.label);
            ImageView indicatorImageView = convertView.findViewById(R.id.indicator);

            sortOptionLabel.setText(option);
            // INVISIBLE still reserves the indicator's space, so the row layout does not shift
            // when the selection moves.
            indicatorImageView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        }

        final SortOptionsAdapter adapter = this;

        // A new listener is attached on every bind and replaces the one from the row's earlier
        // position, so a recycled row always reports the position it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                adapter.notifyDataSetInvalidated();
                // The listener gets null as the AdapterView and 0 as the id, so it can rely only
                // on the view and the position.
                itemClickListener.onItemClick(null, v, position, 0);
            }
        });
        return convertView;
    }
}
