/*
 * Registration form, started without extras from the home screen's and the profile tab's register
 * buttons. The fields are checked the way the profile details form checks them (required fields,
 * AppHelper's e-mail, mobile and landline validators, PIB of 9 digits and a company name for a
 * company), plus the password confirmation and the accepted terms. The form is put into a User
 * under the field convention of ApiClient.parseUser and sent with RegisterApi.registerUser (POST
 * customer/register_customer). RegisterResponseHandler stores the new user with its token and
 * sends the consent flags (AccordanceApi) before it reports success; the screen then reopens
 * MainActivity on the profile tab, logged in. A taken e-mail or a refused password is shown at its
 * field with the server's message.
 */
package rs.netlink.android.profile.authorization.registration;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.api.PrivacyPolicyApi;
import rs.netlink.android.api.RegisterApi;
import rs.netlink.android.components.FieldClickListener;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.ToastUtils;
import rs.netlink.android.old.config.AppUtils;
import rs.netlink.android.old.config.CustomerType;
import rs.netlink.android.old.web_view.WebViewActivity;
import rs.netlink.android.validation.AddressDialogs;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, RegisterApi.RegisterCallback {

    Toolbar toolbar;
    Spinner titleSpinner;
    InputFieldLayout firstNameInput;
    InputFieldLayout lastNameInput;
    InputFieldLayout dateOfBirthInput;
    InputFieldLayout emailInput;
    InputFieldLayout phoneInput;
    InputFieldLayout passwordInput;
    InputFieldLayout confirmPasswordInput;
    InputFieldLayout streetInput;
    InputFieldLayout streetNumberInput;
    InputFieldLayout floorInput;
    InputFieldLayout apartmentInput;
    InputFieldLayout cityInput;
    InputFieldLayout zipCodeInput;
    InputFieldLayout landlineInput;

    SwitchCompat companySwitch;
    LinearLayout companyRegisterLayout;
    InputFieldLayout companyPibInput;
    InputFieldLayout companyNameInput;

    CheckBox acceptTermsCheckBox;
    CheckBox mailingListCheckBox;
    CheckBox smsListCheckBox;
    TextView termsText;
    TextView privacyPolicyText;

    Button registerButton;
    ProgressBar progressBar;

    /**
     * True while the registration request is pending, so repeated taps send one request.
     */
    private boolean busy;

    final Calendar calendar = Calendar.getInstance();

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateOfBirthInput.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime()));
            dateOfBirthInput.hideError();
        }
    };

    private static String text(InputFieldLayout input) {
        return input.getText().toString().trim();
    }

    /**
     * Shows the error when the field is empty, clears it otherwise.
     */
    private boolean checkRequired(InputFieldLayout input) {
        if (text(input).isEmpty()) {
            input.showError(getString(R.string.authorization_required_field));
            return false;
        }
        input.hideError();
        return true;
    }

    /**
     * A validator result: "" is valid, anything else is the message for the field.
     */
    private boolean checkValidation(InputFieldLayout input, String validation) {
        if (!validation.isEmpty()) {
            input.showError(validation);
            return false;
        }
        input.hideError();
        return true;
    }

    private boolean hasAddress() {
        return !text(streetInput).isEmpty() || !text(streetNumberInput).isEmpty()
                || !text(floorInput).isEmpty() || !text(apartmentInput).isEmpty()
                || !text(cityInput).isEmpty() || !text(zipCodeInput).isEmpty()
                || !text(landlineInput).isEmpty();
    }

    /**
     * Every check runs, so all wrong fields are marked at once.
     */
    private boolean validateForm() {
        boolean valid = true;

        valid &= checkRequired(firstNameInput);
        valid &= checkRequired(lastNameInput);
        valid &= checkRequired(dateOfBirthInput);
        valid &= checkValidation(emailInput, AppHelper.validateEmail(this, emailInput.getText().toString()));
        valid &= checkValidation(phoneInput, AppHelper.validatePhone(phoneInput.getText().toString(), this));

        if (checkRequired(passwordInput)) {
            if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                confirmPasswordInput.showError(getString(R.string.authorization_password_confirm_error));
                valid = false;
            } else {
                confirmPasswordInput.hideError();
            }
        } else {
            valid = false;
        }

        // The address is optional, but once any part of it is given, street, number, city and zip
        // code are needed; the landline is checked only when it is filled in.
        if (hasAddress()) {
            valid &= checkRequired(streetInput);
            valid &= checkRequired(streetNumberInput);
            valid &= checkRequired(cityInput);
            valid &= checkRequired(zipCodeInput);
        } else {
            streetInput.hideError();
            streetNumberInput.hideError();
            cityInput.hideError();
            zipCodeInput.hideError();
        }
        valid &= checkValidation(landlineInput, AppHelper.validateLandline(landlineInput.getText().toString(), this));

        if (companySwitch.isChecked()) {
            // PIB must be exactly 9 digits
            if (text(companyPibInput).length() == 9 && TextUtils.isDigitsOnly(text(companyPibInput))) {
                companyPibInput.hideError();
            } else {
                companyPibInput.showError(getString(R.string.authorization_company_pib_error));
                valid = false;
            }
            valid &= checkRequired(companyNameInput);
        }

        return valid;
    }

    /**
     * The fields go where ApiClient.parseUser and the profile details form keep them: e-mail in
     * title, salutation in gender, mobile in country, landline in address, street in city, city in
     * street, floor in region, flat in phone, password in fax, device id in department, customer
     * type in email, PIB in taxNumber; accept_terms in newsletterSubscribed, mailing_list in
     * termsAccepted and sms_list in marketingOptIn, as AccordanceApi sends them. The address
     * fields stay null when no address is given.
     */
    private User buildUser() {
        User user = new User();

        user.setTitle(titleSpinner.getSelectedItem().toString());
        user.setFirstName(text(firstNameInput));
        user.setLastName(text(lastNameInput));
        user.setDateOfBirth(text(dateOfBirthInput));
        user.setEmail(text(emailInput));
        user.setMobile(text(phoneInput));
        user.setPassword(passwordInput.getText().toString());
        user.setDeviceId(AppUtils.getOrCreateDeviceId(this));

        if (hasAddress()) {
            user.setStreet(text(streetInput));
            user.setStreetNumber(text(streetNumberInput));
            user.setFloor(text(floorInput));
            user.setFlat(text(apartmentInput));
            user.setCity(text(cityInput));
            user.setPostCode(text(zipCodeInput));
            user.setPhone(text(landlineInput));
        }

        if (companySwitch.isChecked()) {
            user.setCustomerType(CustomerType.pravno.name());
            user.setTaxNumber(text(companyPibInput));
            user.setCompanyName(text(companyNameInput));
        } else {
            user.setCustomerType(CustomerType.fizicko.name());
        }

        user.setTermsAccepted(acceptTermsCheckBox.isChecked());
        user.setMailingListSubscribed(mailingListCheckBox.isChecked());
        user.setSmsListSubscribed(smsListCheckBox.isChecked());

        return user;
    }

    private void register() {
        if (busy) {
            return;
        }

        if (!validateForm()) {
            ToastUtils.showToast(getString(R.string.profile_check_fields), this);
            return;
        }

        if (!acceptTermsCheckBox.isChecked()) {
            ToastUtils.showToast(getString(R.string.registration_accept_terms_required), this);
            return;
        }

        busy = true;
        progressBar.setVisibility(View.VISIBLE);
        RegisterApi.registerUser(buildUser(), this, this);
    }

    /**
     * PrivacyPolicyApi answers on the HTTP client's thread and only on success or a transport
     * error (code 2) or a refusal (code 3); the dialog is shown on the main thread.
     */
    private void showPrivacyPolicy() {
        // PrivacyPolicyApi sends the stored device id as a header; make sure there is one. No
        // progress overlay.
        AppUtils.getOrCreateDeviceId(this);

        PrivacyPolicyApi.fetchPrivacyPolicy(this, new PrivacyPolicyApi.PrivacyPolicyCallback() {
            @Override
            public void onSuccess(final String privacyPolicy) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        CharSequence policyText;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            policyText = Html.fromHtml(privacyPolicy, Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            policyText = Html.fromHtml(privacyPolicy);
                        }
                        new AlertDialog.Builder(RegisterActivity.this)
                                .setTitle(R.string.registration_privacy_policy_title)
                                .setMessage(policyText)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });
            }

            @Override
            public void onError(int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getString(R.string.error_no_connection), RegisterActivity.this);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        toolbar = findViewById(R.id.toolbar_register);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.registration_toolbar_title);

        titleSpinner = findViewById(R.id.dropdown_title_type);
        firstNameInput = findViewById(R.id.input_field_first_name);
        lastNameInput = findViewById(R.id.input_field_last_name);
        dateOfBirthInput = findViewById(R.id.input_field_date_of_birth);
        emailInput = findViewById(R.id.input_field_email);
        phoneInput = findViewById(R.id.input_field_phone);
        passwordInput = findViewById(R.id.input_field_password);
        confirmPasswordInput = findViewById(R.id.input_field_password_confirm);
        streetInput = findViewById(R.id.input_field_street);
        streetNumberInput = findViewById(R.id.input_field_street_number);
        floorInput = findViewById(R.id.input_field_floor);
        apartmentInput = findViewById(R.id.input_field_apartment);
        cityInput = findViewById(R.id.input_field_city);
        zipCodeInput = findViewById(R.id.input_field_zip_code);
        landlineInput = findViewById(R.id.input_field_phone_landline);

        companySwitch = findViewById(R.id.input_switch_is_company);
        companyRegisterLayout = findViewById(R.id.linear_register_company);
        companyPibInput = findViewById(R.id.input_field_company_pib);
        companyNameInput = findViewById(R.id.input_field_company_name);

        acceptTermsCheckBox = findViewById(R.id.checkbox_accept_terms);
        mailingListCheckBox = findViewById(R.id.checkbox_mailing_list);
        smsListCheckBox = findViewById(R.id.checkbox_sms_list);
        termsText = findViewById(R.id.text_terms);
        privacyPolicyText = findViewById(R.id.text_privacy_policy);

        registerButton = findViewById(R.id.button_register);

        // Not focusable, so no keyboard opens; a tap opens the date picker, with no future dates.
        dateOfBirthInput.getInputEditText().setFocusable(false);
        dateOfBirthInput.getInputEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(RegisterActivity.this, dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        // Street and city come from the address pickers: a street fills city and zip code, a city
        // fills the zip code.
        zipCodeInput.lockFocus();
        streetInput.setFieldClickListener(new FieldClickListener() {
            @Override
            public void onFieldClick() {
                AddressDialogs.showStreetDialog(RegisterActivity.this, streetInput, cityInput, zipCodeInput);
            }
        });
        cityInput.setFieldClickListener(new FieldClickListener() {
            @Override
            public void onFieldClick() {
                AddressDialogs.showCityDialog(RegisterActivity.this, cityInput, zipCodeInput);
            }
        });

        // The company fields are shown only while the switch is on.
        companyRegisterLayout.setVisibility(companySwitch.isChecked() ? View.VISIBLE : View.GONE);
        companySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                companyRegisterLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) {
                    companyPibInput.hideError();
                    companyNameInput.hideError();
                }
            }
        });

        termsText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        progressBar = AppHelper.addProgressOverlay(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_register:
                register();
                break;
            case R.id.text_terms: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("urlId", "terms");
                startActivity(intent);
                break;
            }
            case R.id.text_privacy_policy:
                showPrivacyPolicy();
                break;
        }
    }

    /**
     * The new user is stored already and the consent flags were sent.
     */
    @Override
    public void onSuccess(User user) {
        busy = false;
        progressBar.setVisibility(View.GONE);
        ToastUtils.showToast(getString(R.string.registration_successful), this);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("show_fragment", "profile");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * -1004 carries the server's e-mail message and is followed by -1001 when the address is
     * taken; -1002 carries the password message; 1 is a bad reply, 2 no connection, 3 an HTTP
     * error status.
     */
    @Override
    public void onError(int errorCode, String errorMesage) {
        busy = false;
        progressBar.setVisibility(View.GONE);

        switch (errorCode) {
            case -1004:
                emailInput.showError(errorMesage);
                ToastUtils.showToast(errorMesage, this);
                break;
            case -1001:
                // A taken address: the server's text came with -1004 just before and is already
                // at the field and on screen.
                break;
            case -1002:
                passwordInput.showError(errorMesage);
                ToastUtils.showToast(errorMesage, this);
                break;
            case 1:
                ToastUtils.showToast(getString(R.string.error_parsing), this);
                break;
            case 2:
                ToastUtils.showToast(getString(R.string.error_no_connection), this);
                break;
            default:
                ToastUtils.showToast(getString(R.string.error_loading, errorCode), this);
                break;
        }
    }
}
