/*
 * Robolectric tests of the profile details screen against the shop. The account loads into the
 * form and saves back to both the shop and the stored user. Each wrong field is marked locally and
 * nothing is saved. Save after a failed load still checks the form. A company switch shows the PIB
 * and company-name fields. The shop refuses a wrong PIB or another account's email. Street and
 * city dialogs fill the address, and unreadable search replies reach the error callbacks.
 * openDetails waits for the loaded first name, and text reads a field's current text.
 */
package rs.netlink.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rs.netlink.android.profile.ProfileFlow.errorOf;
import static rs.netlink.android.profile.ProfileFlow.stored;
import static rs.netlink.android.profile.ProfileFlow.type;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.R;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsTest {

    private static String text(Activity a, int id) {
        return ((InputFieldLayout) a.findViewById(id)).getText().toString();
    }

    /**
     * The form is empty until the shop's answer arrives, so a non-empty first name marks the load
     * as done.
     */
    private static Activity openDetails() {
        Activity details = ProfileFlow.openOption(R.id.row_profile_details);
        assertTrue(details instanceof ProfileDetailsActivity);
        AppDriver.await("account loaded", () -> text(details, R.id.input_field_first_name).length() > 0);
        return details;
    }

    @Test
    public void detailsLoadFromTheShopAndSaveBack() {
        String email = ProfileFlow.registerFresh();
        Activity details = openDetails();
        // The account made by registerFresh has first name Marko and mobile 0641234567.
        assertEquals("Marko", text(details, R.id.input_field_first_name));
        assertEquals(email, text(details, R.id.input_field_email));
        assertEquals("0641234567", text(details, R.id.input_field_phone));

        ((InputFieldLayout) details.findViewById(R.id.input_field_date_of_birth)).getInputEditText().performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 5 is June and the field shows 1991-06-07.
        picker.updateDate(1991, 5, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await("picked date", () -> "1991-06-07".equals(text(details, R.id.input_field_date_of_birth)));

        type(details, R.id.input_field_first_name, "Nikola");
        type(details, R.id.input_field_phone_landline, "0111234567");
        ((Spinner) details.findViewById(R.id.dropdown_title_type)).setSelection(2);
        details.findViewById(R.id.button_save).performClick();
        AppDriver.await("saved", () -> details.getString(R.string.profile_update_finished_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Nikola", stored().getFirstName());
        assertEquals("1991-06-07", stored().getDateOfBirth());
        // The landline typed above is what the stored user returns from getPhone. The mobile sits
        // in a separate field.
        assertEquals("0111234567", stored().getPhone());

        Activity reopened = openDetails();
        assertEquals("Nikola", text(reopened, R.id.input_field_first_name));
        assertEquals("0111234567", text(reopened, R.id.input_field_phone_landline));
        Spinner salutation = reopened.findViewById(R.id.dropdown_title_type);
        // getSelectedItem reads the adapter value, which is right even before the window is shown.
        assertEquals("Ne želim da se izjasnim", salutation.getSelectedItem());
        // A window Robolectric has not shown keeps the spinner's first text (Gospođa) on screen.
        AppDriver.makeVisible(reopened);
        assertEquals("Ne želim da se izjasnim", ((TextView) salutation.getSelectedView()).getText().toString());
    }

    @Test
    public void eachWrongFieldIsMarkedAndNothingIsSaved() {
        ProfileFlow.registerFresh();
        Activity details = openDetails();
        // Four fields are wrong at once. The name is empty, the email has no domain, a
        // landline-style number sits in the mobile field, and the landline has only two digits.
        type(details, R.id.input_field_first_name, "");
        type(details, R.id.input_field_email, "marko@");
        type(details, R.id.input_field_phone, "0111234567");
        type(details, R.id.input_field_phone_landline, "12");
        details.findViewById(R.id.button_save).performClick();
        assertEquals(details.getString(R.string.profile_check_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(details.getString(R.string.authorization_required_field), errorOf(details, R.id.input_field_first_name));
        assertEquals(details.getString(R.string.authorization_email_error), errorOf(details, R.id.input_field_email));
        assertEquals(details.getString(R.string.authorization_phone_error), errorOf(details, R.id.input_field_phone));
        assertEquals(details.getString(R.string.authorization_landline_error), errorOf(details, R.id.input_field_phone_landline));
        // The stored user keeps its old name, so nothing was saved.
        assertEquals("Marko", stored().getFirstName());
    }

    /** Save tapped when the account could not be loaded checks the form as ever. */
    @Test
    public void saveAfterAFailedAccountLoadChecksTheForm() {
        ProfileFlow.registerFresh();
        rs.netlink.android.entities.User user = stored();
        // The token is replaced with one the shop refuses and saved, so the screen's load of the
        // account fails.
        user.setToken("expired");
        rs.netlink.android.misc.PreferencesManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveUser(user);
        // Clearing earlier toasts makes the wait below end on the load refusal only.
        ShadowToast.reset();
        Activity details = ProfileFlow.openOption(R.id.row_profile_details);
        AppDriver.await("load refused", () -> ShadowToast.getTextOfLatestToast() != null);
        details.findViewById(R.id.button_save).performClick();
        // With the form left empty by the failed load, saving shows the same check-fields toast.
        assertEquals(details.getString(R.string.profile_check_fields), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void companySwitchShowsPibAndCompanyNameAndThePibRuleHolds() {
        ProfileFlow.registerFresh();
        Activity details = openDetails();
        SwitchCompat company = details.findViewById(R.id.input_switch_is_company);
        // The company block is hidden for a private account and shown once the switch is on.
        assertEquals(View.GONE, details.findViewById(R.id.linear_register_company).getVisibility());
        company.performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.companyContainer).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.linear_register_company).getVisibility());

        // An eight-digit PIB breaks the PIB rule, and the company name left empty is marked as
        // required.
        type(details, R.id.input_field_company_pib, "12345678");
        details.findViewById(R.id.button_save).performClick();
        assertEquals(details.getString(R.string.authorization_company_pib_error), errorOf(details, R.id.input_field_company_pib));
        assertEquals(details.getString(R.string.authorization_required_field), errorOf(details, R.id.input_field_company_name));

        // Switching back off hides the company block again.
        company.performClick();
        assertEquals(View.GONE, details.findViewById(R.id.linear_register_company).getVisibility());
    }

    @Test
    public void shopRefusesAWrongPibOfACompanyAccount() {
        // Registering with a tax number makes a company account, which opens with the switch on
        // and the PIB filled.
        ProfileFlow.registerFresh("101528372");
        Activity details = openDetails();
        assertTrue(((SwitchCompat) details.findViewById(R.id.input_switch_is_company)).isChecked());
        assertEquals("101528372", text(details, R.id.input_field_company_pib));
        // Only the last digit changes. The shop refuses it with the PIB message and the stored tax
        // number stays as before.
        type(details, R.id.input_field_company_pib, "101528373");
        details.findViewById(R.id.button_save).performClick();
        AppDriver.await("refusal", () -> details.getString(R.string.pib_error_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("101528372", stored().getTaxNumber());
    }

    @Test
    public void anEmailOfAnotherAccountIsRefusedWithTheShopsMessage() {
        ProfileFlow.registerFresh();
        Activity details = openDetails();
        type(details, R.id.input_field_email, "petar@example.com");
        details.findViewById(R.id.button_save).performClick();
        AppDriver.await("refusal", () -> "The email has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
        // The stored email is still the fresh account's own address.
        assertTrue(stored().getEmail().startsWith("acct."));
    }

    @Test
    public void streetAndCityDialogsFillTheAddress() {
        ProfileFlow.registerFresh();
        Activity details = openDetails();
        ((InputFieldLayout) details.findViewById(R.id.input_field_street)).getInputEditText().performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editTextSearch)).setText("Knez");
        androidx.recyclerview.widget.RecyclerView list = dialog.findViewById(R.id.streetRecyclerView);
        AppDriver.await("streets", () -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        // Picking the first street and applying fills the street, the city and the postal code
        // from that one result.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.findViewById(R.id.apply).performClick();
        assertEquals("Knez Mihailova", text(details, R.id.input_field_street));
        assertEquals("Beograd", text(details, R.id.input_field_city));
        assertEquals("11000", text(details, R.id.input_field_zip_code));

        ((InputFieldLayout) details.findViewById(R.id.input_field_city)).getInputEditText().performClick();
        android.app.Dialog cities = ShadowDialog.getLatestDialog();
        ((TextView) cities.findViewById(R.id.editTextSearch)).setText("Novi");
        androidx.recyclerview.widget.RecyclerView cityList = cities.findViewById(R.id.cityRecyclerView);
        AppDriver.await("cities", () -> cityList.getAdapter().getItemCount() > 0 && cityList.findViewHolderForAdapterPosition(0) != null);
        cityList.findViewHolderForAdapterPosition(0).itemView.performClick();
        cities.findViewById(R.id.apply).performClick();
        assertEquals("Novi Sad", text(details, R.id.input_field_city));
        assertEquals("21000", text(details, R.id.input_field_zip_code));
    }

    /** A street or city search that the shop answers with no list ends in onError, so the dialog can search again. */
    @Test
    public void unreadableStreetAndCitySearchesReachTheErrorCallbacks() {
        ProfileFlow.guest();
        // Two unreadable replies are tried for each search: a 200 with an object instead of a
        // list, and a 500 with an empty array.
        for (String[] reply : new String[][]{{"200", "{}"}, {"500", "[]"}}) {
            java.util.List<String> answers = new java.util.ArrayList<>();
            ServerReplies.answer("/get-address/", Integer.parseInt(reply[0]), reply[1]);
            ServerReplies.answer("/get-city/", Integer.parseInt(reply[0]), reply[1]);
            try {
                rs.netlink.android.api.AddressSearchApi.searchAddresses("Knez", org.robolectric.RuntimeEnvironment.getApplication(), new rs.netlink.android.api.AddressSearchApi.AddressSearchCallback() {
                    public void onResults(java.util.ArrayList<rs.netlink.android.entities.Address> addresses) { answers.add("streets"); }
                    public void onError(String errorString) { answers.add("street error"); }
                });
                rs.netlink.android.api.CitySearchApi.searchCities("Novi", org.robolectric.RuntimeEnvironment.getApplication(), new rs.netlink.android.api.CitySearchApi.CitySearchCallback() {
                    public void onResults(java.util.ArrayList<rs.netlink.android.entities.City> cities, String query) { answers.add("cities"); }
                    public void onError(String errorString) { answers.add("city error"); }
                });
                // The wait covers both callbacks and no running calls. The looper is then idled so
                // any late callback lands before the exact list is checked.
                AppDriver.await("search answers", () -> answers.size() >= 2
                        && rs.netlink.android.misc.HttpClientProvider.getClient().dispatcher().runningCallsCount() == 0);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            } finally {
                ServerReplies.reset();
            }
            // Sorting removes the dependence on callback order. The status is the assertion
            // message, so a failure names the reply that caused it.
            assertEquals(reply[0], java.util.List.of("city error", "street error"), answers.stream().sorted().collect(java.util.stream.Collectors.toList()));
        }
    }
}
