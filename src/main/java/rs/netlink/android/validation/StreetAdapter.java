/*
 * Lists street addresses in a RecyclerView and hands the tapped Address to a StreetSelectListener.
 * The list passed in is kept and refilled in place by replaceStreets. matchesStreet checks typed
 * text against the loaded street names.
 */
package rs.netlink.android.validation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.entities.Address;

public class StreetAdapter extends RecyclerView.Adapter<StreetAdapter.StreetViewHolder> {

    private ArrayList<Address> streets;
    private StreetSelectListener listener;

    /**
     * The given list is stored as is, so replaceStreets mutates the caller's list.
     */
    public StreetAdapter(Context context, ArrayList<Address> streets, StreetSelectListener listener) {
        this.streets = streets;
        this.listener = listener;
    }

    public void replaceStreets(ArrayList<Address> newStreets) {
        streets.clear();
        streets.addAll(newStreets);
        notifyDataSetChanged();
    }

    @Override
    public StreetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item, parent, false);
        return new StreetViewHolder(view);
    }

    /**
     * Only the text before the first comma is compared, so "Main, Town" is matched as "Main"
     * against each street name. The comparison is a case-sensitive prefix check, and an empty list
     * gives false.
     */
    public boolean matchesStreet(String value) {
        if (value.contains(",")) {
            // A limit of -1 keeps trailing empty parts; only split[0] is used.
            String[] split =value.split(",", -1);
            value = split[0];
        }
        for (Address s : streets) {
            if (value.startsWith(s.getStreet())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final StreetViewHolder holder, int position) {
        final Address street = streets.get(position);
        // The street view ends with ", " so the row reads "street, city" across the two views.
        holder.streetText.setText(street.getStreet() + ", ");
        holder.cityText.setText(street.getCity());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStreetSelected(street);
            }
        });
    }

    @Override
    public int getItemCount() {
        return streets.size();
    }

    public class StreetViewHolder extends RecyclerView.ViewHolder {

        public TextView streetText;
        private TextView cityText;

        public StreetViewHolder(View view) {
            super(view);
            streetText = view.findViewById(R.id.streetName);
            cityText = view.findViewById(R.id.cityName);
        }
    }
}
