/*
 * Hosts the shopping cart screen: it loads the cart and its totals from the server, lets the user
 * apply or clear a promo code, and removes products by swiping left, with undo. Each cart request
 * is made through verifyPromoCode, and its result arrives in onCartLoaded or onCartError.
 * onCartLoaded refreshes the totals, the promo controls, the payment methods and the product list
 * it shares with CartAdapter. After a quantity change or a deletion, recalculateTotals first
 * computes the totals locally and then reloads the cart, so the server's figures replace the local
 * ones. The host must be MainActivity.
 */
package rs.netlink.android.cart2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import org.parceler.Parcels;

import java.util.ArrayList;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.SwipeCallback;
import rs.netlink.android.api.CartApi;
import rs.netlink.android.categories.CategoriesFragment;
import rs.netlink.android.entities.CardType;
import rs.netlink.android.entities.PaymentMethod;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.holders.SwipeProductViewHolder;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.misc.ToastUtils;
import rs.netlink.android.orders.OrderFormActivity;

public class CartFragment extends Fragment implements CartApi.CartLoadCallback, SwipeCallback.SwipeActionListener {
    /**
     * Null until the first onCartLoaded. After that it is the same list object the adapter holds,
     * so the adapter's removals and insertions also change it.
     */
    private ArrayList<Product> products = null;
    /**
     * Set only by onCartLoaded; before the first load it is null.
     */
    private CardType cardType;
    private CartAdapter cartAdapter;

    private MainActivity mainActivity;

    private ConstraintLayout constraintLayout;
    private LinearLayout placeholderLayout;
    private RelativeLayout cartLayout, loanContainer;
    private TextView grossAmount, shippingAmount, discountAmount, toPayAmount, loanRateAmount;
    private EditText promoCodeInput;
    private Button verifyPromoButton, clearPromoButton;
    private ProgressBar progressBar;
    private ArrayList<PaymentMethod> paymentMethods;

    /**
     * Reads the stored basket count instead of the list. A count of zero switches to the
     * placeholder, but a nonzero count never shows the cart layout again.
     */
    private void updateEmptyState() {
        if (PreferencesManager.getInstance(getActivity()).getBasketCount() == 0) {
            cartLayout.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.VISIBLE);
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Null and empty lists are both treated as having no products and show the placeholder.
     */
    private void updateCartVisibility() {
        if (products == null) {
            cartLayout.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.VISIBLE);
        } else if (products.isEmpty()) {
            cartLayout.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.VISIBLE);
        } else {
            cartLayout.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current promo text, trimmed and possibly empty, as a cart request, with this
     * fragment as the callback. The progress overlay is created on first use and then reused.
     */
    private void verifyPromoCode() {
        if(AppHelper.isNetworkAvailable(getContext())) {
            CartApi.getCart(promoCodeInput.getText().toString().trim(), getContext(), this);
            if (progressBar == null)
                progressBar = AppHelper.addProgressOverlay(getActivity());
            progressBar.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getContext(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
        }
    }

    private void recalculateTotals() {
        // Called from asynchronous callbacks, so it returns early when the fragment is no longer
        // attached.
        if (!isAdded()) return;
        int toPay = 0, grossPrice = 0;

        // Sums cash price times quantity per item, so 1000 × 2 and 500 × 1 give 2500 for both
        // totals; discount and shipping are not applied here.
        for (Product product : products) {
            toPay += product.getCashPrice() * product.getQty();
            grossPrice += product.getCashPrice() * product.getQty();
        }

        toPayAmount.setText(AppHelper.formatPrice(toPay, "RSD"));
        grossAmount.setText(AppHelper.formatPrice(grossPrice, "RSD"));
        // The loan check and the loan rate read back the formatted text, so they depend on the
        // format AppHelper.formatPrice produces.
        updateLoanVisibility(toPayAmount.getText().toString());
        loanRateAmount.setText(AppHelper.getLoanRate(toPayAmount.getText().toString()));

        // Reloads the cart with the current promo code; its response overwrites these local totals
        // in onCartLoaded.
        verifyPromoCode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the cart screen as shown in preferences and updates MainActivity's indicator for
        // it.
        PreferencesManager.getInstance(getActivity()).setFlag("cart_fragment", true);
        MainActivity.showIndicator("CART_FRAGMENT");
        updateEmptyState();
    }

    private void updateLoanVisibility(String priceString) {
        // Turns formatted money text into a plain number. For example, "12.345,00 RSD" becomes
        // "12.345 RSD", then "12.345 ", then "12345 ", and Double.parseDouble ignores the
        // surrounding space.
        String cleanedPrice = priceString.trim()
                .replace(",00", "")
                .replace(",", ".")
                .replace("RSD", "")
                .replace(".", "");
        double toPay = Double.parseDouble(cleanedPrice);
        // The loan box is shown only for totals from 8000 to 400000 inclusive.
        if (toPay >= 8000 && toPay <= 400000) {
            loanContainer.setVisibility(View.VISIBLE);
        } else {
            loanContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        constraintLayout = view.findViewById(R.id.constraint_layout);
        placeholderLayout = view.findViewById(R.id.placeholderLayout);
        cartLayout = view.findViewById(R.id.cart_layout);
        grossAmount = view.findViewById(R.id.grossAmount);
        shippingAmount = view.findViewById(R.id.shippingAmount);
        discountAmount = view.findViewById(R.id.discountAmount);
        toPayAmount = view.findViewById(R.id.toPayAmount);
        loanRateAmount = view.findViewById(R.id.loanRateAmount);
        loanContainer = view.findViewById(R.id.loanContainer);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter already exists from onCreate(), which runs before the view is created, so it can be
        // attached here.
        recyclerView.setAdapter(cartAdapter);

        // Only left swipes are enabled and no drag directions; each swipe is reported to
        // onItemSwiped.
        SwipeCallback swipeHandler = new SwipeCallback(0, ItemTouchHelper.LEFT, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        Button shopButton = view.findViewById(R.id.button_shop);
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the main container's fragment with the categories screen, tagged
                // "CATEGORIES_FRAGMENT".
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_activity_main, new CategoriesFragment(), "CATEGORIES_FRAGMENT");
                fragmentTransaction.commit();
            }
        });

        Button orderButton = view.findViewById(R.id.button_order);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = PreferencesManager.getInstance(getContext()).getUser();
                // The order form opens only for a saved user with a token. Everyone else is
                // sent to the profile screen instead.
                if (user != null && user.hasToken()) {
                    Intent intent = new Intent(getContext(), OrderFormActivity.class);

                    // The products and payment methods come from the last onCartLoaded; they are
                    // wrapped with Parceler so they can travel in the intent.
                    intent.putExtra("products", Parcels.wrap(products));
                    intent.putExtra("payment_methods", Parcels.wrap(paymentMethods));
                    intent.putExtra("promoCodeOrder", promoCodeInput.getText().toString());
                    // The to-pay text is sent under the key "code", and the gross text under
                    // "totalPriceString".
                    intent.putExtra("code", toPayAmount.getText().toString());
                    intent.putExtra("totalPriceString", grossAmount.getText().toString());
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("show_fragment", "profile");
                    getContext().startActivity(intent);
                }
            }
        });

        promoCodeInput = view.findViewById(R.id.input_field_promo_code);

        verifyPromoButton = view.findViewById(R.id.button_verify_promo_code);
        verifyPromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPromoCode();
            }
        });

        clearPromoButton = view.findViewById(R.id.button_clear_promo_code);
        clearPromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field and reloading asks for the cart without a promo code.
                promoCodeInput.setText("");
                verifyPromoCode();
            }
        });

        // The loading state shown here is hidden again in onCartLoaded or onCartError.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showLoading();
        }

        updateCartVisibility();

        // Each time the view is created, the cart is loaded from the server.
        verifyPromoCode();

        return view;
    }

    @Override
    public void onCartError(int statusCode, String message) {
        progressBar.setVisibility(View.GONE);
        // Views are touched only while the fragment is attached.
        if (!isAdded()) return;
        updateCartVisibility();

        ((MainActivity) getActivity()).hideLoading();
        if(message != null && !message.isEmpty()) {
            // For status 7 the promo form is reset to its editable state and the discount shows
            // zero.
            if(statusCode == 7) {
                promoCodeInput.setEnabled(true);
                promoCodeInput.setText("");
                verifyPromoButton.setVisibility(View.VISIBLE);
                clearPromoButton.setVisibility(View.GONE);

                discountAmount.setText("0,00 RSD");
            }
            ToastUtils.showToast(message, getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // At creation cardType has not been loaded yet, so the adapter starts without the
        // supercard flag; onCartLoaded corrects it. Both listeners only recompute totals after a
        // confirmed quantity change.
        cartAdapter = new CartAdapter(getContext(), products, CardType.SUPERCARD.equals(cardType), new CartApi.AddToCartCallback() {
            @Override
            public void onStatus(int status) {
                recalculateTotals();
            }

            @Override
            public void onError(String error) {

            }
        }, new CartApi.DecrementCallback() {
            @Override
            public void onStatus(int status) {
                recalculateTotals();
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; the cast fails otherwise. onCartLoaded uses this
        // reference to hide the loading state.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCartLoaded(ArrayList<Product> loadedProducts, boolean discountApplied, CardType loadedCardType, String gross, String discount, String shipping, String toPay, ArrayList<PaymentMethod> methods) {
        progressBar.setVisibility(View.GONE);
        grossAmount.setText(gross);
        updateLoanVisibility(toPay);
        loanRateAmount.setText(AppHelper.getLoanRate(toPay));
        discountAmount.setText(discount);
        shippingAmount.setText(shipping);
        toPayAmount.setText(toPay);

        // Kept so that a later recreation of the adapter in onCreate starts with the loaded card
        // type.
        cardType = loadedCardType;

        // When a discount is applied, the code field is locked and only the clear button is
        // offered.
        if (discountApplied) {
            promoCodeInput.setEnabled(false);
            verifyPromoButton.setVisibility(View.GONE);
            clearPromoButton.setVisibility(View.VISIBLE);

            Snackbar.make(constraintLayout, CardType.SUPERCARD.equals(loadedCardType) ? R.string.cart_promo_code_correct_supercard : R.string.cart_promo_code_correct, Snackbar.LENGTH_LONG).show();
        } else {
            // The "incorrect" message appears only if the user had typed a code. The text is
            // checked before it is cleared below, so this order matters.
            if(promoCodeInput.getText().length() > 0)
                Snackbar.make(constraintLayout, R.string.cart_promo_code_incorrect, Snackbar.LENGTH_LONG).show();

            promoCodeInput.setEnabled(true);
            promoCodeInput.setText("");
            verifyPromoButton.setVisibility(View.VISIBLE);
            clearPromoButton.setVisibility(View.GONE);
        }

        paymentMethods = methods;

        products = loadedProducts;

        // Visibility is updated from the new list before the adapter is handed the new flag and
        // products.
        updateCartVisibility();

        cartAdapter.setSupercard(CardType.SUPERCARD.equals(loadedCardType));
        // From here on the adapter and this fragment hold the same list object.
        cartAdapter.setProducts(products);

        mainActivity.hideLoading();
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int index) {
        Logger.logMessage("ViewHolder: " + viewHolder.toString() + ", direction: " + direction + ", position: " + index);
        if (viewHolder instanceof SwipeProductViewHolder) {
            // The name, product and index are read before removal, because removal shifts the
            // positions of all later rows.
            String name = products.get(viewHolder.getAdapterPosition()).getName();

            Product swipedProduct = products.get(viewHolder.getAdapterPosition());
            int swipedIndex = viewHolder.getAdapterPosition();

            // The row is removed from the screen at once, before the server request is even sent.
            cartAdapter.removeProduct(viewHolder.getAdapterPosition());

            if(AppHelper.isNetworkAvailable(getContext())) {
                // Only a successful delete recalculates totals; errors are ignored, and the row
                // stays removed.
                CartApi.deleteFromCart(swipedProduct, getContext(), new CartApi.DeleteCallback() {
                    @Override
                    public void onStatus(int status) {
                        recalculateTotals();
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
                // Shows the placeholder at once if the swipe removed the last product.
                updateCartVisibility();

                final Snackbar snackbar = Snackbar.make(constraintLayout, name + " obrisan iz korpe!", Snackbar.LENGTH_LONG);

                snackbar.setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(AppHelper.isNetworkAvailable(getContext())) {
                            // Undo puts the product back at its old index and restores its
                            // previous quantity on the server with setCartQuantity.
                            cartAdapter.insertProduct(swipedProduct, swipedIndex);

                            CartApi.setCartQuantity(swipedProduct, swipedProduct.getQty(), getContext(), new CartApi.AddQuantityCallback() {
                                @Override
                                public void onStatus(int status) {
                                    updateCartVisibility();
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
                // Without a connection nothing is sent, and the row is put back where it was.
                cartAdapter.insertProduct(swipedProduct, swipedIndex);
            }
        }
    }
}
