/*
 * Runs the checkout form: it binds the delivery and contact fields, loads the buyer's account and
 * saved payment cards in the background, and lets the buyer pick a payment method from a spinner
 * backed by paymentMethods. A buy tap goes through onBuyClick, which checks the card choice, then
 * validateForm, which checks the fields and copies them into user, then submitOrder, which hands
 * the order to OrderApi. The result comes back to onOrderPlaced, which opens the card payment
 * screen, the web credit screen or the success fragment depending on the chosen payment code, or
 * to onSubmitError. selectedPaymentMethod, user, creditCards and the new-card checkbox are shared
 * across these callbacks, and the order in which the two background loads finish changes which
 * values they see.
 */
package rs.netlink.android.orders;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import rs.netlink.android.R;
import rs.netlink.android.validation.AddressDialogs;
import rs.netlink.android.api.CreditCardRequests;
import rs.netlink.android.api.OrderApi;
import rs.netlink.android.components.FieldClickListener;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.entities.CreditCardSuccessfulResponse;
import rs.netlink.android.entities.CreditCardUnsuccessfulResponse;
import rs.netlink.android.entities.PaymentMethod;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.misc.ToastUtils;
import rs.netlink.android.old.account.AccountEditor;
import rs.netlink.android.old.adapters.items.BasketItem;
import rs.netlink.android.old.config.AnalyticsTracker;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.payment_card.CardSelectionListener;
import rs.netlink.android.old.payment_card.CreditCardAdapter;
import rs.netlink.android.old.payment_card.PaymentCardActivity;
import rs.netlink.android.old.web_view.WebViewActivity;
import rs.netlink.android.old.webcredit.WebCreditActivity;

/**
 * Acts as its own listener for clicks, account loading and updating, order submission, card picks
 * and saved-card loading, so every background result lands in one of the callback methods below
 * and updates the fields declared here.
 */
public class OrderFormFragment extends Fragment implements View.OnClickListener,
                                                           AccountEditor.AccountListener,
                                                           OrderApi.OrderListener,
                                                           CardSelectionListener,
                                                           CreditCardRequests.CreditCardsCallback {

    /**
     * Created in onCreateView with this fragment as listener; its getMessages list supplies the
     * server text for reason 3 in the two account error callbacks.
     */
    AccountEditor presenter;
    /**
     * Null until onAccountInfo or onAccountUpdated delivers a user; validateForm falls back to the
     * user stored in PreferencesManager while it is still null.
     */
    User user;

    CheckBox termsCheckBox;
    TextView checkboxLabel, eulaLink;
    SwitchCompat companySwitch;
    LinearLayout companyInfoLayout;
    InputFieldLayout firstNameField, lastNameField, emailField, mobileField;
    InputFieldLayout companyPibField, companyNameField, streetField, streetNumberField, floorField, apartmentField,
            zipCodeField, cityField;
    private EditText additionalNotes;
    TextView totalPriceText, savingsText;
    Spinner paymentTypeSpinner;
    private TextView loanRateAmount;

    LinearLayout buyButtonLayout;
    TextView buyButtonText;
    private AlertDialog dialog;
    private RelativeLayout loanRateContainer;

    ProgressBar progressBar;

    /**
     * Filled from the products extra in onCreateView and passed to both checkout analytics calls.
     */
    ArrayList<BasketItem> basketItems = new ArrayList<>();
    /**
     * Read from the activity intent and forwarded unchanged to OrderSuccessFragment.
     */
    private String totalPriceString;
    private RelativeLayout creditCardContainer;
    private RecyclerView creditCardsRecyclerView;
    private ImageView arrowIcon;
    /**
     * The recycler's own layout params, changed in place and set back to switch its height between
     * one card item and wrap content.
     */
    private RelativeLayout.LayoutParams creditCardsLayoutParams;
    /**
     * onCardsLoaded sets it true only for two or more cards, and each arrow click flips it; while
     * true the next arrow click sets the list to wrap content, while false it shrinks the list to
     * one card item height.
     */
    private boolean creditCardsExpanded;
    private CheckBox newCardCheckBox;
    private CreditCardAdapter creditCardAdapter;
    /**
     * The card last passed to onCardSelected; its selected flag is reset to 0 when the buyer goes
     * back to a new card, and a flag of 1 makes the spinner listener show the one-click label.
     */
    private CreditCardSuccessfulResponse.CreditCard selectedCreditCard;
    private SwitchCompat saveCardSwitch;

    /**
     * promoCode is null when the extra is missing or blank; code is shown as the total price text
     * and used to compute the loan rate.
     */
    private String promoCode, code;
    List<PaymentMethod> paymentMethods = new ArrayList<>(); // payment methods for spinner
    /**
     * Null until the spinner reports a selection or onBuyClick reads the spinner position;
     * submitOrder and onOrderPlaced dereference it.
     */
    PaymentMethod selectedPaymentMethod = null;
    /**
     * Set by onCardSelected and consumed by the arrow click that shrinks the list, which then
     * calls selectFirstCard once.
     */
    private boolean cardSelectionPending = false;
    /**
     * Null until onCardsLoaded receives a non-empty list; holds the cards with a flagged card
     * first, and onCardSelected keeps the picked card at index 0, which onOrderPlaced sends as the
     * card id.
     */
    private ArrayList<CreditCardSuccessfulResponse.CreditCard> creditCards;

    /**
     * Copies the given methods into this fragment's own list, which the spinner adapter is later
     * built on; passing null fails at addAll.
     */
    public OrderFormFragment(ArrayList<PaymentMethod> paymentMethods) {
        super();
        this.paymentMethods.clear();
        this.paymentMethods.addAll(paymentMethods);
    }

    /**
     * Used when the system recreates the fragment; onCreate then takes the payment methods from
     * the activity's intent.
     */
    public OrderFormFragment() {
        super();
    }

    /**
     * Appends one BasketItem per product without clearing earlier items, then recalculates;
     * savingsText must already be bound, which onCreateView ensures by calling this after binding
     * it.
     */
    private void addProducts(ArrayList<Product> products) {
        for (Product product : products)
            basketItems.add(new BasketItem(product));
        updateBasketTotals();
    }

    /**
     * Recalculates every item and refreshes its savings, then sets the savings label to a
     * formatted 0 in RSD rather than a sum of the items. Runs on each spinner selection as well as
     * after products are added.
     */
    private void updateBasketTotals() {
        for (BasketItem item : basketItems) {
            item.recalculate();
            item.updateSavings();
        }
        savingsText.setText(AppHelper.formatPrice(0, "RSD"));
    }

    /**
     * Needs user and selectedPaymentMethod to be set; shows the progress overlay and lets OrderApi
     * answer through onOrderPlaced or onSubmitError. Called from validateForm and from
     * onAccountUpdated.
     */
    private void submitOrder() {
        progressBar.setVisibility(View.VISIBLE);
        user.setPaymentId(String.valueOf(selectedPaymentMethod.getPaymentId())); // payment id is sent in the language field
        user.setNotes(additionalNotes.getText().toString().isEmpty() ? "" : additionalNotes.getText().toString());
        OrderApi.submitOrder(user, promoCode, getContext(), this);
    }

    /**
     * Copies only non-empty profile values into the fields, so text the buyer already typed is not
     * blanked. The field-to-getter pairing is not one to one by name: the e-mail comes from
     * title, the mobile number from country, the street from city and the city from street, the
     * floor from region and the apartment from phone, as ApiClient.parseUser stores them.
     * The same pairing is reversed when saving in validateForm, so both places must change
     * together.
     */
    private void fillUserFields() {
        // With no user the method does nothing, so the fields keep whatever the buyer typed.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getFirstName()))
                firstNameField.setText(user.getFirstName());
            if (!TextUtils.isEmpty(user.getLastName()))
                lastNameField.setText(user.getLastName());
            if (!TextUtils.isEmpty(user.getEmail()))
                emailField.setText(user.getEmail());
            if (!TextUtils.isEmpty(user.getMobile()))
                mobileField.setText(user.getMobile());
            if (!TextUtils.isEmpty(user.getStreet()))
                streetField.setText(user.getStreet());
            if (!TextUtils.isEmpty(user.getStreetNumber()))
                streetNumberField.setText(user.getStreetNumber());
            if (!TextUtils.isEmpty(user.getFloor()))
                floorField.setText(user.getFloor());
            if (!TextUtils.isEmpty(user.getFlat()))
                apartmentField.setText(user.getFlat());
            if (!TextUtils.isEmpty(user.getCity()))
                cityField.setText(user.getCity());
            if (!TextUtils.isEmpty(user.getPostCode()))
                zipCodeField.setText(user.getPostCode());

            // A tax number alone decides company mode: with one, the company section is shown and
            // prefilled; without one, it is hidden. Both branches disable the switch, so once a
            // user is loaded the buyer cannot toggle company mode.
            if (!TextUtils.isEmpty(user.getTaxNumber())) {
                companyInfoLayout.setVisibility(View.VISIBLE);
                companySwitch.setChecked(true);
                companySwitch.setEnabled(false);
                companyPibField.setText(user.getTaxNumber());
                if (!TextUtils.isEmpty(user.getCompanyName()))
                    companyNameField.setText(user.getCompanyName());
            } else {
                companySwitch.setChecked(false);
                companySwitch.setEnabled(false);
                companyInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter is built on paymentMethods, so spinner position n maps to paymentMethods.get(n);
     * each row's text comes from PaymentMethod.toString, as ArrayAdapter does for plain text rows.
     */
    private void setupPaymentSpinner() {
        ArrayAdapter<PaymentMethod> adapter = new ArrayAdapter<>(getActivity(), R.layout.dropdown_spinner_text, paymentMethods);
        adapter.setDropDownViewResource(R.layout.dropdown_spinner_item); // za padajući meni
        paymentTypeSpinner.setAdapter(adapter);
    }

    /**
     * False until onCardsLoaded has built an adapter, which happens only for a non-empty card
     * list.
     */
    private boolean hasSelectedCard() {
        return creditCardAdapter != null && creditCardAdapter.hasSelectedCard();
    }

    /**
     * Reads the method from the spinner position, then lets validation run if a new card is being
     * entered, a saved card is chosen, or the method is not credit_card. Example: credit_card with
     * the new-card box unchecked and no card chosen in the adapter shows the pick-card toast and
     * submits nothing.
     */
    private void onBuyClick() {
        selectedPaymentMethod = paymentMethods.get(paymentTypeSpinner.getSelectedItemPosition());
        if (newCardCheckBox.isChecked() || hasSelectedCard() || !"credit_card".equals(selectedPaymentMethod.getPaymentCode()))
            validateForm();
        else
            ToastUtils.showToast(getString(R.string.pick_card_type_message), getActivity());
    }

    /**
     * WebViewActivity picks the page from the urlId extra; here it is terms.
     */
    private void openTerms() {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("urlId", "terms");
        startActivity(i);
    }

    /**
     * Builds the eligibility dialog with three yes/no questions and keeps it in dialog so both
     * inner listeners can dismiss it; dialog is assigned before show, so it is set before any tap
     * can reach those listeners.
     */
    private void showWebCreditPopup() {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        final View mView = getLayoutInflater().inflate(R.layout.web_credit_pop_up, null);
        mBuilder.setView(mView);
        RadioButton radioYesYear = mView.findViewById(R.id.radioYearYes);
        RadioButton radioYesSalary = mView.findViewById(R.id.radioSallaryYes);
        RadioButton radioYesEmployment = mView.findViewById(R.id.radioEmploymentYes);
        RadioButton radioNoYear = mView.findViewById(R.id.radioYearNo);
        RadioButton radioNoSalary = mView.findViewById(R.id.radioSallaryNo);
        RadioButton radioNoEmployment = mView.findViewById(R.id.radioEmploymentNo);
        TextView condition = mView.findViewById(R.id.conditions);
        TextView moveOn = mView.findViewById(R.id.moveOn);
        moveOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three yes answers dismiss the dialog and start the normal buy path through
                // onBuyClick, which still validates the form.
                if (radioYesYear.isChecked() && radioYesSalary.isChecked() && radioYesEmployment.isChecked()) {
                    condition.setVisibility(View.GONE);
                    moveOn.setVisibility(View.VISIBLE);
                    buyButtonLayout.setVisibility(View.VISIBLE);
                    radioYesYear.setEnabled(true);
                    radioYesSalary.setEnabled(true);
                    radioYesEmployment.setEnabled(true);
                    radioNoYear.setEnabled(true);
                    radioNoSalary.setEnabled(true);
                    radioNoEmployment.setEnabled(true);
                    dialog.dismiss();
                    onBuyClick();
                } else {
                    // Any no shows the conditions text, hides the continue button and the
                    // fragment's buy button, and disables every radio button, so the answers
                    // cannot be changed in this dialog. The buy button comes back when another
                    // payment method is selected, since the spinner listener re-shows it for any
                    // method other than raiffeisen_ecash.
                    condition.setVisibility(View.VISIBLE);
                    moveOn.setVisibility(View.GONE);
                    buyButtonLayout.setVisibility(View.GONE);
                    radioYesYear.setEnabled(false);
                    radioYesSalary.setEnabled(false);
                    radioYesEmployment.setEnabled(false);
                    radioNoYear.setEnabled(false);
                    radioNoSalary.setEnabled(false);
                    radioNoEmployment.setEnabled(false);
                }
            }
        });
        ImageView closeIcon = mView.findViewById(R.id.closeDialog);
        // The close icon only dismisses; it leaves the buy button's visibility as it was.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = mBuilder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Checks every required field without stopping at the first failure, so all errors show at
     * once and corrected fields lose their old error. Floor, apartment, notes and the company
     * fields are not checked. The email and phone helpers are treated as returning an empty string
     * for valid input and a message otherwise. The terms box is checked only when all fields pass,
     * so at most one toast appears; on success the field text is copied into user and the order is
     * submitted.
     */
    private void validateForm() {
        // Covers a buy tap that comes before onAccountInfo has delivered the account.
        if (user == null)
            user = PreferencesManager.getInstance(getActivity()).getUser();

        boolean result = true;
        if (firstNameField.getText().length() == 0) {
            firstNameField.showError(getString(R.string.authorization_required_field));
            result = false;
        } else
            firstNameField.hideError();

        if (lastNameField.getText().length() == 0) {
            lastNameField.showError(getString(R.string.authorization_required_field));
            result = false;
        } else
            lastNameField.hideError();

        String emailValidation = AppHelper.validateEmail(getActivity(), emailField.getText().toString());
        if (!emailValidation.isEmpty()) {
            emailField.showError(emailValidation);
            result = false;
        } else
            emailField.hideError();

        String phoneValidation = AppHelper.validatePhone(mobileField.getText().toString(), getActivity());
        if (!phoneValidation.isEmpty()) {
            mobileField.showError(phoneValidation);
            result = false;
        } else
            mobileField.hideError();

        if (streetField.getText().length() == 0) {
            streetField.showError(getString(R.string.authorization_required_field));
            result = false;
        } else
            streetField.hideError();

        if (streetNumberField.getText().length() == 0) {
            streetNumberField.showError(getString(R.string.authorization_required_field));
            result = false;
        } else
            streetNumberField.hideError();

        if (cityField.getText().length() == 0) {
            cityField.showError(getString(R.string.authorization_required_field));
            result = false;
        } else
            cityField.hideError();

        if (zipCodeField.getText().length() == 0) {
            zipCodeField.showError(getString(R.string.authorization_required_field));
            result = false;
        } else
            zipCodeField.hideError();

        if (!result)
            Toast.makeText(getActivity(), getString(R.string.profile_check_fields), Toast.LENGTH_SHORT).show();
        else if (!termsCheckBox.isChecked()) {
            result = false;
            Toast.makeText(getActivity(), getString(R.string.order_dialog_terms_title), Toast.LENGTH_SHORT).show();
        }

        if (result) {
            // Field-to-user mapping mirrors fillUserFields: e-mail goes to title, mobile to
            // country, street to city and city to street, floor to region, apartment to phone.
            user.setFirstName(firstNameField.getText().toString());
            user.setLastName(lastNameField.getText().toString());
            user.setEmail(emailField.getText().toString());
            user.setMobile(mobileField.getText().toString());

            user.setStreet(streetField.getText().toString());
            user.setStreetNumber(streetNumberField.getText().toString());
            user.setFloor(floorField.getText().toString());
            user.setFlat(apartmentField.getText().toString());

            user.setCity(cityField.getText().toString());
            user.setPostCode(zipCodeField.getText().toString());
            user.setPaymentId(String.valueOf(selectedPaymentMethod.getPaymentId())); // payment id is sent in the language field
            submitOrder();
        }
    }

    /**
     * Dispatches the four views registered in onCreateView by id. Tapping the label forwards a
     * real click to the terms checkbox, so its checked state toggles as if the box itself were
     * tapped; the company switch case shows the company section exactly when the switch is
     * checked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox_order_confirmation_label:
                termsCheckBox.performClick();
                break;
            case R.id.checkbox_order_confirmation_eula:
                openTerms();
                break;
            case R.id.layout_button_buy:
                onBuyClick();
                break;
            case R.id.input_switch_is_company:
                companyInfoLayout.setVisibility(companySwitch.isChecked() ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Returns a new list and leaves the argument as it is; it walks the argument while editing the
     * copy, so no list changes during its own iteration. Each card flagged 1 is moved to the front
     * in turn, so with several flagged cards the last one ends first: A, B(1), C, D(1) becomes B,
     * A, C, D and then D, B, A, C.
     */
    private ArrayList<CreditCardSuccessfulResponse.CreditCard> sortSelectedFirst(ArrayList<CreditCardSuccessfulResponse.CreditCard> creditCards) {
        ArrayList<CreditCardSuccessfulResponse.CreditCard> sortedCards = new ArrayList<>();
        sortedCards.addAll(creditCards);
        for (CreditCardSuccessfulResponse.CreditCard card : creditCards) {
            if (card.getSelected().equals("1")) {
                sortedCards.remove(card);
                sortedCards.add(0, card);
            }
        }
        return sortedCards;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // On a recreation the no-arg constructor has left paymentMethods empty, so the appended
        // parcel fills it; a first creation keeps the list the other constructor filled.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            paymentMethods.addAll(Parcels.<ArrayList<PaymentMethod>>unwrap(getActivity().getIntent().getParcelableExtra("payment_methods")));
        AnalyticsTracker.sendScreen(getActivity(), "Delivery profile");
    }

    @Override
    public void onError(int reason) {
        // Returns without a toast once the fragment has no activity, since getString needs the
        // fragment attached.
        if (getActivity() == null)
            return;
        ToastUtils.showToast(getString(R.string.error_loading), getActivity());
    }

    /**
     * Maps reason codes to text: 1 parsing, 2 no connection, 3 the first server message from the
     * presenter when there is one, anything else the generic loading message formatted with the
     * code; for example, reason 7 gives error_loading with 7. Also hides the overlay shown while
     * the account loads.
     */
    @Override
    public void onAccountInfoError(int reason) {
        progressBar.setVisibility(View.GONE);
        String errorMessage;
        if (reason == 1)
            errorMessage = getString(R.string.error_parsing);
        else if (reason == 2)
            errorMessage = getString(R.string.error_no_connection);
        else if (reason == 3) {
            if (presenter.getMessages() != null && presenter.getMessages().size() > 0)
                errorMessage = presenter.getMessages().get(0).getText();
            else
                errorMessage = getString(R.string.error_loading, reason);
        } else
            errorMessage = getString(R.string.error_loading, reason);

        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the same reason mapping as onAccountInfoError, so a change to the codes needs both
     * methods updated.
     */
    @Override
    public void onAccountUpdateError(int reason) {
        progressBar.setVisibility(View.GONE);
        String errorMessage;
        if (reason == 1)
            errorMessage = getString(R.string.error_parsing);
        else if (reason == 2)
            errorMessage = getString(R.string.error_no_connection);
        else if (reason == 3) {
            if (presenter.getMessages() != null && presenter.getMessages().size() > 0)
                errorMessage = presenter.getMessages().get(0).getText();
            else
                errorMessage = getString(R.string.error_loading, reason);
        } else
            errorMessage = getString(R.string.error_loading, reason);

        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the views, wires the listeners, starts the saved-card request and the account load,
     * and reads the products, promo code, code and total price extras from the activity intent.
     * The spinner adapter is attached last, after every view its selection listener touches is
     * bound.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_form, container, false);
        // The host activity must be an AppCompatActivity with a support action bar, since the cast
        // result is used without a null check.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.orders_order_form_toolbar_title);

        checkboxLabel = rootView.findViewById(R.id.checkbox_order_confirmation_label);
        eulaLink = rootView.findViewById(R.id.checkbox_order_confirmation_eula);
        buyButtonText = rootView.findViewById(R.id.orderButtonTxt);

        termsCheckBox = rootView.findViewById(R.id.checkbox_order_confirmation);

        companyInfoLayout = rootView.findViewById(R.id.layout_company_info);
        companySwitch = rootView.findViewById(R.id.input_switch_is_company);
        companyPibField = rootView.findViewById(R.id.input_field_company_pib);
        companyNameField = rootView.findViewById(R.id.input_field_company_name);
        firstNameField = rootView.findViewById(R.id.input_field_first_name);
        lastNameField = rootView.findViewById(R.id.input_field_last_name);
        emailField = rootView.findViewById(R.id.input_field_email);
        mobileField = rootView.findViewById(R.id.input_field_mobile);
        zipCodeField = rootView.findViewById(R.id.input_field_zip_code);
        zipCodeField.lockFocus();
        cityField = rootView.findViewById(R.id.input_field_city);

        streetField = rootView.findViewById(R.id.input_field_street);
        // Tapping street or city opens an AddressDialogs picker that is handed the fields after
        // it: city and zip for the street picker, zip for the city picker.
        streetField.setFieldClickListener(new FieldClickListener() {
            @Override
            public void onFieldClick() {
                AddressDialogs.showStreetDialog(getActivity(), streetField, cityField, zipCodeField);
            }
        });
        cityField.setFieldClickListener(new FieldClickListener() {
            @Override
            public void onFieldClick() {
                AddressDialogs.showCityDialog(getActivity(), cityField, zipCodeField);
            }
        });
        streetNumberField = rootView.findViewById(R.id.input_field_street_number);

        floorField = rootView.findViewById(R.id.input_field_floor);
        apartmentField = rootView.findViewById(R.id.input_field_apartment);
        additionalNotes = rootView.findViewById(R.id.input_field_additional_notes);
        totalPriceText = rootView.findViewById(R.id.text_view_to_pay_total);
        loanRateContainer = rootView.findViewById(R.id.loanRateContainer);
        loanRateAmount = rootView.findViewById(R.id.loanRateAmount);
        savingsText = rootView.findViewById(R.id.text_view_savings);
        buyButtonLayout = rootView.findViewById(R.id.layout_button_buy);

        paymentTypeSpinner = rootView.findViewById(R.id.dropdown_payment_type);
        // Each selection updates selectedPaymentMethod and the basket, then sets the card section
        // and the buy label. For credit_card the one-click label is used only when the new-card
        // box is unchecked and selectedCreditCard is flagged 1; in every other case, including
        // non-card methods, the regular label is used.
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPaymentMethod = paymentMethods.get(position);
                updateBasketTotals();

                if ("credit_card".equals(selectedPaymentMethod.getPaymentCode())) {
                    creditCardContainer.setVisibility(View.VISIBLE);
                    if (newCardCheckBox.isChecked())
                        setBuyButtonText(buyButtonText, true);
                    else if (selectedCreditCard != null && selectedCreditCard.getSelected().equals("1"))
                        setBuyButtonText(buyButtonText, false);
                    else
                        setBuyButtonText(buyButtonText, true);
                } else {
                    creditCardContainer.setVisibility(View.GONE);
                    setBuyButtonText(buyButtonText, true);
                }

                // web credit payment first asks the eligibility questions
                if ("raiffeisen_ecash".equalsIgnoreCase(selectedPaymentMethod.getPaymentCode())) {
                    showWebCreditPopup();
                    loanRateContainer.setVisibility(View.VISIBLE);
                } else {
                    // Re-showing the buy button undoes a failed eligibility answer that hid it.
                    loanRateContainer.setVisibility(View.GONE);
                    buyButtonLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // load the saved credit cards of the user
        CreditCardRequests.getCreditCards(getActivity(), this);

        // onCardsLoaded uses these card views and the new-card checkbox bound below, so it relies
        // on the card request answering after onCreateView returns.
        creditCardContainer = rootView.findViewById(R.id.creditCardContainer);
        creditCardsRecyclerView = rootView.findViewById(R.id.creditCardsRecyclerView);
        creditCardsLayoutParams = (RelativeLayout.LayoutParams) creditCardsRecyclerView.getLayoutParams();
        arrowIcon = rootView.findViewById(R.id.arrowIcon);
        // Switches the list between wrap content and one card item height according to
        // creditCardsExpanded. Going to wrap content reselects the first card unless a new card is
        // being entered; going to one item height does so only after a pick in onCardSelected,
        // which moved that card to the front of creditCards.
        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (creditCardsExpanded) {
                    arrowIcon.setBackground(null);
                    arrowIcon.setBackgroundResource(R.drawable.arrow_up);
                    creditCardsLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    creditCardsRecyclerView.setLayoutParams(creditCardsLayoutParams);
                    creditCardsExpanded = false;
                    if (!newCardCheckBox.isChecked())
                        creditCardAdapter.selectFirstCard();
                } else {
                    arrowIcon.setBackground(null);
                    arrowIcon.setBackgroundResource(R.drawable.arrow_down);
                    creditCardsLayoutParams.height = (int) getResources().getDimension(R.dimen.credit_card_item_height);
                    creditCardsRecyclerView.setLayoutParams(creditCardsLayoutParams);
                    creditCardsExpanded = true;
                    if (cardSelectionPending && !newCardCheckBox.isChecked()) {
                        creditCardAdapter.selectFirstCard();
                        cardSelectionPending = false;
                    }
                }
            }
        });

        newCardCheckBox = rootView.findViewById(R.id.newCardCheckBox);
        // The box starts checked, and it is set before the listener is attached, so the listener,
        // which uses saveCardSwitch bound further down, does not run for this initial state.
        newCardCheckBox.setChecked(true);
        setBuyButtonText(buyButtonText, true);
        // Checking the box enables saving and drops any saved-card choice; unchecking it, which
        // onCardSelected also does, clears and disables the save switch, so onOrderPlaced then
        // sends 0 for saveCreditCard.
        newCardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saveCardSwitch.setEnabled(true);
                    if (selectedCreditCard != null)
                        selectedCreditCard.setSelected("0");
                    if (creditCardAdapter != null)
                        creditCardAdapter.uncheckAll();
                    setBuyButtonText(buyButtonText, true);
                } else {
                    saveCardSwitch.setChecked(false);
                    saveCardSwitch.setEnabled(false);
                }
            }
        });

        saveCardSwitch = rootView.findViewById(R.id.switchSave);

        checkboxLabel.setOnClickListener(this);
        companySwitch.setOnClickListener(this);
        buyButtonLayout.setOnClickListener(this);
        eulaLink.setOnClickListener(this);

        presenter = new AccountEditor(getActivity(), this);

        // Extras are read only when present; products is unwrapped from a Parceler parcel and
        // skipped if it comes back null.
        if (getActivity().getIntent().hasExtra("products")) {
            ArrayList<Product> products = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("products"));
            if (products != null)
                addProducts(products);
        }
        if (getActivity().getIntent().hasExtra("promoCodeOrder")) {
            promoCode = getActivity().getIntent().getStringExtra("promoCodeOrder");
            // A blank promo code is treated as none, so OrderApi gets null instead of whitespace.
            if (promoCode != null && promoCode.trim().length() == 0)
                promoCode = null;
        }

        if (getActivity().getIntent().hasExtra("code")) {
            code = getActivity().getIntent().getStringExtra("code");
            if (code != null) {
                // code is shown as the total price and also drives the loan rate text shown for
                // web credit.
                totalPriceText.setText(code);
                loanRateAmount.setText(AppHelper.getLoanRate(code));
            }
        }

        if (getActivity().getIntent().hasExtra("totalPriceString"))
            totalPriceString = getActivity().getIntent().getStringExtra("totalPriceString");

        // The overlay stays up until onAccountInfo or onAccountInfoError hides it.
        progressBar = AppHelper.addProgressOverlay(getActivity());
        progressBar.setVisibility(View.VISIBLE);
        presenter.loadAccountInfo();

        setupPaymentSpinner();
        return rootView;
    }

    /**
     * Records the confirmation step with the returned user's payment id, refreshes the form from
     * that user and submits the order with it.
     */
    @Override
    public void onAccountUpdated(User user) {
        AnalyticsTracker.sendCheckoutPurchase(getActivity(),
                "checkout user profile updated",
                AnalyticsTracker.CheckoutStep.CHECKOUT_CONFIRMATION,
                basketItems,
                null,
                user.getPaymentId());
        this.user = user;
        fillUserFields();
        submitOrder();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * true gives the regular buy label, false the one-click label used when a saved card is
     * chosen.
     */
    private void setBuyButtonText(TextView buyButton, boolean regularOrder) {
        if (regularOrder)
            buyButton.setText(getString(R.string.orders_order_form_buy));
        else
            buyButton.setText(getString(R.string.one_click_orders_order_form_buy));
    }

    /**
     * Stores the loaded account and prefills the form from it, overwriting typed text only where
     * the profile has a value.
     */
    @Override
    public void onAccountInfo(User user) {
        this.user = user;
        fillUserFields();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Logs the purchase, then routes by payment code. credit_card opens PaymentCardActivity with
     * the order id, a 1 or 0 save flag and either no card or the id of the first card in
     * creditCards; raiffeisen_ecash opens WebCreditActivity; any other method clears the basket
     * count, stores the raw response and replaces this fragment with OrderSuccessFragment.
     */
    @Override
    public void onOrderPlaced(String orderCode, String orderId, String orderResponse) {
        progressBar.setVisibility(View.GONE);
        AnalyticsTracker.sendCheckoutPurchase(getActivity(),
                "Order submitted successfully",
                AnalyticsTracker.CheckoutStep.PURCHASE,
                basketItems,
                orderCode,
                selectedPaymentMethod.getPaymentId() + "");

        if ("credit_card".equals(selectedPaymentMethod.getPaymentCode())) {
            Intent intent = new Intent(getActivity(), PaymentCardActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("saveCreditCard", saveCardSwitch.isChecked() ? "1" : "0");
            if (newCardCheckBox.isChecked())
                intent.putExtra("creditCardSelected", false);
            else {
                intent.putExtra("creditCardSelected", true);
                // Index 0 holds the card last passed to onCardSelected; before any pick it holds
                // the card sortSelectedFirst put first.
                intent.putExtra("creditCardId", creditCards.get(0).getCreditCardId());
            }
            startActivity(intent);
        } else if ("raiffeisen_ecash".equals(selectedPaymentMethod.getPaymentCode())) {
            Intent intent = new Intent(getActivity(), WebCreditActivity.class);
            intent.putExtra("orderId", orderId);
            startActivity(intent);
        } else {
            // Only this branch clears the basket count in this class; the two payment screens
            // receive just the order id.
            PreferencesManager.getInstance(getActivity()).clearBasketCount();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            bundle.putString("totalPriceString", totalPriceString);
            AppPreferences.getInstance(getActivity()).setOrderSuccessResponse(orderResponse);
            OrderSuccessFragment orderSuccessFragment = new OrderSuccessFragment();
            orderSuccessFragment.setArguments(bundle);
            // The success fragment takes this fragment's place in the same container, with the
            // order id and total price as arguments.
            transaction.replace(R.id.fragment_container_activity_order_form, orderSuccessFragment, "ORDER_FORM_FRAGMENT");
            transaction.commit();
        }
    }

    /**
     * A non-empty server text is shown in preference to the mapped message; the codes map as in
     * the account errors, except that 3 has no special case. Example: code 2 with empty text shows
     * the no-connection message.
     */
    @Override
    public void onSubmitError(int errorCode, String errorText) {
        progressBar.setVisibility(View.GONE);
        AnalyticsTracker.sendScreen(getActivity(), "Order failed to submit");
        String errorMessage;
        if (errorCode == 1)
            errorMessage = getString(R.string.error_parsing);
        else if (errorCode == 2)
            errorMessage = getString(R.string.error_no_connection);
        else
            errorMessage = getString(R.string.error_loading, errorCode);

        if (!errorText.isEmpty())
            ToastUtils.showToast(errorText, getActivity());
        else
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Moves the picked card to the front of creditCards so onOrderPlaced sends its id, and
     * unchecks the new-card box, whose listener then turns off saving. cardSelectionPending lets
     * the next shrink of the list select that card.
     */
    @Override
    public void onCardSelected(CreditCardSuccessfulResponse.CreditCard card, int position) {
        creditCards.remove(card);
        creditCards.add(0, card);
        selectedCreditCard = card;
        newCardCheckBox.setChecked(false);
        cardSelectionPending = true;
        setBuyButtonText(buyButtonText, false);
    }

    /**
     * Returns early when detached and does the view work on the UI thread. A non-empty list is
     * sorted, wrapped in an adapter that reports picks back to this fragment, and shown; the arrow
     * appears only for two or more cards. An empty list hides the list and the arrow, so
     * hasSelectedCard stays false.
     */
    @Override
    public void onCardsLoaded(CreditCardSuccessfulResponse response) {
        final android.app.Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!response.getResponseData().getCreditCards().isEmpty()) {
                    creditCardsRecyclerView.setVisibility(View.VISIBLE);
                    arrowIcon.setVisibility(View.VISIBLE);

                    creditCards = sortSelectedFirst(response.getResponseData().getCreditCards());
                    creditCardAdapter = new CreditCardAdapter(getActivity(), creditCards, creditCardsRecyclerView, OrderFormFragment.this);
                    if (selectedPaymentMethod != null) {
                        // The label is touched only once a payment method is known: regular when a
                        // new card is being entered, no card is chosen in the adapter and the
                        // method is credit_card, otherwise the one-click label.
                        if (newCardCheckBox.isChecked() && !creditCardAdapter.hasSelectedCard() && "credit_card".equals(selectedPaymentMethod.getPaymentCode()))
                            setBuyButtonText(buyButtonText, true);
                        else
                            setBuyButtonText(buyButtonText, false);
                    }

                    if (creditCards.isEmpty()) {
                        creditCardsRecyclerView.setVisibility(View.GONE);
                        arrowIcon.setVisibility(View.GONE);
                    } else {
                        creditCardsRecyclerView.setVisibility(View.VISIBLE);
                        if (creditCards.size() <= 1) {
                            arrowIcon.setVisibility(View.GONE);
                            creditCardsExpanded = false;
                        } else {
                            arrowIcon.setVisibility(View.VISIBLE);
                            creditCardsExpanded = true;
                        }
                    }
                    creditCardsRecyclerView.setAdapter(creditCardAdapter);
                } else {
                    creditCardsRecyclerView.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the server messages in one toast, using the text that the messages list's toString
     * produces.
     */
    @Override
    public void onUnsuccess(CreditCardUnsuccessfulResponse response) {
        ToastUtils.showToast(response.getResponseData().getMessages().toString(), getActivity());
    }


};
