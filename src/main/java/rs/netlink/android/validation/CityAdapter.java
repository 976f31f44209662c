/*
 * Lists cities in a RecyclerView as "city, postcode" rows and hands the tapped City to a
 * CitySelectListener. The list passed in is kept and refilled in place by replaceCities.
 * matchesCity checks typed text against the city names currently loaded.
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
import rs.netlink.android.entities.City;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

    private ArrayList<City> cities;
    private CitySelectListener listener;

    /**
     * The given list is stored as is, so replaceCities mutates the caller's list.
     */
    public CityAdapter(Context context, ArrayList<City> cities, CitySelectListener listener) {
        this.cities = cities;
        this.listener = listener;
    }

    /**
     * Clears and refills the same list, then redraws all rows.
     */
    public void replaceCities(ArrayList<City> newCities) {
        cities.clear();
        cities.addAll(newCities);
        notifyDataSetChanged();
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item, parent, false);
        return new CityViewHolder(view);
    }

    /**
     * Returns true when the text starts with any loaded city name, case-sensitively. For example,
     * "X, 21000" matches a city named X. An empty list gives false.
     */
    public boolean matchesCity(String value) {
        for (City s : cities) {
            if (value.startsWith(s.getCity())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final CityViewHolder holder, int position) {
        final City city = cities.get(position);
        holder.cityText.setText(city.getCity() + ", " + city.getPostCode());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCitySelected(city);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {

        private TextView cityText;

        public CityViewHolder(View view) {
            super(view);
            cityText = view.findViewById(R.id.cityName);
        }
    }
}
