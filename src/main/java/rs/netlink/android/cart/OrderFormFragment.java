/*
 * Collects the buyer's details and a payment choice for an order picked up at a shop, then submits
 * the order and opens the next screen based on the payment code. onCreateView wires the views and
 * starts two loads: the saved-card request and the account request. It also fills the payment
 * spinner and the basket from the activity intent's products. The account callbacks fill the form.
 * The buy button runs validatePayment, then validateForm, then submitOrder, and OrderSubmitter's
 * result comes back to onSuccess or onFailure. The spinner listener, the new-card checkbox, the
 * arrow toggle and onCardSelected share the saved-card state, and onSuccess expects the chosen
 * saved card to be at index 0 of creditCards.
 */
package rs.netlink.android.cart;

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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

import rs.netlink.android.R;
import rs.netlink.android.api.CreditCardRequests;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.entities.AvailableShop;
import rs.netlink.android.entities.CreditCardSuccessfulResponse;
import rs.netlink.android.entities.CreditCardSuccessfulResponse.CreditCard;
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
import rs.netlink.android.orders.OrderSuccessFragment;

/**
 * The fragment is its own listener for view clicks, account loading and updating, the order
 * result, card picks in the adapter, and the saved-card list response.
 */
public class OrderFormFragment extends Fragment implements View.OnClickListener,
        AccountEditor.AccountListener,
        OrderSubmitter.OrderCallback,
        CardSelectionListener,
        CreditCardRequests.CreditCardsCallback {


    /**
     * Set by the one-argument constructor, or from the intent extra "availableShopsKey" when the
     * fragment is restored; its office id and address are copied into the user before the order is
     * sent.
     */
    AvailableShop shop = null;
    /**
     * One entry per product from the intent, in intent order; the list is passed to analytics on
     * account update and on a successful order.
     */
    ArrayList<BasketItem> basketItems = new ArrayList<>();
    /**
     * Set by the spinner listener and again by validatePayment from the spinner position, so
     * paymentMethods must stay in the same order as the spinner adapter.
     */
    PaymentMethod selectedPaymentMethod = null;
    /**
     * Created in onCreateView with this fragment as listener; the error handlers read its
     * getMessages to get the text for error code 3.
     */
    AccountEditor loader;
    /**
     * Comes from the account load or update callbacks; validateForm falls back to the user stored
     * in preferences if neither has arrived, and submitOrder writes the payment, office and notes
     * into it.
     */
    User user;
    /**
     * Filled only from the first product's payment methods and used directly as the spinner
     * adapter's data.
     */
    List<PaymentMethod> paymentMethods = new ArrayList<>();

    ProgressBar progressBar;
    Spinner paymentTypeSpinner;

    SwitchCompat companySwitch;
    LinearLayout companyInfoLayout;
    InputFieldLayout firstNameField;
    InputFieldLayout lastNameField;
    InputFieldLayout emailField;
    InputFieldLayout phoneField;
    InputFieldLayout companyPibField;
    InputFieldLayout companyNameField;

    TextView totalText;
    TextView savingsText;
    TextView confirmationLabel;
    CheckBox confirmationCheckBox;
    TextView eulaText;
    TextView orderButtonText;
    LinearLayout buyButtonLayout;
    EditText notesField;
    /**
     * Taken from the intent extra "promoCodeOrder"; an empty or whitespace-only value becomes null
     * before it is passed to OrderSubmitter.
     */
    private String promoCode;
    /**
     * Taken from the intent extra "code"; it is shown as the total, turned into the loan rate and
     * passed to the success screen.
     */
    private String totalPriceText;

    /** Used when the system recreates the fragment; onCreate then takes the shop from the activity's intent. */
    public OrderFormFragment() {
    }

    /**
     * Used for a normal launch; the shop given here is what submitOrder reads the office id from.
     */
    public OrderFormFragment(AvailableShop value) {
        shop = value;
    }

    private RelativeLayout creditCardContainer;
    private RecyclerView creditCardsRecyclerView;
    private ImageView arrowIcon;
    private RelativeLayout.LayoutParams cardListParams;
    /**
     * The sorted list built in onCardsLoaded, which is the same instance handed to the adapter;
     * onCardSelected reorders it in place.
     */
    private ArrayList<CreditCard> creditCards;

    private CheckBox newCardCheckBox;
    private SwitchCompat saveCardSwitch;
    private RelativeLayout loanRateContainer;
    private TextView loanRateAmount;

    /**
     * The last card picked through onCardSelected; the spinner listener checks its "selected"
     * flag, and checking the new-card box sets that flag to "0".
     */
    private CreditCard selectedCard;
    private CreditCardAdapter cardAdapter;

    /**
     * When true, the next arrow tap shows the whole list at WRAP_CONTENT and clears the flag; when
     * false, the tap clips the list to one item's height and sets it.
     */
    private boolean cardListExpanded = false;

    /**
     * Set by onCardSelected and cleared only when an arrow tap clips the list while the new-card
     * box is unchecked, after the first card has been selected.
     */
    private boolean cardSelectionPending = false;

    /**
     * Each item's price and savings are recalculated, and the savings label shows 0 RSD.
     */
    private void resetTotals() {

        for (BasketItem basketItem : basketItems) {
            basketItem.recalculate();
            basketItem.updateSavings();
        }


        savingsText.setText(AppHelper.formatPrice(0, "RSD"));

    }

    /**
     * Duplicate products each get their own BasketItem; the totals reset runs once after all items
     * are added.
     */
    private void addProducts(ArrayList<Product> products) {
        for (Product product : products) {
            basketItems.add(new BasketItem(product));
        }

        resetTotals();
    }

    /**
     * Only non-empty user values overwrite the fields, so text the user typed stays where the
     * account has no value. The tax number decides company mode: with a tax number the company
     * block is shown and the switch is checked, and without one the block is hidden. Both branches
     * disable the switch, so company mode then follows the account alone. A null user leaves the
     * form unchanged.
     */
    private void fillUserFields() {
        if (user != null) {

            if (!TextUtils.isEmpty(user.getFirstName())) {
                firstNameField.setText(user.getFirstName());
            }
            if (!TextUtils.isEmpty(user.getLastName())) {
                lastNameField.setText(user.getLastName());
            }

            if (!TextUtils.isEmpty(user.getEmail())) {
                emailField.setText(user.getEmail());
            }

            if (!TextUtils.isEmpty(user.getMobile())) {
                phoneField.setText(user.getMobile());
            }

            if (!TextUtils.isEmpty(user.getTaxNumber())) {

                companyInfoLayout.setVisibility(View.VISIBLE);
                companySwitch.setChecked(true);
                companySwitch.setEnabled(false);
                companyPibField.setText(user.getTaxNumber());

                if (!TextUtils.isEmpty(user.getCompanyName())) {
                    companyNameField.setText(user.getCompanyName());
                }


            } else {

                companySwitch.setChecked(false);
                companySwitch.setEnabled(false);
                companyInfoLayout.setVisibility(View.GONE);
            }


        }
    }

    /**
     * A null adapter, meaning the cards have not loaded or none exist, counts as no card selected.
     */
    private boolean hasSelectedCard() {
        return cardAdapter != null && cardAdapter.hasSelectedCard();
    }

    /**
     * The payment method is read again from the spinner position, so a selection must exist and
     * paymentMethods must not be empty for get to succeed.
     */
    private void validatePayment() {


        selectedPaymentMethod = paymentMethods.get(paymentTypeSpinner.getSelectedItemPosition());

        // A card payment needs either a new card or a saved card
        if (!newCardCheckBox.isChecked() && !hasSelectedCard()) {
            // Only the "credit_card" code needs a card, so other methods pass this check even when
            // no card is chosen; a failed check shows a toast and stops before field validation.
            if ("credit_card".equals(selectedPaymentMethod.getPaymentCode())) {
                ToastUtils.showToast(getString(R.string.pick_card_type_message), getActivity());
                return;
            }
        }

        validateForm();


    }

    /**
     * Opens the terms page in WebViewActivity, which receives the page key "terms" as "urlId".
     */
    private void openTerms() {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("urlId", "terms");
        startActivity(i);
    }

    /**
     * Each field is checked on its own so that all errors appear at once. The email and phone
     * validators return an empty string when the value is valid. Field errors show a toast and
     * return before the terms checkbox is checked. Only when the fields and the terms both pass
     * are the values copied into the user and the order submitted.
     */
    private void validateForm() {

        if (user == null) {
            user = PreferencesManager.getInstance(getActivity()).getUser();
        }

        boolean isValid = true;


        if (firstNameField.getText().length() == 0) {
            isValid = false;
            firstNameField.showError(getString(R.string.authorization_required_field));
        } else {
            firstNameField.hideError();
        }

        if (lastNameField.getText().length() == 0) {
            isValid = false;

            lastNameField.showError(getString(R.string.authorization_required_field));
        } else {
            lastNameField.hideError();
        }
        String emailError = AppHelper.validateEmail(getActivity(), emailField.getText().toString());
        if (!emailError.isEmpty()) {
            isValid = false;
            emailField.showError(emailError);
        } else {
            emailField.hideError();
        }
        String phoneError = AppHelper.validatePhone(phoneField.getText().toString(), getActivity());
        if (!phoneError.isEmpty()) {
            isValid = false;
            phoneField.showError(phoneError);
        } else {
            phoneField.hideError();
        }

        if (!isValid) {
            Toast.makeText(getActivity(), getString(R.string.profile_check_fields), Toast.LENGTH_SHORT).show();
            return;
        } else if (!confirmationCheckBox.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.order_dialog_terms_title), Toast.LENGTH_SHORT).show();
            isValid = false;
        }


        if (isValid) {
            user.setFirstName(firstNameField.getText().toString());
            user.setLastName(lastNameField.getText().toString());
            user.setEmail(emailField.getText().toString());
            user.setMobile(phoneField.getText().toString());
            user.setPaymentId(String.valueOf(selectedPaymentMethod.getPaymentId()));
            // The street comes only from the shop's address and is set only here, not in
            // submitOrder.
            user.setStreet(shop.getAddress());
            user.setOfficeId(shop.getOfficeId());

            submitOrder();
        }


    }

    /**
     * The no-argument constructor leaves shop null, so on restore the shop is read back from the
     * activity intent; the screen analytics event is sent on every create.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            shop = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("availableShopsKey"));
        //analytics
        AnalyticsTracker.sendScreen(getActivity(), "Delivery profile");
    }

    @Override
    public void onClick(View view) {
        // The confirmation label passes its tap on to the checkbox so that tapping the text
        // toggles it; the company switch shows or hides the company block to match its new state.
        switch (view.getId()) {
            case R.id.checkbox_order_confirmation_label:
                confirmationCheckBox.performClick();
                break;

            case R.id.checkbox_order_confirmation_eula:
                openTerms();
                break;

            case R.id.layout_button_buy:
                validatePayment();
                break;

            case R.id.input_switch_is_company:
                companyInfoLayout.setVisibility(companySwitch.isChecked() ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Shows one generic loading-error toast; the error code is not used.
     */
    @Override
    public void onError(int errorCode) {
        ToastUtils.showToast(getString(R.string.error_loading), getActivity());
    }

    /**
     * Maps the account-load error code to a message: 1 is a parsing error and 2 is no connection.
     * Code 3 uses the first server message from the loader if there is one. Any other code, and 3
     * with an empty message list, shows error_loading formatted with the code.
     */
    @Override
    public void onAccountInfoError(int errorCode) {
        progressBar.setVisibility(View.GONE);
        String errorMessage;

        if (errorCode == 1) {
            errorMessage = getString(R.string.error_parsing);
        } else if (errorCode == 2) {
            errorMessage = getString(R.string.error_no_connection);
        } else if (errorCode == 3 && loader.getMessages() != null && loader.getMessages().size() > 0) {
            errorMessage = loader.getMessages().get(0).getText();
        } else {
            errorMessage = getString(R.string.error_loading, errorCode);
        }

        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onAccountUpdateError(int errorCode) {
        progressBar.setVisibility(View.GONE);
        String errorMessage;

        if (errorCode == 1) {
            errorMessage = getString(R.string.error_parsing);
        } else if (errorCode == 2) {
            errorMessage = getString(R.string.error_no_connection);
        } else if (errorCode == 3 && loader.getMessages() != null && loader.getMessages().size() > 0) {
            errorMessage = loader.getMessages().get(0).getText();
        } else {
            errorMessage = getString(R.string.error_loading, errorCode);
        }

        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.click_and_collect_fragment_order_form, container, false);

        // Assumes the host is an AppCompatActivity that has a support action bar.
        androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.orders_order_form_toolbar_title);

        confirmationLabel = view.findViewById(R.id.checkbox_order_confirmation_label);
        eulaText = view.findViewById(R.id.checkbox_order_confirmation_eula);
        orderButtonText = view.findViewById(R.id.orderButtonTxt);
        confirmationCheckBox = view.findViewById(R.id.checkbox_order_confirmation);
        companyInfoLayout = view.findViewById(R.id.layout_company_info);
        companySwitch = view.findViewById(R.id.input_switch_is_company);
        companyPibField = view.findViewById(R.id.input_field_company_pib);
        companyNameField = view.findViewById(R.id.input_field_company_name);
        firstNameField = view.findViewById(R.id.input_field_first_name);
        lastNameField = view.findViewById(R.id.input_field_last_name);
        emailField = view.findViewById(R.id.input_field_email);
        phoneField = view.findViewById(R.id.input_field_phone);
        totalText = view.findViewById(R.id.text_view_to_pay_total);
        loanRateContainer = view.findViewById(R.id.loanRateContainer);
        loanRateAmount = view.findViewById(R.id.loanRateAmount);
        savingsText = view.findViewById(R.id.text_view_savings);
        buyButtonLayout = view.findViewById(R.id.layout_button_buy);
        notesField = view.findViewById(R.id.input_field_additional_notes);
        paymentTypeSpinner = view.findViewById(R.id.dropdown_payment_type);
        // This listener reads creditCardContainer and newCardCheckBox, which are only looked up
        // further down, so it relies on its first selection callback coming after onCreateView has
        // finished.
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPaymentMethod = paymentMethods.get(position);
                resetTotals();

                // For card payments the label is the one-click label only when the new-card box is
                // unchecked and the last picked card has the "selected" flag "1"; in every other
                // case it is the normal buy label.
                if (("credit_card").equals(selectedPaymentMethod.getPaymentCode())) {
                    creditCardContainer.setVisibility(View.VISIBLE);
                    if(newCardCheckBox.isChecked()){
                        setBuyLabel(orderButtonText, true);
                    }else {
                        if(selectedCard!=null&&selectedCard.getSelected().equals("1")){
                            setBuyLabel(orderButtonText, false);
                        }else {
                            setBuyLabel(orderButtonText, true);
                        }

                    }
                } else {
                    creditCardContainer.setVisibility(View.GONE);
                    setBuyLabel(orderButtonText, true);
                }

                // The loan-rate row is shown only for the raiffeisen_ecash code, compared here
                // without regard to case.
                if ("raiffeisen_ecash".equalsIgnoreCase(selectedPaymentMethod.getPaymentCode())) {
                    loanRateContainer.setVisibility(View.VISIBLE);
                } else {
                    loanRateContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The saved-card request starts before the card views are looked up; onCardsLoaded posts
        // its work to the UI thread, where it runs after this method has returned.
        CreditCardRequests.getCreditCards(getActivity(), this);
        creditCardContainer = view.findViewById(R.id.creditCardContainer);
        creditCardsRecyclerView = view.findViewById(R.id.creditCardsRecyclerView);
        // The same params object is kept so the arrow tap can change its height and apply it
        // again.
        cardListParams = (RelativeLayout.LayoutParams) creditCardsRecyclerView.getLayoutParams();
        arrowIcon = view.findViewById(R.id.arrowIcon);
        // Example with three cards: onCardsLoaded sets cardListExpanded to true, so the first tap
        // shows the whole list, clears the flag and, if the new-card box is unchecked, selects the
        // first card; the next tap clips the list to one card's height.
        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardListExpanded) {
                    arrowIcon.setBackground(null);

                    arrowIcon.setBackgroundResource(R.drawable.arrow_up);

                    cardListParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    creditCardsRecyclerView.setLayoutParams(cardListParams);
                    cardListExpanded = false;

                    if (!newCardCheckBox.isChecked()) {
                        cardAdapter.selectFirstCard();
                    }
                } else {
                    arrowIcon.setBackground(null);
                    arrowIcon.setBackgroundResource(R.drawable.arrow_down);

                    // Limit the list to the height of one card item
                    cardListParams.height = (int) getResources().getDimension(R.dimen.credit_card_item_height);
                    creditCardsRecyclerView.setLayoutParams(cardListParams);
                    cardListExpanded = true;

                    // A pending pick is applied only once, and only while a saved card rather than
                    // a new card is in use.
                    if (cardSelectionPending) {
                        if (!newCardCheckBox.isChecked()) {
                            cardAdapter.selectFirstCard();
                            cardSelectionPending = false;
                        }
                    }
                }
            }
        });


        newCardCheckBox = view.findViewById(R.id.newCardCheckBox);

        // The box is checked before its listener is attached, so the listener does not run for
        // this default.
        newCardCheckBox.setChecked(true);
        setBuyLabel(orderButtonText, true);
        newCardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box enables the save switch and clears every saved-card selection.
                // Unchecking it turns the switch off and disables it, so onSuccess then sends "0"
                // for saveCreditCard. saveCardSwitch is looked up below, before any user tap can
                // reach this listener.
                if (isChecked) {
                    saveCardSwitch.setEnabled(true);
                    // Clear any selected card
                    if (selectedCard != null) {
                        selectedCard.setSelected("0");
                    }
                    if (cardAdapter != null) {
                        cardAdapter.uncheckAll();
                    }
                    setBuyLabel(orderButtonText, true);
                } else {
                    saveCardSwitch.setChecked(false);
                    saveCardSwitch.setEnabled(false);
                }
            }
        });


        saveCardSwitch = view.findViewById(R.id.switchSave);

        confirmationLabel.setOnClickListener(this);
        companySwitch.setOnClickListener(this);
        buyButtonLayout.setOnClickListener(this);
        eulaText.setOnClickListener(this);

        loader = new AccountEditor(getActivity(), this);

        // Payment methods come from products.get(0) alone, so the products list must have at least
        // one entry. ArrayAdapter labels each method with its toString.
        if (getActivity().getIntent().hasExtra("products")) {

            ArrayList<Product> products = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("products"));

            if (products != null) {
                for (PaymentMethod method : products.get(0).getPaymentMethod()) {
                    paymentMethods.add(method);
                }
                ArrayAdapter<PaymentMethod> paymentMethodAdapter = new ArrayAdapter<PaymentMethod>(getActivity(), R.layout.dropdown_spinner_text, paymentMethods);
                paymentMethodAdapter.setDropDownViewResource(R.layout.dropdown_spinner_item);
                paymentTypeSpinner.setAdapter(paymentMethodAdapter);
                addProducts(products);
            }
        }

        if (getActivity().getIntent().hasExtra("promoCodeOrder")) {
            promoCode = getActivity().getIntent().getStringExtra("promoCodeOrder");
            if (promoCode != null && promoCode.trim().length() == 0) {
                promoCode = null;
            }
        }

        // The "code" extra holds the total price text; AppHelper.getLoanRate derives the loan-rate
        // text from that same string.
        if (getActivity().getIntent().hasExtra("code")) {
            totalPriceText = getActivity().getIntent().getStringExtra("code");
            if (totalPriceText != null) {
                totalText.setText(totalPriceText);
                loanRateAmount.setText(AppHelper.getLoanRate(totalPriceText));
            }
        }

        // The overlay stays visible until onAccountInfo or an account error hides it.
        progressBar = AppHelper.addProgressOverlay(getActivity());
        progressBar.setVisibility(View.VISIBLE);
        loader.loadAccountInfo();

        return view;
    }

    /**
     * Records the analytics step with the new payment id, stores and shows the returned user, and
     * then submits the order right away.
     */
    @Override
    public void onAccountUpdated(User value) {

        AnalyticsTracker.sendCheckoutPurchase(getActivity(), "checkout user profile updated", AnalyticsTracker.CheckoutStep.CHECKOUT_CONFIRMATION, basketItems, null, value.getPaymentId());
        user = value;

        fillUserFields();
        submitOrder();
        progressBar.setVisibility(View.GONE);
    }


    /**
     * The label passed as true is the normal buy text for a new card; the label passed as false is
     * the one-click text used when a saved card is chosen.
     */
    private void setBuyLabel(TextView orderButtonText, boolean newCard) {
        String label;
        if(newCard){
            label = getString(R.string.orders_order_form_buy);
        }else {
            label = getString(R.string.one_click_orders_order_form_buy);
        }
        orderButtonText.setText(label);
    }

    @Override
    public void onAccountInfo(User value) {
        user = value;

        fillUserFields();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Requires user, selectedPaymentMethod and shop to be set. The payment id, office id and notes
     * text go into the user, and the user is sent with promoCode, which may be null; the result
     * comes back to onSuccess or onFailure.
     */
    private void submitOrder() {
        progressBar.setVisibility(View.VISIBLE);
        user.setPaymentId(String.valueOf(selectedPaymentMethod.getPaymentId()));
        user.setOfficeId(shop.getOfficeId());
        user.setNotes(notesField.getText().toString().isEmpty() ? "" : notesField.getText().toString());
        OrderSubmitter.submitOrder(user, promoCode, getContext(), this);
    }

    /**
     * Chooses the next screen by payment code. "credit_card" opens PaymentCardActivity, and
     * "raiffeisen_ecash", compared here case-sensitively, opens WebCreditActivity. Every other
     * code clears the basket count and shows OrderSuccessFragment in place of this fragment.
     */
    @Override
    public void onSuccess(String orderNumber, String orderId, String html) {
        progressBar.setVisibility(View.GONE);
        AnalyticsTracker.sendCheckoutPurchase(getActivity(), "Order submitted successfully", AnalyticsTracker.CheckoutStep.PURCHASE, basketItems, orderNumber, selectedPaymentMethod.getPaymentId() + "");
        if (("credit_card").equals(selectedPaymentMethod.getPaymentCode())) {
            Intent i = new Intent(getActivity(), PaymentCardActivity.class);
            i.putExtra("orderId", orderId);
            // saveCreditCard is sent as the string "1" or "0", while creditCardSelected is a
            // boolean.
            if (saveCardSwitch.isChecked()) {
                i.putExtra("saveCreditCard", "1");
            } else {
                i.putExtra("saveCreditCard", "0");

            }

            if (newCardCheckBox.isChecked()) {
                i.putExtra("creditCardSelected", false);
            } else {
                i.putExtra("creditCardSelected", true);
                // The saved card's id is read from index 0, where onCardSelected and
                // sortCardsSelectedFirst put the chosen card.
                i.putExtra("creditCardId", creditCards.get(0).getCreditCardId());
            }

            startActivity(i);
        } else if (("raiffeisen_ecash").equals(selectedPaymentMethod.getPaymentCode())) {
            Intent i = new Intent(getActivity(), WebCreditActivity.class);
            i.putExtra("orderId", orderId);
            startActivity(i);
        } else {
            PreferencesManager.getInstance(getActivity()).clearBasketCount();
            FragmentTransaction transaction = getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            bundle.putString("totalPriceString", totalPriceText);

            // Pass the order success response data using AppPreferences
            AppPreferences.getInstance(getActivity()).setOrderSuccessResponse(html);

            Fragment fragment = new OrderSuccessFragment();
            fragment.setArguments(bundle);
            transaction.replace(R.id.fragment_container_activity_order_form, fragment, "ORDER_FORM_FRAGMENT");
            transaction.commit();
        }

    }

    /**
     * A non-empty server message is preferred and is shown for 1000 ms. Otherwise code 1 shows a
     * parsing error, code 2 shows no connection, and any other code shows error_loading with the
     * code. responseMessage must not be null.
     */
    @Override
    public void onFailure(int errorCode, String responseMessage) {
        progressBar.setVisibility(View.GONE);
        AnalyticsTracker.sendScreen(getActivity(), "Order failed to submit");

        String errorMessage;

        if (errorCode == 1) {
            errorMessage = getString(R.string.error_parsing);
        } else if (errorCode == 2) {
            errorMessage = getString(R.string.error_no_connection);
        } else {
            errorMessage = getString(R.string.error_loading, errorCode);
        }

        if (!responseMessage.isEmpty()) {

            ToastUtils.showTimedToast(responseMessage, 1000L, getActivity());
        } else {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works on a copy, so the input list is not changed. Each card flagged "1" is moved to the
     * front in turn, so with several flagged cards the last one ends up first: [A, B*, C*] becomes
     * [B, A, C] and then [C, B, A].
     */
    private ArrayList<CreditCard> sortCardsSelectedFirst(ArrayList<CreditCard> creditCards) {
        ArrayList<CreditCard> sortedCards = new ArrayList<>();
        sortedCards.addAll(creditCards);
        for (CreditCard creditCard : creditCards) {
            if (creditCard.getSelected().equals("1")) {
                sortedCards.remove(creditCard);
                sortedCards.add(0, creditCard);
            }
        }
        return sortedCards;
    }

    @Override
    public void onCardsLoaded(CreditCardSuccessfulResponse creditCardSuccessfulResponse) {
        // Runs on the UI thread and requires the fragment to still be attached to an activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!creditCardSuccessfulResponse.getResponseData().getCreditCards().isEmpty()) {
                    creditCardsRecyclerView.setVisibility(View.VISIBLE);
                    arrowIcon.setVisibility(View.VISIBLE);

                    creditCards = sortCardsSelectedFirst(creditCardSuccessfulResponse.getResponseData().getCreditCards());
                    cardAdapter = new CreditCardAdapter(getActivity(), creditCards, creditCardsRecyclerView, OrderFormFragment.this);
                    // The label update is skipped until a payment method is chosen. After that the
                    // normal label is shown only when the new-card box is checked, no card is
                    // selected in the adapter and the method is "credit_card"; any other state
                    // gets the one-click label.
                    if (selectedPaymentMethod != null) {
                        if (newCardCheckBox.isChecked() && !cardAdapter.hasSelectedCard() && ("credit_card").equals(selectedPaymentMethod.getPaymentCode())) {
                            setBuyLabel(orderButtonText, true);
                        }
                        else {
                            setBuyLabel(orderButtonText, false);
                        }
                    }

                    if (creditCards.isEmpty()) {
                        creditCardsRecyclerView.setVisibility(View.GONE);
                        arrowIcon.setVisibility(View.GONE);

                    } else {
                        creditCardsRecyclerView.setVisibility(View.VISIBLE);

                        // Hide arrow if there's only one card
                        if (creditCards.size() <= 1) {
                            arrowIcon.setVisibility(View.GONE);
                            cardListExpanded = false;
                        } else {
                            arrowIcon.setVisibility(View.VISIBLE);
                            cardListExpanded = true;
                        }
                    }
                    creditCardsRecyclerView.setAdapter(cardAdapter);
                } else { // Hide elements if no credit cards
                    creditCardsRecyclerView.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.GONE);

                }
            }
        });


    }

    @Override
    public void onUnsuccess(CreditCardUnsuccessfulResponse creditCardUnsuccessfulResponse) {
        // Shows the toString of the server's message list as one long toast.
        Toast.makeText(getActivity(), creditCardUnsuccessfulResponse.getResponseData().getMessages().toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCardSelected(CreditCard card, int position) {
        // Moving the picked card to index 0 keeps the rule that onSuccess reads the saved
        // card from creditCards.get(0).
        creditCards.remove(card); // Remove from current position
        creditCards.add(0, card); // Add to the beginning

        // Unchecking the new-card box runs its listener, which turns off and disables the save
        // switch. The pending flag makes the next arrow tap that clips the list select index 0,
        // which is now this card.
        selectedCard = card;

        newCardCheckBox.setChecked(false); // Deselect "new card"
        cardSelectionPending = true;
        setBuyLabel(orderButtonText, false);
    }
}
