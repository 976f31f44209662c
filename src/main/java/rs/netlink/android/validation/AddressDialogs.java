/*
 * Shows two search dialogs, one for a city with its postcode and one for a street with its city
 * and postcode, and copies a picked result into form fields. Once more than two characters are
 * typed, a search via CitySearchApi or AddressSearchApi runs after a one-second delay. Its results
 * replace the adapter's list. Tapping a row stores it in a static field and writes it into the
 * search box. Apply then checks the box against the listed names before copying. The static dialog
 * fields let each show method close an earlier dialog of its kind.
 */
package rs.netlink.android.validation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import rs.netlink.android.R;
import rs.netlink.android.api.AddressSearchApi;
import rs.netlink.android.api.CitySearchApi;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.entities.Address;
import rs.netlink.android.entities.City;

/**
 * Search dialogs for city and street; at most one of each is tracked in the static fields, and
 * each dialog starts with no selection.
 */
public class AddressDialogs {

    /**
     * Cleared when a street dialog opens, so apply uses only a street tapped in that dialog.
     */
    private static Address selectedStreet = null;
    /**
     * Set by showStreetDialog and cleared by cancel and apply. A non-null value tells the next
     * showStreetDialog to dismiss it first.
     */
    private static AlertDialog streetDialog = null;
    /**
     * Holds the row last tapped in the open city dialog; showCityDialog clears it.
     */
    private static City selectedCity = null;
    /**
     * Cleared by cancel or a successful applyCity. A rejected apply leaves it set because the
     * dialog stays open.
     */
    private static AlertDialog cityDialog = null;

    /**
     * Has three outcomes. Empty text clears city and postcode and closes the dialog. A tapped row
     * whose text still matches copies the city and postcode and closes it. Anything else shows a
     * toast and keeps it open. For example, tapping city X with postcode Y sets the box to "X, Y",
     * which starts with X and so matches.
     */
    private static void applyCity(City city, EditText editTextSearch, CityAdapter cityAdapter, InputFieldLayout city_input_layout, InputFieldLayout postCode_input_layout, Context context) {
        if (editTextSearch.getText().toString().isEmpty()) {
            clearCityFields(city_input_layout, postCode_input_layout);
            cityDialog.dismiss();
            cityDialog = null;
            return;
        }
        // The match is on the typed text, but the values copied come from city, so a row must
        // have been tapped in this dialog.
        if (cityAdapter.matchesCity(editTextSearch.getText().toString()) && city != null) {
            city_input_layout.setText(city.getCity());
            postCode_input_layout.setText(city.getPostCode());
            cityDialog.dismiss();
            cityDialog = null;
        }
        else {
            // The dialog stays open so the user can tap a row and apply again.
            Toast.makeText(context, context.getString(R.string.pick_address), Toast.LENGTH_LONG).show();
        }
    }

    private static void clearCityFields(InputFieldLayout city_input_layout, InputFieldLayout postCode_input_layout) {
        city_input_layout.setText("");
        postCode_input_layout.setText("");
    }

    /**
     * Hides the soft keyboard for the window that holds the view; the flags argument of 0 sets no
     * extra options.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The fields are written only by applyCity, so cancel leaves them as they were.
     */
    public static void showCityDialog(Activity activity, InputFieldLayout city_input_layout, InputFieldLayout postCode_input_layout) {

        // Dismisses any earlier city dialog so the static field refers only to the one built here.
        if(cityDialog != null)
            cityDialog.dismiss();
        selectedCity = null;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_city_search, null);
        final EditText editTextSearch = dialogView.findViewById(R.id.editTextSearch);
        final RecyclerView cityRecyclerView = dialogView.findViewById(R.id.cityRecyclerView);
        // A one-element final array lets the anonymous listeners below reach the adapter.
        final CityAdapter[] cityAdapter = new CityAdapter[1];
        cityAdapter[0] = new CityAdapter(activity, new ArrayList<City>(), new CitySelectListener() {
            @Override
            public void onCitySelected(City city) {
                selectedCity = city;
                // Setting the text fires the TextWatcher below, so "city, postcode" can itself
                // start a new search.
                editTextSearch.setText(city.getCity() + ", " + city.getPostCode());
                hideKeyboard(activity, editTextSearch);
            }
        });

        TextView cancel = dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityDialog.dismiss();
                cityDialog = null;
            }
        });

        TextView apply = dialogView.findViewById(R.id.apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the static selection; applyCity decides whether the dialog closes.
                applyCity(selectedCity, editTextSearch, cityAdapter[0], city_input_layout, postCode_input_layout, activity);
            }
        });

        // The bar's visibility doubles as an in-flight flag: while it is visible, new text
        // schedules no further search.
        final ProgressBar progressBar = dialogView.findViewById(R.id.progressDialog);

        editTextSearch.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A search needs at least 3 characters and no search pending. Typing "abc"
                // schedules one for 1000 ms later. A fourth character typed meanwhile schedules
                // nothing, but the query reads the box when it fires, so it still sees that
                // character.
                if (editTextSearch.getText().toString().length() > 2 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Cancelling drops any task still queued on the old timer. A cancelled Timer
                    // cannot schedule again, so a new one replaces it.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's own thread, so the work moves
                                    // to the UI thread before the EditText is read and the search
                                    // starts.
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            CitySearchApi.searchCities(editTextSearch.getText().toString(), activity, new CitySearchApi.CitySearchCallback() {

                                                @Override
                                                public void onResults(ArrayList<City> cities, String searchVal) {
                                                    // An empty result keeps the previous list on screen
                                                    // instead of clearing it.
                                                    if(!cities.isEmpty()) {
                                                        cityAdapter[0].replaceCities(cities);
                                                    }
                                                    // Hiding the bar re-opens the guard above, so the
                                                    // next text change can search again.
                                                    progressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError(String errorMessage) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    });
                                }
                            },
                            1000);
                }
            }
        });

        cityRecyclerView.setAdapter(cityAdapter[0]);

        dialogBuilder.setView(dialogView);
        cityDialog = dialogBuilder.create();
        // The back button or a touch outside can also close the dialog, without going through
        // cancel or apply.
        cityDialog.setCancelable(true);
        cityDialog.show();
    }

    /**
     * Works like showCityDialog over addresses, except that apply here closes the dialog in every
     * case.
     */
    public static void showStreetDialog(Activity activity, InputFieldLayout street_input_layout, InputFieldLayout city_input_layout, InputFieldLayout postCode_input_layout) {

        if(streetDialog != null)
            streetDialog.dismiss();
        selectedStreet = null;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_street_search, null);
        final EditText editTextSearch = dialogView.findViewById(R.id.editTextSearch);
        final RecyclerView streetRecyclerView = dialogView.findViewById(R.id.streetRecyclerView);
        final StreetAdapter[] streetAdapter = new StreetAdapter[1];
        streetAdapter[0] = new StreetAdapter(activity, new ArrayList<Address>(), new StreetSelectListener() {
            @Override
            public void onStreetSelected(Address street) {
                selectedStreet = street;
                // The box reads "street, city"; matchesStreet compares only the part before the
                // first comma.
                editTextSearch.setText(street.getStreet() + ", " + street.getCity());
                hideKeyboard(activity, editTextSearch);
            }
        });

        TextView cancel = dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streetDialog.dismiss();
                streetDialog = null;
            }
        });

        TextView apply = dialogView.findViewById(R.id.apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // applyStreet can only fill or clear fields, so the dialog closes right after it.
                applyStreet(selectedStreet, editTextSearch, streetAdapter[0], street_input_layout, city_input_layout, postCode_input_layout);
                streetDialog.dismiss();
                streetDialog = null;
            }
        });

        final ProgressBar progressBar = dialogView.findViewById(R.id.progressDialog);
        editTextSearch.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the same guard as the city search: more than 2 characters and no search in
                // flight.
                if (editTextSearch.getText().toString().length() > 2 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            AddressSearchApi.searchAddresses(editTextSearch.getText().toString(), activity, new AddressSearchApi.AddressSearchCallback() {

                                                @Override
                                                public void onResults(ArrayList<Address> addresses) {
                                                    if(!addresses.isEmpty()) {
                                                        streetAdapter[0].replaceStreets(addresses);
                                                    }
                                                    progressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError(String errorMessage) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    });
                                }
                            },
                            1000);
                }
            }
        });

        streetRecyclerView.setAdapter(streetAdapter[0]);

        dialogBuilder.setView(dialogView);
        streetDialog = dialogBuilder.create();
        streetDialog.setCancelable(true);
        streetDialog.show();
    }

    private static void clearStreetFields(InputFieldLayout street_input_layout, InputFieldLayout city_input_layout,
                                          InputFieldLayout postCode_input_layout) {
        street_input_layout.setText("");
        city_input_layout.setText("");
        postCode_input_layout.setText("");
    }

    /**
     * Public because it takes all its state as arguments. Empty text clears all three fields. A
     * tapped row whose street prefixes the text copies street, city and postcode. Otherwise the
     * typed text goes to the street field and city and postcode are cleared.
     */
    public static void applyStreet(Address street, EditText editTextSearch, StreetAdapter adapter,
                                    InputFieldLayout street_input_layout, InputFieldLayout city_input_layout,
                                    InputFieldLayout postCode_input_layout) {
        if (editTextSearch.getText().toString().isEmpty()) {
            clearStreetFields(street_input_layout, city_input_layout, postCode_input_layout);
            return;
        }
        // Without a row tapped in this dialog, matching text is kept as typed, like any other.
        if (adapter.matchesStreet(editTextSearch.getText().toString()) && street != null) {
            street_input_layout.setText(street.getStreet());
            city_input_layout.setText(street.getCity());
            postCode_input_layout.setText(street.getPostCode());
        }
        else {
            // The whole box text is copied, including any ", city" part after the comma.
            street_input_layout.setText(editTextSearch.getText());
            city_input_layout.setText("");
            postCode_input_layout.setText("");
        }
    }
}
