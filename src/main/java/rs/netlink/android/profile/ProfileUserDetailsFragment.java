/*
 * Loads the signed-in account into an editable form and saves edits through AccountEditor, which
 * answers through the AccountListener callbacks. onCreateView wires the inputs, shows a progress
 * overlay and calls loadAccountInfo. onAccountInfo or onAccountUpdated stores the returned User
 * and fills the form; the two error callbacks hide the overlay and show a toast. Save runs
 * validateAndSave, which checks required fields and the email and phone formats. submitProfile
 * then copies the form onto the stored User, checks the company data and calls editAccount.
 */
package rs.netlink.android.profile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import rs.netlink.android.R;
import rs.netlink.android.components.FieldClickListener;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.account.AccountEditor;
import rs.netlink.android.old.config.CustomerType;
import rs.netlink.android.profile.authorization.login.ResetPasswordActivity;
import rs.netlink.android.validation.AddressDialogs;

public class ProfileUserDetailsFragment extends Fragment implements View.OnClickListener, AccountEditor.AccountListener {

    /**
     * The overlay is created by AppHelper in onCreateView. It is visible only while a load or a
     * save request is pending.
     */
    ProgressBar progressBar;
    /**
     * Created in onCreateView with this fragment as its listener. It also supplies server messages
     * for error code 3.
     */
    AccountEditor profileDataPresenter;
    /**
     * The last user the presenter returned. It is null until onAccountInfo runs, and
     * populateFields does nothing while it is null.
     */
    User user;
    Spinner titleSpinner;
    InputFieldLayout firstNameInput;
    InputFieldLayout lastNameInput;
    InputFieldLayout dateOfBirthInput;
    InputFieldLayout emailInput;
    InputFieldLayout phoneInput;
    InputFieldLayout landlineInput;
    InputFieldLayout streetInput;
    InputFieldLayout streetNumberInput;
    InputFieldLayout floorInput;
    InputFieldLayout apartmentInput;
    InputFieldLayout zipCodeInput;
    InputFieldLayout cityInput;

    private InputFieldLayout companyNameInput;
    private InputFieldLayout companyPibInput;

    private LinearLayout companyContainer;
    private LinearLayout companyRegisterLayout;
    private SwitchCompat companyCheckbox;

    private RelativeLayout changePasswordContainer;

    Button saveButton;

    /**
     * Holds the picked date of birth. It starts at the moment the fragment is created, so the
     * picker opens on that date until one is chosen.
     */
    final Calendar calendar = Calendar.getInstance();

    /**
     * Copies the picked day into calendar and rewrites the date field. The month arrives
     * zero-based, as Calendar expects.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateField();
        }
    };

    /**
     * Each input is filled only from a non-empty value, so an empty value leaves whatever the
     * input already shows.
     */
    private void populateFields(){
        if(user == null) return;

        // Known gender strings map to spinner positions 0, 1 or 2. Both cases that select 0 go to
        // the same entry, and any other value goes to 2. These positions must match the order of
        // the spinner's entries.
        if(!TextUtils.isEmpty(user.getTitle())){
            switch (user.getTitle()){
                case "Gospodin":
                    titleSpinner.setSelection(1);
                    break;
                case "Ne \u017eelim da se izjasnim":
                    titleSpinner.setSelection(2);
                    break;
                case "Gospodja":
                    titleSpinner.setSelection(0);
                    break;
                case "Gospo\u0111a":
                    titleSpinner.setSelection(0);
                    break;
                default:
                    titleSpinner.setSelection(2);
                    break;
            }
        }

        if(!TextUtils.isEmpty(user.getFirstName())){
            firstNameInput.setText(user.getFirstName());
        }

        if(!TextUtils.isEmpty(user.getLastName())){
            lastNameInput.setText(user.getLastName());
        }

        if(!TextUtils.isEmpty(user.getDateOfBirth())){
            dateOfBirthInput.setText(user.getDateOfBirth());
        }

        if(!TextUtils.isEmpty(user.getEmail())){
            emailInput.setText(user.getEmail());
        }

        if(!TextUtils.isEmpty(user.getMobile())){
            phoneInput.setText(user.getMobile());
        }

        if(!TextUtils.isEmpty(user.getPhone())){
            landlineInput.setText(user.getPhone());
        }

        if(!TextUtils.isEmpty(user.getStreet())){
            streetInput.setText(user.getStreet());
        }

        if(!TextUtils.isEmpty(user.getStreetNumber())){
            streetNumberInput.setText(user.getStreetNumber());
        }

        if(!TextUtils.isEmpty(user.getFloor())){
            floorInput.setText(user.getFloor());
        }

        if(!TextUtils.isEmpty(user.getFlat())){
            apartmentInput.setText(user.getFlat());
        }

        if(!TextUtils.isEmpty(user.getPostCode())){
            zipCodeInput.setText(user.getPostCode());
        }

        if(!TextUtils.isEmpty(user.getCity())){
            cityInput.setText(user.getCity());
        }

        // A non-empty tax number shows the company section and checks and disables the switch, so
        // the company mode cannot be turned off from this form.
        if(!TextUtils.isEmpty(user.getTaxNumber())){
            companyContainer.setVisibility(View.VISIBLE);
            companyRegisterLayout.setVisibility(View.VISIBLE);

            companyCheckbox.setChecked(true);
            companyCheckbox.setEnabled(false);
            companyPibInput.setText(user.getTaxNumber());

            if(!TextUtils.isEmpty(user.getCompanyName())){
                companyNameInput.setText(user.getCompanyName());
            }

        }
        else{
            // With no tax number, the switch is re-enabled and both company layouts are hidden.
            // This also resets a form that earlier showed a company account.
            companyCheckbox.setChecked(false);
            companyCheckbox.setEnabled(true);

            companyContainer.setVisibility(View.GONE);
            companyRegisterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Always writes yyyy-MM-dd, so a picked date of 5 March 1990 becomes "1990-03-05".
     */
    private void updateDateField() {
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

        dateOfBirthInput.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Starts from the user held by PreferencesManager, not the loaded field, and overwrites its
     * values from the form. getUser must return non-null here or the first setter throws.
     */
    private void submitProfile(){

        User user = PreferencesManager.getInstance(getActivity()).getUser();

        // The spinner's display text is saved as the gender, so its entries must use the same
        // strings populateFields matches.
        user.setTitle(titleSpinner.getSelectedItem().toString());
        user.setFirstName(firstNameInput.getText().toString());
        user.setLastName(lastNameInput.getText().toString());
        user.setEmail(emailInput.getText().toString());
        user.setDateOfBirth(dateOfBirthInput.getText().toString());
        user.setMobile(phoneInput.getText().toString());
        user.setPhone(landlineInput.getText().toString());
        user.setStreet(streetInput.getText().toString());
        user.setStreetNumber(streetNumberInput.getText().toString());
        user.setFloor(floorInput.getText().toString());
        user.setFlat(apartmentInput.getText().toString());
        user.setCity(cityInput.getText().toString());
        user.setPostCode(zipCodeInput.getText().toString());

        boolean validData = true;

        // Both company checks always run, so a bad PIB and an empty name are flagged together. The
        // customer type name is recorded on the user in both branches.
        if(companyCheckbox.isChecked()){

            // PIB must be exactly 9 digits
            if(companyPibInput.getText().length() == 9
                    && TextUtils.isDigitsOnly(companyPibInput.getText())){

                companyPibInput.hideError();

                user.setCustomerType(CustomerType.pravno.name());
                user.setTaxNumber(companyPibInput.getText().toString());
            }
            else{
                companyPibInput.showError(getString(R.string.authorization_company_pib_error));
                validData = false;
            }

            if(companyNameInput.getText().length() == 0){
                companyNameInput.showError(getString(R.string.authorization_required_field));
                validData = false;
            }
            else{
                user.setCompanyName(companyNameInput.getText().toString());
                companyNameInput.hideError();
            }
        }
        else{
            user.setCustomerType(CustomerType.fizicko.name());
        }

        // editAccount runs only when every check passed. The overlay then stays until
        // onAccountUpdated or onAccountUpdateError hides it.
        if(validData){
            progressBar.setVisibility(View.VISIBLE);
            profileDataPresenter.editAccount(user);
        }
    }

    /**
     * Writes the gender to the user loaded by onAccountInfo first, when there is one. Every
     * field is checked before deciding, and each check shows or clears its own error, so a fixed
     * field loses its stale error.
     */
    public void validateAndSave(){
        if(user != null) user.setTitle(titleSpinner.getSelectedItem().toString());
        boolean valid = true;

        if (firstNameInput.getText().length() == 0) {
            firstNameInput.showError(getString(R.string.authorization_required_field));
            valid = false;
        } else {
            firstNameInput.hideError();
        }

        if (lastNameInput.getText().length() == 0) {
            lastNameInput.showError(getString(R.string.authorization_required_field));
            valid = false;
        } else {
            lastNameInput.hideError();
        }

        if (dateOfBirthInput.getText().length() == 0) {
            dateOfBirthInput.showError(getString(R.string.authorization_required_field));
            valid = false;
        } else {
            dateOfBirthInput.hideError();
        }

        // AppHelper's validators return an empty string for valid input and a message to display
        // otherwise.
        String emailValidation = AppHelper.validateEmail(getActivity(), emailInput.getText().toString());

        if(!emailValidation.isEmpty()){
            emailInput.showError(emailValidation);
            valid = false;
        }
        else{
            emailInput.hideError();
        }

        String mobileValidation = AppHelper.validatePhone(phoneInput.getText().toString(), getActivity());

        if(!mobileValidation.isEmpty()){
            phoneInput.showError(mobileValidation);
            valid = false;
        }
        else{
            phoneInput.hideError();
        }

        String landlineValidation = AppHelper.validateLandline(landlineInput.getText().toString(), getActivity());

        if(!landlineValidation.isEmpty()){
            landlineInput.showError(landlineValidation);
            valid = false;
        }
        else{
            landlineInput.hideError();
        }

        // The toast only summarises the failure; the per-field errors already mark what to fix.
        if (!valid) {
            Toast.makeText(getActivity(), getString(R.string.profile_check_fields), Toast.LENGTH_SHORT).show();
        } else {
            submitProfile();
        }
    }

    /**
     * Hides the overlay and maps the code to a message. Code 3 prefers the presenter's first
     * message. Code 3 without messages, and any unmatched code, show error_loading formatted with
     * the code.
     */
    @Override
    public void onAccountInfoError(int error) {
        progressBar.setVisibility(View.GONE);

        String errorDescription;

        if(error == 1){
            errorDescription = getString(R.string.error_parsing);
        }
        else if(error == 2){
            errorDescription = getString(R.string.error_no_connection);
        }
        else if(error == 3){
            // Checks for a null or empty list before reading index 0.
            if(profileDataPresenter.getMessages() != null && profileDataPresenter.getMessages().size() > 0){
                errorDescription = profileDataPresenter.getMessages().get(0).getText();
            }
            else{
                errorDescription = getString(R.string.error_loading, error);
            }
        }
        else{
            errorDescription = getString(R.string.error_loading, error);
        }

        Toast.makeText(getActivity(), errorDescription, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Same mapping as onAccountInfoError, plus a dedicated PIB message for code 5.
     */
    @Override
    public void onAccountUpdateError(int error) {
        progressBar.setVisibility(View.GONE);

        String errorDescription;

        if(error == 1){
            errorDescription = getString(R.string.error_parsing);
        }
        else if(error == 2){
            errorDescription = getString(R.string.error_no_connection);
        }
        else if(error == 3){
            if(profileDataPresenter.getMessages() != null && profileDataPresenter.getMessages().size() > 0){
                errorDescription = profileDataPresenter.getMessages().get(0).getText();
            }
            else{
                errorDescription = getString(R.string.error_loading, error);
            }
        }
        else if(error == 5){
            errorDescription = getString(R.string.pib_error_message);
        }
        else{
            errorDescription = getString(R.string.error_loading, error);
        }

        Toast.makeText(getActivity(), errorDescription, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button_save){
            validateAndSave();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View view = inflater.inflate(R.layout.fragment_profile_details, container, false);

        final AppCompatActivity parent = (AppCompatActivity) getActivity();
        parent.getSupportActionBar().setTitle(R.string.profile_user_details_toolbar_title);

        titleSpinner = view.findViewById(R.id.dropdown_title_type);

        firstNameInput = view.findViewById(R.id.input_field_first_name);
        lastNameInput = view.findViewById(R.id.input_field_last_name);
        dateOfBirthInput = view.findViewById(R.id.input_field_date_of_birth);
        // Not focusable, so no keyboard opens. A tap opens the date picker seeded from calendar
        // instead.
        dateOfBirthInput.getInputEditText().setFocusable(false);
        dateOfBirthInput.getInputEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Dates after the current moment cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        emailInput = view.findViewById(R.id.input_field_email);
        phoneInput = view.findViewById(R.id.input_field_phone);
        landlineInput = view.findViewById(R.id.input_field_phone_landline);

        zipCodeInput = view.findViewById(R.id.input_field_zip_code);
        zipCodeInput.lockFocus();
        cityInput = view.findViewById(R.id.input_field_city);
        streetInput = view.findViewById(R.id.input_field_street);

        // A street or city field opens an AddressDialogs picker. It is handed the related inputs:
        // street with city and zip, and city with zip.
        streetInput.setFieldClickListener(new FieldClickListener() {
            @Override
            public void onFieldClick() {
                AddressDialogs.showStreetDialog(getActivity(), streetInput, cityInput, zipCodeInput);
            }
        });

        cityInput.setFieldClickListener(new FieldClickListener() {
            @Override
            public void onFieldClick() {
                AddressDialogs.showCityDialog(getActivity(), cityInput, zipCodeInput);
            }
        });

        streetNumberInput = view.findViewById(R.id.input_field_street_number);
        floorInput = view.findViewById(R.id.input_field_floor);
        apartmentInput = view.findViewById(R.id.input_field_apartment);

        saveButton = view.findViewById(R.id.button_save);

        companyCheckbox = view.findViewById(R.id.input_switch_is_company);
        companyContainer = view.findViewById(R.id.companyContainer);

        companyRegisterLayout = view.findViewById(R.id.linear_register_company);
        companyCheckbox.setOnCheckedChangeListener((button, checked) -> {
            companyContainer.setVisibility(checked ? View.VISIBLE : View.GONE);
            companyRegisterLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        });

        companyPibInput = view.findViewById(R.id.input_field_company_pib);
        companyNameInput = view.findViewById(R.id.input_field_company_name);

        changePasswordContainer = view.findViewById(R.id.changePasswordContainer);

        // Changing the password opens ResetPasswordActivity instead of editing it in this form.
        changePasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resetPasswordIntent =  new Intent(getActivity(), ResetPasswordActivity.class);
                startActivity(resetPasswordIntent);
            }
        });

        saveButton.setOnClickListener(this);

        // The overlay exists before the request starts, since the callbacks hide it.
        progressBar = AppHelper.addProgressOverlay(getActivity());

        profileDataPresenter = new AccountEditor(getContext(), this);
        progressBar.setVisibility(View.VISIBLE);
        // Loading starts again on every view creation. The result arrives in onAccountInfo or
        // onAccountInfoError.
        profileDataPresenter.loadAccountInfo();

        return view;
    }

    /**
     * After a successful save, the returned user replaces the field and refills the form, followed
     * by a confirmation toast.
     */
    @Override
    public void onAccountUpdated(User user) {
        progressBar.setVisibility(View.GONE);
        this.user = user;
        populateFields();
        Toast.makeText(getActivity(), getString(R.string.profile_update_finished_successfully), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAccountInfo(User user) {
        progressBar.setVisibility(View.GONE);
        this.user = user;
        populateFields();
    }
}
