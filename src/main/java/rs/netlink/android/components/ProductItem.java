/*
 * Binds a Product to an inflated card. bindProduct fills the title, rating, quantity, price with
 * an optional discount, the supercard price, a countdown indicator, the image and the favorite
 * state, then refreshes the cart buttons if any are shown. Taps on the image, title, count buttons
 * and cart layouts are routed by onClick to listeners set through chained setters. The favorites
 * checkbox reports through a shared checked-change listener instead. The stock label, orientation,
 * count and favorite state can be changed separately after binding. All of these methods use the
 * views bound in initViews, so they need the constructor to have run outside edit mode.
 */
package rs.netlink.android.components;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.HashSet;

import rs.netlink.android.R;
import rs.netlink.android.entities.CardType;
import rs.netlink.android.entities.OnStockOnWebshop;
import rs.netlink.android.entities.Product;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.CountdownController;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;

/**
 * View displaying a single Product entity.
 */
public class ProductItem extends LinearLayout implements View.OnClickListener {

    /**
     * Chooses between a fading icon (false) and a running countdown text (true) when a product has
     * a countdown. It is read only inside bindProduct, so it must be set before binding.
     */
    private boolean showTimerText = false;

    public interface ProductClickListener {
        void onProductClick();
    }

    /**
     * Fired by the increase and decrease buttons. The view does not change its count text itself,
     * so callers update it through setProductCount.
     */
    public interface ProductCountListener {
        void onIncrease();

        void onDecrease();
    }

    /**
     * Only the enabled to-cart layout calls this. The disabled layout shows a toast instead.
     */
    public interface CartListener {
        void onAddToCart();
    }

    /**
     * Also notified by the setChecked calls in refreshFavoriteState when the state actually
     * changes, but not by setFavoriteChecked.
     */
    public interface ProductCheckedListener {
        void onCheckedChanged(boolean isChecked);
    }

    Context context;

    /**
     * Views bound from the inflated layout.
     */
    LinearLayout mainLayout;
    RelativeLayout imageAndTimerWrapper;
    ImageView timerIcon;
    TextView timerText;
    ImageView productImage;
    LinearLayout detailsLayout;
    LinearLayout priceContainer;
    TextView discountText;
    TextView priceText;
    TextView titleText;
    LinearLayout supercardLayout;
    TextView supercardPriceText;
    RatingBar ratingBar;
    TextView ratingText;
    LinearLayout addToCartContainer;
    LinearLayout toCartLayout;
    LinearLayout toCartDisabledLayout;
    CheckBox favoritesCheckBox;
    LinearLayout productCountLayout;
    ImageView decreaseButton;
    ImageView increaseButton;
    TextView productCountText;
    LinearLayout stateContainer;
    TextView stateColorIndicator;
    TextView stateTextIndicator;

    Product product;

    ProductClickListener productClickListener;
    ProductCountListener countListener; // decrease/increase
    CartListener cartListener;

    ProductCheckedListener checkedListener;

    /**
     * Kept in a field so setFavoriteChecked can detach and reattach this same instance.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * The countdown for the bound product. It is cancelled at the start of every countdown step of
     * bindProduct.
     */
    CountdownController countDownTimer;

    /**
     * The looping fade on the timer icon. It is cancelled on every bind so an old loop does not
     * keep running.
     */
    ObjectAnimator timerAnimator;

    private void initViews(final AttributeSet attrs) {

        View.inflate(context, R.layout.component_product_item, this);

        if (isInEditMode()) {
            return;
        }

        float deviceDensity = getResources().getDisplayMetrics().density;
        // On low-density screens, such as a density of 1.0, the text captions of both cart buttons
        // are hidden.
        if (deviceDensity < 1.1) {
            findViewById(R.id.text_view_button_text).setVisibility(GONE);
            findViewById(R.id.text_view_button_text_disabled).setVisibility(GONE);
        }

        mainLayout = findViewById(R.id.layout_product_item_main);
        imageAndTimerWrapper = findViewById(R.id.productImageAndTimerWrapper);
        timerIcon = findViewById(R.id.timerIcon);
        timerText = findViewById(R.id.timerText);
        productImage = findViewById(R.id.product_image);
        detailsLayout = findViewById(R.id.layout_product_item_details);
        priceContainer = findViewById(R.id.product_price_container);
        discountText = findViewById(R.id.product_discount);
        priceText = findViewById(R.id.product_price);
        titleText = findViewById(R.id.product_title);
        supercardLayout = findViewById(R.id.product_supercard);
        supercardPriceText = findViewById(R.id.product_supercard_price);
        ratingBar = findViewById(R.id.product_rating_bar);
        ratingText = findViewById(R.id.product_rating_text);
        addToCartContainer = findViewById(R.id.layout_add_to_cart_container);
        toCartLayout = findViewById(R.id.layout_product_item_to_cart);
        toCartDisabledLayout = findViewById(R.id.layout_product_item_to_cart_disabled);
        favoritesCheckBox = findViewById(R.id.checkbox_favorites);
        productCountLayout = findViewById(R.id.layout_product_item_product_count);
        decreaseButton = findViewById(R.id.product_item_decrease);
        increaseButton = findViewById(R.id.product_item_increase);
        productCountText = findViewById(R.id.text_product_count);
        stateContainer = findViewById(R.id.productStateContainer);

        stateColorIndicator = findViewById(R.id.productStateColorIndicator);
        stateTextIndicator = findViewById(R.id.productStateTxtIndicator);
        // All these clicks go to onClick. The checkbox has no case there, so its changes are
        // reported only through the checked-change listener.
        productImage.setOnClickListener(this);
        titleText.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        toCartLayout.setOnClickListener(this);
        toCartDisabledLayout.setOnClickListener(this);
        favoritesCheckBox.setOnClickListener(this);

        if (attrs != null) {
            String orientation = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation");
            // LinearLayout.VERTICAL is 1 in compiled XML. A value that is not a number falls back
            // to HORIZONTAL and leaves the layout unchanged.
            if (orientation != null && parseIntOrDefault(orientation, HORIZONTAL) == VERTICAL) {
                setVerticalOrientation();
            }
        }

        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.logMessage("checkbox is checked " + isChecked);
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(isChecked);
                }
            }
        };

        favoritesCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    public ProductItem(Context context, AttributeSet attrs) {
        // Inflates the card with nothing bound and no listeners, so bindProduct or applyProduct
        // must be called later.
        this(context, attrs, null, null, null, null);
    }

    public void setPrioritizeSupercard(boolean b) {
    }

    public ProductItem(Context context, AttributeSet attrs, Product product, ProductClickListener productClickListener) {
        this(context, attrs, product, productClickListener, null, null);
    }

    public ProductItem(Context context, AttributeSet attrs, Product product, ProductClickListener clickListener,
                       ProductCountListener countListener, CartListener cartListener) {
        super(context, attrs);
        this.context = context;
        // Views must be bound before applyProduct writes to them. Listeners are only read at click
        // time, so setting them after binding is enough.
        initViews(attrs);

        if (product != null) {
            applyProduct(product);
        }

        if (clickListener != null) {
            setProductClickListener(clickListener);
        }

        if (countListener != null) {
            setCountListener(countListener);
        }

        if (cartListener != null) {
            setCartListener(cartListener);
        }
    }

    public ProductItem bindProduct(Product product, boolean prioritizeSupercard) {

        this.product = product;

        // Any exception inside, such as a ClassCastException when the context is not an Activity,
        // is logged, and the view keeps whatever was already set.
        try {
            Activity activity = (Activity) context;
            // Binding is skipped for a finishing activity, but the stock refresh below still runs.
            if (this.product != null && context != null && !activity.isFinishing()) {
                // set title
                titleText.setText(this.product.getName());

                // set rating
                ratingBar.setRating(this.product.getRatingAverage());
                ratingText.setText(String.valueOf(this.product.getRatingAverage()));
                productCountText.setText(String.valueOf(this.product.getQty()));
                if (product.getCashPrice() < product.getOldPrice()) {
                    // Shows the percentage off the old price. For example, a cash price of 800
                    // against an old price of 1000 gives 100 − 80 = 20, shown as "-20%".
                    int percentage = 100 - Math.round(product.getCashPrice() * 100 / product.getOldPrice());
                    discountText.setText("-" + percentage + "%");
                    discountText.setVisibility(View.VISIBLE);
                    priceText.setText(AppHelper.formatDoubleWithSuffix(product.getCashPrice(), "RSD"));
                } else {
                    discountText.setVisibility(GONE);
                    priceText.setText(AppHelper.formatDoubleWithSuffix(product.getCashPrice(), "RSD"));
                }
                // Shown on every bind, so a previous prioritized bind that hid it does not
                // persist.
                priceContainer.setVisibility(View.VISIBLE);

                /**
                 *  supercard layout
                 **/
                if (CardType.SUPERCARD.equals(product.getLoyaltyCardType()) && product.getLoyaltyPrice() > 0) {
                    supercardLayout.setVisibility(View.VISIBLE);
                    supercardPriceText.setText(AppHelper.formatDoubleWithSuffix(product.getLoyaltyPrice(), "RSD"));
                    // when the supercard price is prioritized, hide the regular price
                    if (prioritizeSupercard) {
                        priceContainer.setVisibility(View.GONE);
                    }
                } else {
                    supercardLayout.setVisibility(View.INVISIBLE);
                }

                /**
                 * Day countdown
                 */
                if (timerAnimator != null) {
                    // Listeners are removed before cancel because cancel fires onAnimationEnd,
                    // which would otherwise start the animator again.
                    timerAnimator.removeAllListeners();
                    timerAnimator.cancel();
                }
                if (countDownTimer != null) {
                    // Stops the previous countdown so it no longer writes into timerText after a
                    // rebind.
                    countDownTimer.getTimer().cancel();
                }
                // Both indicators start hidden, so a product without countdownStart shows neither.
                timerIcon.setVisibility(View.GONE);
                timerText.setVisibility(GONE);
                if (product.getCountdownStart() != null) {
                    timerIcon.setVisibility(View.VISIBLE);
                    if (!showTimerText) {
                        // Fades the icon to 20% alpha over one second and restarts on every end,
                        // so it keeps running until the view is bound again.
                        final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(timerIcon, "alpha", 0.2f);
                        fadeAnimator.setDuration(1000);
                        fadeAnimator.start();
                        timerAnimator = fadeAnimator;
                        fadeAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                fadeAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    } else {
                        timerText.setVisibility(VISIBLE);
                        countDownTimer = new CountdownController();
                        // The presence check uses countdownStart, but the countdown runs toward
                        // countdownEnd.
                        countDownTimer.startCountdown(product.getCountdownEnd(), timerText);
                    }
                }

                // Fixes the image height at 100dp, converted to pixels and rounded.
                ViewGroup.LayoutParams layoutParams = productImage.getLayoutParams();
                float imageSize = 100.0F;
                layoutParams.height = Math.round(AppHelper.dpToPx(imageSize, context));
                productImage.setLayoutParams(layoutParams);
                // The path combines the product's image directory, the medium size segment from
                // string resources and the file name.
                String imageUrl = "https://static.store.example/UserFiles/products/" + product.getImageDir() + "/" +
                        context.getString(R.string.image_type_medium) + "/" + product.getImageUrl();
                // A signature based on the current time gives every load a new Glide cache key, so
                // an image cached by an earlier bind is not reused.
                Glide.with(this)
                        .load(imageUrl)
                        .apply(new RequestOptions().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                        .into(productImage);

                // Takes effect only when the checkbox is visible, for example after showFavorites.
                refreshFavoriteState();
            }
            // refresh stock state when a cart button is shown
            if (toCartLayout.getVisibility() != GONE || toCartDisabledLayout.getVisibility() != GONE) {
                refreshStockState();
            }
        } catch (Exception ex) {
            Logger.logMessage("exception while setProduct " + ex);
        }
        return this;
    }

    public ProductItem refreshStockState() {
        // A null product counts as out of stock, which shows the disabled cart layout.
        setStockState(product != null ? product.getStock() : false);
        return this;
    }

    public ProductItem showFavorites() {
        addToCartContainer.setVisibility(View.VISIBLE);
        favoritesCheckBox.setVisibility(View.VISIBLE);
        // Runs after the checkbox becomes visible, since refreshFavoriteState skips a hidden
        // checkbox.
        refreshFavoriteState();
        return this;
    }

    public ProductItem showProductCount() {
        productCountLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public Product getProduct() {
        return product;
    }

    public ImageView getProductImageView() {
        return productImage;
    }

    public CountdownController getCountDownTimer() {
        return countDownTimer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_image:
            case R.id.product_title:
                Logger.logMessage("Product item clicked");
                if (productClickListener != null) {
                    productClickListener.onProductClick();
                }
                break;
            case R.id.product_item_decrease:
                Logger.logMessage("Product item count decrease clicked");
                if (countListener != null) {
                    countListener.onDecrease();
                }
                break;
            case R.id.product_item_increase:
                Logger.logMessage("Product item count increase clicked");
                if (countListener != null) {
                    countListener.onIncrease();
                }
                break;
            case R.id.layout_product_item_to_cart:
                Logger.logMessage("Product item add to cart clicked");
                if (cartListener != null) {
                    cartListener.onAddToCart();
                }
                break;
            case R.id.layout_product_item_to_cart_disabled:
                // Out-of-stock taps get a short message and never reach cartListener.
                Toast.makeText(context, R.string.product_no_stock, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void setShowTimerText(boolean showTimerText) {
        this.showTimerText = showTimerText;
    }

    public ProductItem setStockState(boolean inStock) {
        // Always shows the container, with exactly one of the enabled and disabled cart layouts
        // visible.
        addToCartContainer.setVisibility(View.VISIBLE);
        toCartLayout.setVisibility(inStock ? View.VISIBLE : GONE);
        toCartDisabledLayout.setVisibility(inStock ? GONE : View.VISIBLE);
        return this;
    }

    public ProductItem setProductCount(int productCount) {
        // change product count text
        productCountText.setText(String.valueOf(productCount));
        // A count of 1 hides the decrease button. A count below 1, such as 0, first shows "0" and
        // then recurses with 1, so it ends at "1" with the button hidden.
        if (productCount == 1) {
            decreaseButton.setVisibility(View.GONE);
        } else if (productCount < 1) {
            setProductCount(1);
        } else {
            // show decrease button when count is above 1
            decreaseButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ProductItem applyProduct(Product product) {
        // Same as bindProduct with the supercard price not prioritized.
        bindProduct(product, false);
        return this;
    }

    public void updateStockLabel(Product product, boolean isClickAndCollect) {

        // A limited-stock label takes precedence; otherwise supplier and shop stock are checked in
        // a mode-specific order. If no branch matches, the container is hidden.
        OnStockOnWebshop onStockOnWebshop = product.getOnStockOnWebshop();
        // Starts hidden so a label from an earlier call does not persist when no branch matches.
        // getOnStockOnWebshop must be non-null unless the limited label is set.
        stateContainer.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(product.getOnStockLimited())) {
            stateContainer.setVisibility(View.VISIBLE);
            stateColorIndicator.setBackgroundResource(R.drawable.rectangle_shape_few_more_pieces);
            stateTextIndicator.setText(product.getOnStockLimited());
            stateTextIndicator.setTextColor(ContextCompat.getColor(context, R.color.orange_in_order));
            return;
        }

        if (!isClickAndCollect) {
            // The supplier label (blue) takes precedence over in-shop webshop stock (green).
            if (product.getOnStockOnWebshop().getOnStockSuppliers() > 0) {
                stateContainer.setVisibility(View.VISIBLE);
                stateColorIndicator.setBackgroundResource(R.drawable.rectangle_shape_at_the_supplier);
                stateTextIndicator.setText(R.string.at_the_supplier);
                stateTextIndicator.setTextColor(ContextCompat.getColor(context, R.color.blue_in_order));
                return;
            }
            if (product.getOnStockOnWebshop().getOnStockInShopSellingOnWebshop() > 0) {
                stateContainer.setVisibility(View.VISIBLE);
                stateColorIndicator.setBackgroundResource(R.drawable.rectangle_shape_in_stock);
                stateTextIndicator.setText(R.string.in_stock);
                stateTextIndicator.setTextColor(ContextCompat.getColor(context, R.color.green_in_order));
            }
        } else {
            // In click-and-collect mode, click-and-collect stock is checked first and supplier
            // stock second, and both give the same green in-stock label.
            if (onStockOnWebshop.getOnStockForClickAndCollect() > 0) {
                stateContainer.setVisibility(View.VISIBLE);
                stateColorIndicator.setBackgroundResource(R.drawable.rectangle_shape_in_stock);
                stateTextIndicator.setText(R.string.in_stock);
                stateTextIndicator.setTextColor(ContextCompat.getColor(context, R.color.green_in_order));
                return;
            }

            if (onStockOnWebshop.getOnStockSuppliers() > 0) {
                stateContainer.setVisibility(View.VISIBLE);
                stateColorIndicator.setBackgroundResource(R.drawable.rectangle_shape_in_stock);
                stateTextIndicator.setText(R.string.in_stock);
                stateTextIndicator.setTextColor(ContextCompat.getColor(context, R.color.green_in_order));
            }
        }
    }

    public ProductItem setVerticalOrientation() {
        // Stacks the image above the details. The image wrapper and the details go full width with
        // weight 0, the timer icon is pinned to the wrapper's bottom-left, and the details get a
        // 10.6dp top margin. The casts require the layout's parent types.
        mainLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams imageAndTimerWrapperParams = (LinearLayout.LayoutParams) imageAndTimerWrapper.getLayoutParams();
        imageAndTimerWrapperParams.width = LayoutParams.MATCH_PARENT;
        imageAndTimerWrapperParams.weight = 0.0f;
        imageAndTimerWrapper.setLayoutParams(imageAndTimerWrapperParams);

        RelativeLayout.LayoutParams timerIconParams = (RelativeLayout.LayoutParams) timerIcon.getLayoutParams();
        timerIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        timerIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        timerIcon.setLayoutParams(timerIconParams);

        LinearLayout.LayoutParams detailsParams = (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();
        detailsParams.width = LayoutParams.MATCH_PARENT;
        detailsParams.weight = 0.0f;
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.6f, getResources().getDisplayMetrics());
        detailsParams.topMargin = topMargin;
        detailsLayout.setLayoutParams(detailsParams);
        return this;
    }

    public ProductItem setProductClickListener(ProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
        return this;
    }

    public ProductItem setCountListener(ProductCountListener countListener) {
        this.countListener = countListener;
        return this;
    }

    public ProductItem setCartListener(CartListener cartListener) {
        this.cartListener = cartListener;
        return this;
    }

    public ProductItem setCheckedListener(ProductCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
        return this;
    }

    public ProductItem refreshFavoriteState() {
        if (product != null && favoritesCheckBox.getVisibility() == View.VISIBLE) {
            // The checkbox is checked only when the wishlist ids stored in preferences contain
            // this product's id. A null set counts as not in the wishlist.
            HashSet<String> wishlistIds = PreferencesManager.getInstance(context).getWishlistProductIds();
            if (wishlistIds != null && wishlistIds.contains(product.getId())) {
                favoritesCheckBox.setChecked(true);
            } else {
                favoritesCheckBox.setChecked(false);
            }
        }
        return this;
    }

    public ProductItem setFavoriteChecked(boolean checked) {
        // The listener is detached around setChecked so this change is not reported to
        // checkedListener.
        favoritesCheckBox.setOnCheckedChangeListener(null);
        favoritesCheckBox.setChecked(checked);
        favoritesCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        return this;
    }

    public ProductItem setTitleEllipsizeEnd(int maxLines) {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        return this;
    }

    private int parseIntOrDefault(String value, int defaultValue) {

        try {
            // Returns the default for any value parseInt rejects, including null, which also
            // throws NumberFormatException.
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
