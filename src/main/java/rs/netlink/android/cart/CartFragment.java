/*
 * Shows the click-and-collect cart. Each load goes through verifyPromoCode, which calls
 * CartApi.getCart with the current promo code, and the reply arrives in onCartLoaded or onFailure;
 * these fill the totals, the shop spinner and the CartAdapter list. Quantity changes, swipe
 * deletions and undo all end in recalculateTotals, which shows locally summed prices and then
 * reloads the cart from the server. The products list, selectedShop and the promo code field are
 * shared by these paths and are handed to OrderFormActivity when ordering. The adapter is created
 * in onCreate before onCreateView attaches it, and the progress overlay is created on the first
 * request.
 */
package rs.netlink.android.cart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.SwipeCallback;
import rs.netlink.android.categories.CategoriesFragment;
import rs.netlink.android.components.CustomSpinner;
import rs.netlink.android.entities.AvailableShop;
import rs.netlink.android.entities.CardType;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.holders.SwipeProductViewHolder;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.misc.ToastUtils;
import rs.netlink.android.orders.OrderFormActivity;

public class CartFragment extends Fragment implements CartApi.CartLoadListener, SwipeCallback.SwipeActionListener {

    /**
     * Stays null until the first onCartLoaded; refreshCartVisibility treats null like an empty
     * cart and shows the placeholder.
     */
    private ArrayList<Product> products = null;
    private MainActivity mainActivity;
    private CartAdapter cartAdapter;
    private RelativeLayout cartLayout;
    private LinearLayout placeHolderLayout;
    private TextView grossAmount;
    private TextView shippingAmount;
    private TextView discountAmount;
    private TextView toPayAmount;
    private EditText promoCodeInput;
    private ArrayAdapter<AvailableShop> shopsSpinnerAdapter;

    private ProgressBar progressBar;
    /**
     * Card type from the last cart load; SUPERCARD switches the adapter to cash mode and picks the
     * supercard promo message.
     */
    private CardType userType;
    private Button submitPromoCode;
    private Button removePromoCode;
    private ConstraintLayout constraintLayout;

    private CustomSpinner availableShopsSpinner;
    private TextView availableAmount;
    /**
     * Shops with enough stock for the first product, with a hint entry at index 0 so spinner
     * positions equal list indexes; null until a non-empty cart is loaded.
     */
    private ArrayList<AvailableShop> filteredShops;
    /**
     * Shop picked in the spinner; null while the hint entry is selected, which blocks the order
     * button.
     */
    AvailableShop selectedShop = null;
    /**
     * All shops of the first cart product, rebuilt on each load and then filtered into
     * filteredShops.
     */
    List<AvailableShop> shops = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.click_and_collect_cart_fragment, container, false);
        availableShopsSpinner = view.findViewById(R.id.dropdownShop);
        // Position 0 is the hint entry added in onCartLoaded, so it clears the selection.
        availableShopsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If it is the first option selected
                if (position == 0) {
                    selectedShop = null;
                } else { // If a shop is selected, save it and inform the adapter on the shop change
                    if (filteredShops != null) {
                        // The position can be used directly as an index because the hint shop sits
                        // at index 0 of filteredShops.
                        selectedShop = filteredShops.get(position);
                    } else {
                        selectedShop = shops.get(position);
                    }
                    // Only a real shop is passed to the adapter; picking the hint leaves the
                    // adapter's shop unchanged.
                    cartAdapter.setShop(selectedShop);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        constraintLayout = view.findViewById(R.id.constraint_layout);
        placeHolderLayout = view.findViewById(R.id.placeholderLayout);
        cartLayout = view.findViewById(R.id.cart_layout);
        grossAmount = view.findViewById(R.id.grossAmount);
        shippingAmount = view.findViewById(R.id.shippingAmount);
        discountAmount = view.findViewById(R.id.discountAmount);
        toPayAmount = view.findViewById(R.id.toPayAmount);
        availableAmount = view.findViewById(R.id.availableStoreAmount);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // cartAdapter already exists here because onCreate runs before onCreateView.
        recyclerView.setAdapter(cartAdapter);

        // Only the left direction is passed, with this fragment as the listener, so a swipe ends
        // in onItemSwiped.
        SwipeCallback swipeCallback = new SwipeCallback(0, ItemTouchHelper.LEFT, this);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        Button buttonShop = view.findViewById(R.id.button_shop);
        buttonShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Replaces the cart without adding it to the back stack.
                transaction.replace(R.id.fragment_container_activity_main, new CategoriesFragment(), "CATEGORIES_FRAGMENT");
                transaction.commit();
            }
        });

        Button buttonOrder = view.findViewById(R.id.button_order);
        buttonOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User need to have available shop selected so we don't open order activity without it
                if (selectedShop != null) {
                    PreferencesManager prefs = PreferencesManager.getInstance(getContext());
                    User user = prefs.getUser();

                    // A user without a token is sent to the profile screen instead of the
                    // order form.
                    if (user != null && user.hasToken()) {
                        Intent intent = new Intent(getContext(), OrderFormActivity.class);
                        // The order form receives the cart products, the typed promo code, the
                        // shown amount to pay under "code", a click-and-collect marker and the
                        // chosen shop; the host activity is then finished.
                        intent.putExtra("products", Parcels.wrap(products));
                        intent.putExtra("promoCodeOrder", promoCodeInput.getText().toString());
                        intent.putExtra("code", toPayAmount.getText().toString());
                        intent.putExtra("submitOrderClickAndCollectKey", "submitOrderClickAndCollect");
                        intent.putExtra("availableShopsKey", Parcels.wrap(selectedShop));
                        getContext().startActivity(intent);
                        getActivity().finish();
                    } else {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("show_fragment", "profile");
                        getContext().startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.pick_store), Toast.LENGTH_LONG).show();
                }
            }
        });

        promoCodeInput = view.findViewById(R.id.input_field_promo_code);
        submitPromoCode = view.findViewById(R.id.button_verify_promo_code);
        submitPromoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPromoCode();
            }
        });
        removePromoCode = view.findViewById(R.id.button_clear_promo_code);
        removePromoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field and reloading asks the server for the cart with no promo
                // code, which drops any applied discount.
                promoCodeInput.setText("");
                verifyPromoCode();
            }
        });

        // The optional menu items are hidden only when the host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.hideOptionalMenuItems();
        }

        // Shows the placeholder until a cart load fills products; a view rebuilt after a load
        // shows the cart again.
        refreshCartVisibility();
        return view;
    }


    /**
     * Uses the stored basket count rather than products, so the placeholder can appear before the
     * server reply; a non-zero count leaves the layouts as they are.
     */
    private void showEmptyCart() {
        if (PreferencesManager.getInstance(getActivity()).getBasketCount() == 0) {
            cartLayout.setVisibility(View.GONE);
            placeHolderLayout.setVisibility(View.VISIBLE);
            // The progress overlay only exists once a cart request was sent
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void refreshCartVisibility() {
        if (products == null) {
            cartLayout.setVisibility(View.GONE);
            placeHolderLayout.setVisibility(View.VISIBLE);
        } else if (products.isEmpty()) {
            cartLayout.setVisibility(View.GONE);
            placeHolderLayout.setVisibility(View.VISIBLE);
        } else {
            cartLayout.setVisibility(View.VISIBLE);
            placeHolderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets a stored flag under "cc_cart_fragment", then reloads the cart on every resume so
        // totals and promo state are refreshed each time the screen returns.
        PreferencesManager.getInstance(getActivity()).setFlag("cc_cart_fragment", true);
        verifyPromoCode();
        MainActivity.showIndicator("CART_FRAGMENT");
        showEmptyCart();
    }

    @Override
    public void onFailure(int errorCode, final String errorMessage) {
        // The overlay is hidden before the isAdded check, so it is cleared even when the fragment
        // is no longer attached.
        progressBar.setVisibility(View.GONE);
        if (!isAdded()) return;
        refreshCartVisibility();
        ((MainActivity) getActivity()).updateCartBadge();
        // A null or empty message stops here, after the layout and badge refresh, without a toast.
        if (errorMessage == null || errorMessage.isEmpty()) return;
        // For error code 7 the promo code is cleared, the discount shown as zero and the cart
        // requested again without a code; the toast below still appears.
        if (errorCode == 7) {
            promoCodeInput.setEnabled(true);
            promoCodeInput.setText("");
            submitPromoCode.setVisibility(View.VISIBLE);
            removePromoCode.setVisibility(View.GONE);
            discountAmount.setText("0,00 RSD");
            verifyPromoCode();
        }
        ToastUtils.showToast(errorMessage, getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // products and userType are still null here, so the adapter starts with no items and cash
        // mode off; onCartLoaded sets both later. A successful quantity change recalculates the
        // totals.
        cartAdapter = new CartAdapter(getContext(), products, CardType.SUPERCARD.equals(userType), new CartApi.QuantityListener() {
            @Override
            public void onSuccess(int response) {
                recalculateTotals();
            }

            @Override
            public void onError(String message) {

            }
        }, new CartApi.CartObserver() {
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other activity fails this cast.
        this.mainActivity = (MainActivity) context;
    }

    /**
     * Callback from CartApi getCart method with the loaded cart data.
     *
     * @param products    List of products needed for display.
     * @param isValid     Is promo code correct or not.
     * @param cardType    Card type of the user.
     * @param grossAmount Gross amount that need to be displayed.
     * @param discount    Discount amount.
     * @param shipping    Shipping amount.
     * @param toPay       Amount to pay.
     */
    @Override
    public void onCartLoaded(ArrayList<Product> products, boolean isValid, CardType cardType, String grossAmount, String discount, String shipping, String toPay) {
        progressBar.setVisibility(View.GONE);
        // A reply that arrives after detaching only hides the overlay and changes nothing else.
        if (!isAdded()) return;

        this.grossAmount.setText(grossAmount);
        this.discountAmount.setText(discount);
        this.shippingAmount.setText(shipping);
        this.toPayAmount.setText(toPay);

        this.userType = cardType;
        this.products = products;

        // Shop choices come only from the first product, its shop list and its quantity. Example:
        // first product quantity 2 and shops with stock 1, 3 and 2 keep the last two, the label
        // shows 2, and after the hint is inserted the spinner has three entries.
        if (!products.isEmpty()) {
            shops.clear();
            shops.addAll(products.get(0).getAvailableShopList());
            filteredShops = filterShopsByStock(products.get(0).getQty());
            // Add place holder shop that will be shown in spinner
            // to hint user to select one of the shops
            AvailableShop holderShop = new AvailableShop();
            holderShop.setName(getResources().getString(R.string.pick_store_hint));
            filteredShops.add(0, holderShop);
            shopsSpinnerAdapter = new
                    ArrayAdapter<>(getActivity(), R.layout.spinner_item_black, filteredShops);
            shopsSpinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinner_item);
            // A new adapter puts the spinner back on the hint entry, so the loop below restores
            // the earlier choice.
            availableShopsSpinner.setAdapter(shopsSpinnerAdapter);
            // Re-select the previously selected shop
            if (selectedShop != null) {
                // Matches by office id rather than by object, because each load brings new shop
                // objects; shops with a null id are skipped, and if the shop is no longer in stock
                // the spinner stays on the hint.
                for (int i = 0; i < filteredShops.size(); i++) {
                    AvailableShop currentShop = filteredShops.get(i);
                    if (currentShop.getOfficeId() != null
                            && currentShop.getOfficeId().equals(selectedShop.getOfficeId())) {
                        availableShopsSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }

        if (isValid) {
            // Promo code correct, display feedback
            promoCodeInput.setEnabled(false);
            submitPromoCode.setVisibility(View.GONE);
            removePromoCode.setVisibility(View.VISIBLE);
            Snackbar.make(constraintLayout,
                    CardType.SUPERCARD.equals(userType) ? R.string.cart_promo_code_correct_supercard
                            : R.string.cart_promo_code_correct,
                    Snackbar.LENGTH_LONG).show();
        } else {
            // A rejected non-empty code shows a message; in both cases the field is then emptied
            // and re-enabled, so the next reload sends no code.
            if (promoCodeInput.getText().length() > 0) {
                Snackbar.make(constraintLayout, R.string.cart_promo_code_incorrect, Snackbar.LENGTH_LONG).show();
            }
            promoCodeInput.setEnabled(true);
            promoCodeInput.setText("");
            submitPromoCode.setVisibility(View.VISIBLE);
            removePromoCode.setVisibility(View.GONE);
        }

        this.products = products;
        refreshCartVisibility();
        // Cash mode follows the card type from this load, then the list is replaced and redrawn.
        cartAdapter.setCashMode(CardType.SUPERCARD.equals(userType));
        cartAdapter.setProducts(products);
        cartAdapter.notifyDataSetChanged();

        // The badge is refreshed after every successful load.
        mainActivity.updateCartBadge();
    }

    /**
     * Removing product from shopping cart
     *
     * @param viewHolder Item
     * @param direction  Direction
     * @param position   Position of the product
     */
    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
        Logger.logMessage("ViewHolder: " + viewHolder.toString() + ", direction: " + direction + ", position: " + position);

        if (viewHolder instanceof SwipeProductViewHolder) {

            // Name, product and index are read before removeItem, since removal shifts adapter
            // positions; the index lets undo reinsert at the same place.
            final String name = products.get(viewHolder.getAdapterPosition()).getName();

            final Product removedProduct = products.get(viewHolder.getAdapterPosition());

            final int removedIndex = viewHolder.getAdapterPosition();

            // The row is removed at once; the server delete is sent only when online, otherwise
            // the item is put back immediately below.
            cartAdapter.removeItem(viewHolder.getAdapterPosition());

            if (AppHelper.isNetworkAvailable(getContext())) {
                CartApi.deleteFromCart(removedProduct, getContext(), new CartApi.DeleteCartListener() {
                    @Override
                    public void onResult(int response) {
                        // A successful delete recalculates the totals, which also reloads the cart
                        // from the server.
                        recalculateTotals();
                    }

                    @Override
                    public void onError(String errorResponse) {

                    }
                });
                refreshCartVisibility();
                Snackbar snackbar = Snackbar.make(constraintLayout, name + " obrisan iz korpe!",
                        Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppHelper.isNetworkAvailable(getContext())) {


                            // Undo reinserts the item locally at its old index, then adds it again
                            // with its former quantity; the view and totals refresh when the
                            // server answers.
                            cartAdapter.addItem(removedProduct, removedIndex);
                            CartApi.addToCartWithQuantity(removedProduct, removedProduct.getQty(), getContext(), new CartApi.CartResultListener() {
                                @Override
                                public void onResult(int result) {
                                    refreshCartVisibility();
                                    recalculateTotals();
                                }

                                @Override
                                public void onError(String error) {

                                }
                            });
                        } else {
                            Toast.makeText(getContext(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                snackbar.setActionTextColor(Color.YELLOW);
                snackbar.show();
            } else {
                Toast.makeText(getContext(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
                cartAdapter.addItem(removedProduct, removedIndex);
            }
        }
    }

    /**
     * Send promo code to server in order to validate it. Callback
     * method onCartLoaded display feedback to user.
     */
    private void verifyPromoCode() {
        if (AppHelper.isNetworkAvailable(getContext())) {
            // The trimmed code is sent; an empty field requests the cart with no code, and the
            // reply lands in onCartLoaded or onFailure of this fragment.
            CartApi.getCart(promoCodeInput.getText().toString().trim(), getContext(), this);
            // The overlay is created on the first request and reused after that.
            if (progressBar == null)
                progressBar = AppHelper.addProgressOverlay(getActivity());
            progressBar.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getContext(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recomputes the displayed totals from the cart products and reloads the cart.
     */
    private void recalculateTotals() {
        if (!isAdded()) return;
        // Both sums use cash price times quantity, so both fields show the same amount until the
        // reply from verifyPromoCode replaces them with server values. Example: two items at 150
        // and one at 400 give 700, formatted with "RSD".
        int totalPrice = 0;
        int cashPrice = 0;
        for (Product product : products) {
            totalPrice += product.getCashPrice() * product.getQty();
            cashPrice += product.getCashPrice() * product.getQty();
        }
        toPayAmount.setText(AppHelper.formatPrice(totalPrice, "RSD"));
        grossAmount.setText(AppHelper.formatPrice(cashPrice, "RSD"));
        verifyPromoCode();
    }

    /**
     * Filter available shops in the list. Show only shops where amount available is more or equal to the quantity
     * needed in the cart.
     *
     * @param quantityNeeded Quantity needed to mark shop as available.
     * @return Shops with enough stock.
     */
    private ArrayList<AvailableShop> filterShopsByStock(int quantityNeeded) {
        // Keeps shops whose stock is at least the quantity, so stock equal to the quantity counts,
        // in their original order.
        ArrayList<AvailableShop> availableShops = new ArrayList<>();
        for (AvailableShop shop : shops) {
            if (shop.getStock() >= quantityNeeded) {
                availableShops.add(shop);
            }
        }

        // The count excludes the hint entry, which onCartLoaded adds after this call.
        availableAmount.setText(getString(R.string.available_shops) + " " + availableShops.size());
        return availableShops;
    }
}
