/*
 * Shows the details screen for one product and lets the user buy it, favourite it, rate it,
 * reserve it for click and collect, or browse its images. onCreate binds the views and wires the
 * fixed listeners, then asks ProductApi.getProduct for the product. Nearly all content is filled in
 * later by onProductLoaded, which stores the shared product field and attaches the remaining click
 * listeners. Those listeners all route through onClick, so its cases can rely on product being
 * set. The activity is also the callback target for votes, cart loads and click-and-collect
 * results, and a successful vote runs onProductLoaded again. The image gallery moves between the
 * page and a full-screen popup through showImagesInPopup and onBackPressed.
 */
package rs.netlink.android.products;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.snackbar.Snackbar;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.parceler.Parcels;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.TehnomanijaApplication;
import rs.netlink.android.api.CartApi;
import rs.netlink.android.api.FavoritesRequests;
import rs.netlink.android.api.ProductApi;
import rs.netlink.android.api.SearchApi;
import rs.netlink.android.components.HackyViewPager;
import rs.netlink.android.components.PromoListItem;
import rs.netlink.android.entities.CardType;
import rs.netlink.android.entities.PaymentMethod;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.ProductGadget;
import rs.netlink.android.entities.User;
import rs.netlink.android.home.PromoProductAdapter;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.CountdownController;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.adapters.items.BrandEntry;
import rs.netlink.android.old.adapters.items.MarketItem;
import rs.netlink.android.old.config.AnalyticsTracker;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.stores.StoresActivity;

/**
 * Implements its own callbacks, so replies from ProductApi, CartApi and cart.CartApi arrive
 * in methods further down this class. onSuccess and onError both clear clickAndCollectBusy, which
 * releases the take-over-in-store buttons after a click-and-collect request ends either way.
 */
public class ProductDetailsActivity extends AppCompatActivity
        implements View.OnClickListener,
        ProductApi.ProductListener,
        ProductApi.VoteListener,
        CartApi.CartLoadCallback,
        rs.netlink.android.cart.CartApi.QuantityListener {

    FrameLayout whereToBuyFrame;
    FrameLayout detailedDescriptionFrame;
    FrameLayout detailedSpecificationFrame;
    String productId;
    PhotoView productImage;
    ImageView arLightImage;
    TextView productCode;
    TextView productTitle;
    LinearLayout oldPriceContainer;
    LinearLayout savingContainer;
    LinearLayout supercardContainer;
    LinearLayout ratingLayout;
    private LinearLayout recommendedContainer;
    LinearLayout lastMinuteContainer;
    LinearLayout loanContainer;
    private RelativeLayout inlineTakeOverContainer;
    private RelativeLayout fixedTakeOverContainer;
    private LinearLayout productStateContainer;
    /**
     * Each of these four arrays has two slots, filled by the loop in onCreate: index 0 is the
     * button inside the inline row and index 1 is the same button inside the fixed row. Every
     * visibility change is applied to both slots so the two rows stay in step.
     */
    LinearLayout[] favoriteOnButtons = new LinearLayout[2];
    LinearLayout[] favoriteOffButtons = new LinearLayout[2];
    LinearLayout[] addToCartButtons = new LinearLayout[2];
    LinearLayout[] addToCartDisabledButtons = new LinearLayout[2];

    TextView discountText;
    TextView priceText;
    TextView oldPriceText;
    TextView savingText;
    TextView supercardPriceText;
    TextView ratingText;
    TextView votesText;
    TextView descriptionText;
    TextView timeText;
    private TextView inlineTakeOverText;
    private TextView productStateColor;
    private TextView productStateText;
    TextView loanRateText;
    TextView howToGetLoanText;
    TextView representativeExampleText;

    RatingBar ratingBar;

    private AlertDialog loanDialog;
    private TextView fixedTakeOverText;

    /**
     * Set before a click-and-collect add starts and cleared in onSuccess or onError. While it is
     * true, further taps on either take-over text are ignored, so a double tap sends only one
     * request.
     */
    private boolean clickAndCollectBusy = false;

    /**
     * Holds whatever the last FavoritesRequests call returned. Before a new add or remove request
     * starts, onClick calls cancel on it when its isCanceled() returns false, so only the newest favourites
     * request stays active.
     */
    private okhttp3.Call favoriteCall;

    /**
     * Shared by the inline and fixed take-over texts. A user with a token gets a
     * click-and-collect add for the current product, with results reported to this activity.
     * Anyone else is sent to the profile fragment of MainActivity instead.
     */
    View.OnClickListener takeOverInStoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = PreferencesManager.getInstance(ProductDetailsActivity.this).getUser();
            if (user != null && user.hasToken()) {
                if (!clickAndCollectBusy) {
                    clickAndCollectBusy = true;
                    rs.netlink.android.cart.CartApi.addToCart(product, ProductDetailsActivity.this, ProductDetailsActivity.this);
                }
            } else {
                Intent startMainActivityIntent = new Intent(ProductDetailsActivity.this, MainActivity.class);
                startMainActivityIntent.putExtra("show_fragment", "profile");
                startActivity(startMainActivityIntent);
            }
        }
    };

    /**
     * Stays null until a loaded product has a countdown start. onResume and onStop check for null
     * before they restart or cancel it.
     */
    CountdownController countdownTimer;

    private String categoryName;
    Product product;
    private LinearLayout gadgetContainer;
    private ImageView gadgetTruckView;
    private ImageView gadgetCalendarView;
    private ImageView gadgetTicketView;
    private ImageView gadgetTickView;
    private ImageView gadgetHeadphonesView;
    private PopupWindow gadgetPopup;

    /**
     * Pixel offsets for the gadget bubble. bubbleXOffset moves the arrow position left of the icon
     * centre, and bubbleYOffset is the gap added below the icon before the popup's top edge.
     */
    int bubbleXOffset = 30;
    int bubbleYOffset = 20;

    /**
     * Created in onProductLoaded with the root view's size at that moment. It is handed to the
     * gallery adapter and the double-tap handler, and onBackPressed reads it to restore the
     * gallery.
     */
    private PopupWindow imagesPopup;

    Context context;
    View yellowDivider;
    /**
     * Set to this activity in onCreate, so vote replies from the rating dialog arrive in
     * onVoteSuccess or onVoteError.
     */
    ProductApi.VoteListener ratingListener;
    HackyViewPager imagesPager;
    CirclePageIndicator imagesIndicator;

    // Listener registered for the options menu
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private ScrollView scrollView;

    private PhotoGalleryAdapter imagesAdapter;
    Toolbar toolbar;

    /**
     * Handles taps on all five gadget icons. It builds a new bubble popup on each tap and picks
     * the gadget text by the id of the view that was tapped.
     */
    View.OnClickListener gadgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes any bubble that is still open so at most one gadget popup is on screen at a
            // time.
            if (gadgetPopup != null) {
                gadgetPopup.dismiss();
            }
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from
                    (ProductDetailsActivity.this).inflate(R.layout.bubble_gadget_layout, null);
            final TextView bubbleTitle = bubbleLayout.findViewById(R.id.title);
            final TextView bubbleDescription = bubbleLayout.findViewById(R.id.description);

            gadgetPopup = BubblePopupHelper.create(bubbleLayout.getContext(),
                    bubbleLayout);
            gadgetPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);


            // Screen coordinates of the tapped icon. The popup is placed from these, not from
            // coordinates relative to a parent.
            final int[] location = new int[2];
            v.getLocationOnScreen(location);

            // The id-to-index order here (truck 0, calendar 1, ticket 2, tick 3, headphones 4)
            // must match loadGadgetImages, so each bubble describes the same gadget whose image
            // was drawn in that slot.
            switch (v.getId()) {
                case R.id.gadgetTruck:
                    showGadgetInfo(bubbleTitle, bubbleDescription, product
                            .getProductGadgetArrayList().get(0));
                    break;
                case R.id.gadgetCalendar:
                    showGadgetInfo(bubbleTitle, bubbleDescription, product
                            .getProductGadgetArrayList().get(1));
                    break;
                case R.id.gadgetTicket:
                    showGadgetInfo(bubbleTitle, bubbleDescription, product
                            .getProductGadgetArrayList().get(2));
                    break;
                case R.id.gadgetTick:
                    showGadgetInfo(bubbleTitle, bubbleDescription, product
                            .getProductGadgetArrayList().get(3));
                    break;
                case R.id.gadgetHeadphones:
                    showGadgetInfo(bubbleTitle, bubbleDescription, product
                            .getProductGadgetArrayList().get(4));
                    break;
            }

            ImageView closePopup = bubbleLayout.findViewById(R.id.closePopup);
            closePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gadgetPopup.dismiss();
                }
            });
            // Enlarges the tapped icon by 13% while its bubble is open. The dismiss listener set
            // below returns it to normal scale, whether the bubble closes through the close
            // button, through a later tap on another gadget, or in any other way.
            v.setScaleX(1.13f);
            v.setScaleY(1.13f);
            // Points the bubble arrow at the centre of the clicked gadget
            bubbleLayout.setArrowPosition(v.getX() + (
                    v.getWidth() / 2 - bubbleXOffset));
            // Places the popup's top-left corner at the icon's left edge, just under the icon. For
            // an icon at screen position (120, 500) with height 60, the popup appears at (120,
            // 580) with the default 20 px offset.
            gadgetPopup.showAtLocation(gadgetContainer, Gravity.NO_GRAVITY,
                    location[0],
                    location[1] + v.getHeight() + bubbleYOffset
            );
            gadgetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                }
            });
        }
    };

    private void showGadgetInfo(TextView bubbleTitle, TextView bubbleDescription, ProductGadget
            productGadget) {
        bubbleTitle.setText(productGadget.getTitle());
        bubbleDescription.setText(productGadget.getText());
    }

    /**
     * Only called when the product has exactly five gadgets. Each index is drawn into a fixed
     * ImageView in the same order the click listener uses. The image path comes from each gadget's
     * getImg value appended to a fixed theme URL.
     */
    private void loadGadgetImages(Product product) {
        com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou.justLoadImage(this,
                Uri.parse("https://www.store.example/themes/smarty_new_design/" +
                        product.getProductGadgetArrayList().get(0).getImg()),
                gadgetTruckView
        );
        com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou.justLoadImage(this,
                Uri.parse("https://www.store.example/themes/smarty_new_design/" +
                        product.getProductGadgetArrayList().get(1).getImg()),
                gadgetCalendarView
        );
        com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou.justLoadImage(this,
                Uri.parse("https://www.store.example/themes/smarty_new_design/" +
                        product.getProductGadgetArrayList().get(2).getImg()),
                gadgetTicketView
        );
        com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou.justLoadImage(this,
                Uri.parse("https://www.store.example/themes/smarty_new_design/" +
                        product.getProductGadgetArrayList().get(3).getImg()),
                gadgetTickView
        );
        com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou.justLoadImage(this,
                Uri.parse("https://www.store.example/themes/smarty_new_design/" +
                        product.getProductGadgetArrayList().get(4).getImg()),
                gadgetHeadphonesView
        );
    }

    /**
     * Builds a custom untitled dialog with a star bar and two buttons. The rating sent is the bar
     * value cast to int, so 3.5 stars is sent as 3. The dialog closes right after the request
     * starts, without waiting for the reply. The reply arrives through ratingListener, and a
     * successful vote redraws the whole screen through onProductLoaded.
     */
    private void showRatingDialog() {
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_product_details_rating);
        final RatingBar ratingBar = d.findViewById(R.id.product_rating_bar);
        TextView voteButton = d.findViewById(R.id.button_vote);
        TextView cancelButton = d.findViewById(R.id.button_cancel);
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductApi.vote(product, (int) ratingBar.getRating(), context, ratingListener);
                d.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Builds the loan information dialog from a custom layout and makes the tail of the read-more
     * text a tappable link that opens the web credit page in a browser.
     */
    private void showLoanDialog() {
        AlertDialog.Builder builderSingle =
                new AlertDialog.Builder(ProductDetailsActivity.this);
        final View loanView = getLayoutInflater().inflate(R.layout.show_loan_dialog, null);
        builderSingle.setView(loanView);
        TextView readMore = loanView.findViewById(R.id.webCreditLinkTxt);
        String linkStr = getString(R.string.read_more_about_web_credit);
        SpannableString readMoreSpannableString = new SpannableString(linkStr);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/pages/web-kredit")));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.com_facebook_blue));
                ds.setUnderlineText(false);
            }
        };
        // The link covers the last 12 characters of the text
        int indexOfLink = linkStr.length() - 12;
        readMoreSpannableString.setSpan(clickableSpan, indexOfLink, linkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        readMore.setText(readMoreSpannableString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps. The transparent
        // highlight hides the coloured flash the text view would otherwise draw on the link while
        // it is being pressed.
        readMore.setMovementMethod(LinkMovementMethod.getInstance());
        readMore.setHighlightColor(Color.TRANSPARENT);
        ImageView closeDialog = loanView.findViewById(R.id.closeDialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the loanDialog field rather than a local variable. The field is assigned
                // just below, before show, so it is already set when the close button can be
                // tapped.
                loanDialog.dismiss();
            }
        });
        loanDialog = builderSingle.create();
        loanDialog.setCancelable(true);
        loanDialog.show();
    }

    /**
     * Shown when an action needs a logged-in user with a token. The snackbar action sends the
     * user to the profile screen through openLoginScreen.
     */
    private void showLoginSnackbar() {
        Snackbar s = Snackbar.make(
                findViewById(android.R.id.content),
                R.string.product_details_login_required,
                Snackbar.LENGTH_LONG
        );
        ProductDetailsActivity activity = this;
        s.setAction(getString(R.string.product_details_login_required_login_link), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginScreen(activity);
            }
        });
        s.setActionTextColor(getResources().getColor(R.color.snackbarLink));
        s.show();
    }

    /**
     * Runs after an add to cart has been undone from the snackbar. Without a network it only shows
     * a toast. With one, it requests the cart with an empty first argument, and the replies go to
     * onCartLoaded and onCartError, which have empty bodies in this class.
     */
    private void reloadProducts() {
        if (AppHelper.isNetworkAvailable(this)) {
            CartApi.getCart("", this, this);
        } else {
            Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // If the gallery is open full screen, the gallery view is taken back out of the popup and
        // reinserted as the first child of its original parent at the slider height.
        // showImagesInPopup detached it from the page, so without this step the page would come
        // back without its image area.
        if (imagesPopup != null && imagesPopup.isShowing()) {
            ViewGroup gallery = (ViewGroup) imagesPopup.getContentView();
            imagesPopup.dismiss();
            if (gallery != null) {
                ViewGroup parent = findViewById(R.id.view_pager_images_container_parent);
                parent.addView(gallery, 0, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(
                                R.dimen.pager_advertise_slider_height)));
                return;
            }
            // Without a gallery to restore, when this screen is the only activity in its task, MainActivity is
            // started and this one finishes. Back therefore leads to the main screen instead of
            // closing the app.
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click. A null user, or one without a token, counts as not logged in
        // for rating and favourites.
        User user = PreferencesManager.getInstance(this).getUser();
        switch (v.getId()) {
            case R.id.frame_where_to_buy:
                // Searches by productId and opens the store list with the results passed in the
                // "stores" extra. A failed search is only logged and shown as a generic error
                // toast.
                SearchApi.searchProducts(productId, context, new SearchApi.SearchListener() {
                    @Override
                    public void onSearchResults(ArrayList<MarketItem> results) {
                        Intent intent = new Intent(context, StoresActivity.class);
                        intent.putExtra("stores", new com.google.gson.GsonBuilder().create().toJson(results));
                        startActivity(intent);
                    }

                    @Override
                    public void onSearchError(String message) {
                        Logger.logMessage("error getting stores " + message);
                        Toast.makeText(context, "Greška", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.layout_product_rating:
                if (user == null || !user.hasToken()) {
                    showLoginSnackbar();
                } else {
                    showRatingDialog();
                }
                break;
            case R.id.frame_detailed_description:
                Intent intent = new Intent(this, ProductDetailedDescriptionActivity.class);
                intent.putExtra("product_item", Parcels.wrap(product));
                startActivity(intent);
                break;
            case R.id.frame_detailed_specification:
                // Repeats the check that decides whether this frame is visible, so an empty
                // specification list never opens the detail screen.
                if (product.getSpecifications() != null && product.getSpecifications().size() > 0) {
                    intent = new Intent(this, ProductDetailedSpecificationActivity.class);
                    intent.putExtra("product_item", Parcels.wrap(product));
                    startActivity(intent);
                }
                break;
            case R.id.layout_add_to_cart_button_disabled:
                Toast.makeText(context, R.string.product_no_stock, Toast.LENGTH_SHORT).show();
                break;
            case R.id.layout_add_to_cart_button:
                // On success, shows a snackbar with a delete action that removes the same product
                // again and then calls reloadProducts. The count passed to onStatus is not used
                // here.
                CartApi.addToCart(product, this, new CartApi.AddToCartCallback() {
                    @Override
                    public void onStatus(int count) {
                        Snackbar s = Snackbar.make(
                                findViewById(android.R.id.content),
                                R.string.product_added_to_cart,
                                Snackbar.LENGTH_LONG
                        );
                        s.setAction(getString(R.string.delete), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CartApi.deleteFromCart(product, context, new CartApi.DeleteCallback() {
                                    @Override
                                    public void onStatus(int status) {
                                        reloadProducts();
                                    }

                                    @Override
                                    public void onError(String message) {
                                        Toast.makeText(context, "Greška", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                        s.setActionTextColor(getResources().getColor(R.color.snackbarLink));
                        s.show();
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(context, "Greška", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.layout_favorite_button_on:
                if (user != null && user.hasToken()) {
                    // Cancels the previous favourites request if one is still held and its isCanceled()
                    // returns false, then logs its state. Without this, an older reply could
                    // arrive after a newer one and reset the buttons to the wrong state.
                    if (favoriteCall != null && !favoriteCall.isCanceled()) {
                        favoriteCall.cancel();
                        Logger.logMessage("CALL after cancel, isExecuted: " + favoriteCall.isExecuted() +
                                " is canceled: " + favoriteCall.isCanceled());
                    }
                    favoriteCall = FavoritesRequests.removeFromFavorites(product, context, new FavoritesRequests.RemoveFavoriteCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.logTimestamp();
                            // Toggles the favourite buttons in both the inline and the fixed row,
                            // and updates the locally stored favourites so other screens can read
                            // the new state.
                            favoriteOnButtons[0].setVisibility(View.GONE);
                            favoriteOffButtons[0].setVisibility(View.VISIBLE);
                            favoriteOnButtons[1].setVisibility(View.GONE);
                            favoriteOffButtons[1].setVisibility(View.VISIBLE);
                            PreferencesManager.getInstance(context).removeFromWishlist(product.getId());
                        }

                        @Override
                        public void onError(String message) {
                            Logger.logError(message);
                            // The flag selects the error text. false gives the
                            // remove-from-favourites message, and the add case below passes true.
                            showFavoriteErrorSnackbar(context, false);
                        }
                    });
                } else {
                    showFavoritesLoginSnackbar(this);
                }
                break;
            case R.id.layout_favorite_button_off:
                if (user != null && user.hasToken()) {
                    if (favoriteCall != null && !favoriteCall.isCanceled()) {
                        favoriteCall.cancel();
                        Logger.logMessage("CALL after cancel, isExecuted: " + favoriteCall.isExecuted() +
                                " is canceled: " + favoriteCall.isCanceled());
                    }
                    favoriteCall = FavoritesRequests.addToFavorites(product, context, new FavoritesRequests.AddFavoriteCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.logTimestamp();
                            favoriteOnButtons[0].setVisibility(View.VISIBLE);
                            favoriteOffButtons[0].setVisibility(View.GONE);
                            favoriteOnButtons[1].setVisibility(View.VISIBLE);
                            favoriteOffButtons[1].setVisibility(View.GONE);
                            PreferencesManager.getInstance(context).addToWishlist(product.getId());
                        }

                        @Override
                        public void onError(String message) {
                            Logger.logError(message);
                            showFavoriteErrorSnackbar(context, true);
                        }
                    });
                } else {
                    showFavoritesLoginSnackbar(this);
                }
                break;
            case R.id.ivARLight:
                // Opens the AR screen only when the product has AR images. This matches the check
                // in onProductLoaded that hides the icon otherwise.
                if (product.getImagesAR() != null && !product.getImagesAR().isEmpty()) {
                    intent = new Intent(this, ProductARLightActivity.class);
                    intent.putExtra("product_item", Parcels.wrap(product));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        context = this;
        ratingListener = this;

        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
        // categoryName stays null when the extra is missing and is passed to the analytics product
        // view as it is.
        if (intent.hasExtra("categoryName")) {
            categoryName = intent.getStringExtra("categoryName");
        }
        // Runs only when the screen was opened from a notification. It sends one tracking event
        // with the notification text, then removes the extra from the intent so the same intent
        // does not trigger this block again.
        if (intent.hasExtra("notification_alert")) {
            com.google.android.gms.analytics.Tracker tracker = ((TehnomanijaApplication) getApplication()).getTracker();
            com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
            eventBuilder.setCategory("Notifikacija");
            eventBuilder.setAction("Otvori");
            eventBuilder.setLabel(intent.getStringExtra("notification_alert"));
            tracker.send(eventBuilder.build());
            getIntent().removeExtra("notification_alert");
            PreferencesManager prefs = PreferencesManager.getInstance(this);
            // Lowers the stored notification count by one and saves it. A count of 3 becomes 2 and
            // is passed on to ShortcutBadger.applyCount. A count of 1 becomes 0 and takes the first branch
            // instead.
            int notificationCount = prefs.getNotificationCount() - 1;
            prefs.setNotificationCount(notificationCount);
            if (notificationCount < 1) {
                me.leolin.shortcutbadger.ShortcutBadger.removeCount(this);
            } else {
                me.leolin.shortcutbadger.ShortcutBadger.applyCount(this, notificationCount);
            }
        }

        toolbar = findViewById(R.id.toolbar_activity_product_details);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productImage = findViewById(R.id.product_image_view);

        productCode = findViewById(R.id.product_code);
        productTitle = findViewById(R.id.product_title);
        oldPriceContainer = findViewById(R.id.productOldPriceContainer);
        savingContainer = findViewById(R.id.productSavingContainer);
        discountText = findViewById(R.id.product_discount);
        priceText = findViewById(R.id.product_price);
        oldPriceText = findViewById(R.id.product_old_price);
        savingText = findViewById(R.id.product_saving);
        supercardContainer = findViewById(R.id.product_supercard);
        supercardPriceText = findViewById(R.id.product_supercard_price);
        ratingText = findViewById(R.id.produt_rating_text);
        votesText = findViewById(R.id.produt_votes_text);
        ratingBar = findViewById(R.id.product_rating_bar);
        gadgetContainer = findViewById(R.id.gadgetContainer);
        gadgetTruckView = findViewById(R.id.gadgetTruck);
        gadgetTruckView.setOnClickListener(gadgetClickListener);
        gadgetCalendarView = findViewById(R.id.gadgetCalendar);
        gadgetCalendarView.setOnClickListener(gadgetClickListener);
        gadgetTicketView = findViewById(R.id.gadgetTicket);
        gadgetTicketView.setOnClickListener(gadgetClickListener);
        gadgetTickView = findViewById(R.id.gadgetTick);
        gadgetTickView.setOnClickListener(gadgetClickListener);
        gadgetHeadphonesView = findViewById(R.id.gadgetHeadphones);
        gadgetHeadphonesView.setOnClickListener(gadgetClickListener);

        descriptionText = findViewById(R.id.product_description_text);
        recommendedContainer = findViewById(R.id.recommended_products_container);
        whereToBuyFrame = findViewById(R.id.frame_where_to_buy);
        detailedDescriptionFrame = findViewById(R.id.frame_detailed_description);
        detailedSpecificationFrame = findViewById(R.id.frame_detailed_specification);
        ratingLayout = findViewById(R.id.layout_product_rating);
        lastMinuteContainer = findViewById(R.id.lastMinuteContainer);
        timeText = findViewById(R.id.timeText);

        imagesPager = findViewById(R.id.view_pager_images);
        imagesIndicator = findViewById(R.id.indicator_pager_images);

        scrollView = findViewById(R.id.scroll);
        arLightImage = findViewById(R.id.ivARLight);

        loanRateText = findViewById(R.id.loanRateAmount);
        howToGetLoanText = findViewById(R.id.howToGetALoan);
        howToGetLoanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoanDialog();
            }
        });
        representativeExampleText = findViewById(R.id.representativeExample);
        representativeExampleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.web_credit_representative_example_url))
                ));
            }
        });
        loanContainer = findViewById(R.id.loanContainer);
        yellowDivider = findViewById(R.id.yellowDivider);
        inlineTakeOverText = findViewById(R.id.takeOverInStoreInlineTxt);
        inlineTakeOverText.setOnClickListener(takeOverInStoreClickListener);
        fixedTakeOverText = findViewById(R.id.takeOverInStoreFixedTxt);
        fixedTakeOverText.setOnClickListener(takeOverInStoreClickListener);
        productStateContainer = findViewById(R.id.productStateContainer);
        productStateColor = findViewById(R.id.productStateColorIndicator);
        productStateText = findViewById(R.id.productStateTxtIndicator);

        final LinearLayout inlineButtons = findViewById(R.id.inline_product_details_buttons);
        inlineTakeOverContainer = findViewById(R.id.takeOverInStoreInlineContainer);
        final LinearLayout fixedButtons = findViewById(R.id.fixed_product_details_buttons);
        fixedTakeOverContainer = findViewById(R.id.takeOverInStoreFixedContainer);
        ViewGroup[] allButtons = new ViewGroup[]{inlineButtons, fixedButtons};
        // The inline and fixed rows contain buttons with the same ids, so each lookup is done
        // inside its own row. The array order gives index 0 to inline and index 1 to fixed.
        for (int i = 0; i < allButtons.length; i++) {
            addToCartButtons[i] = (LinearLayout) allButtons[i].findViewById(R.id.layout_add_to_cart_button);
            addToCartDisabledButtons[i] = (LinearLayout) allButtons[i].findViewById(R.id.layout_add_to_cart_button_disabled);
            favoriteOffButtons[i] = (LinearLayout) allButtons[i].findViewById(R.id.layout_favorite_button_off);
            favoriteOnButtons[i] = (LinearLayout) allButtons[i].findViewById(R.id.layout_favorite_button_on);
        }
        // This runs before the first layout pass, when a view's height is normally still 0. The
        // scroll listener then replaces that 0 with a real height.
        final int currentFixedHeight = scrollView.getHeight();
        final int[] scrollHeight = {currentFixedHeight};
        // Shows the fixed buttons while the inline buttons are below the visible area
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // Keeps the smallest non-zero ScrollView height seen so far. A stored 0 takes the
                // current height. A current height smaller than the stored one replaces it, and a
                // larger one is ignored. For example, heights of 1800 and then 1600 leave 1600,
                // and a later 1800 still leaves 1600.
                scrollHeight[0] = (scrollHeight[0] != 0 && scrollHeight[0] <= scrollView.getHeight()) ? scrollHeight[0] : scrollView.getHeight();
                // Compares the bottom of the visible area with the inline buttons' top, minus the
                // take-over row height and a 40 px margin. With a height of 1600, scrollY 200,
                // inline top 2100 and a take-over height of 100, the check is 1800 < 1960, so the
                // fixed buttons are shown.
                if (scrollHeight[0] + scrollView.getScrollY()
                        < inlineButtons.getTop() - inlineTakeOverContainer.getHeight() - 40) {
                    fixedButtons.setVisibility(View.VISIBLE);
                    // The fixed take-over row also requires a loaded product with
                    // click-and-collect stock. A scroll that happens before onProductLoaded
                    // therefore never shows it.
                    if (product != null && product.getStockForClickAndCollect() > 0) {
                        fixedTakeOverContainer.setVisibility(View.VISIBLE);
                    } else {
                        fixedTakeOverContainer.setVisibility(View.GONE);
                    }
                } else {
                    fixedButtons.setVisibility(View.GONE);
                    fixedTakeOverContainer.setVisibility(View.GONE);
                }
            }
        });
        // Starts the product request. The result arrives in onProductLoaded, and a failure arrives
        // in onProductError.
        ProductApi.getProduct(productId, this, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_new, menu);

        menu.findItem(R.id.action_main_menu_show_cart).setVisible(true);
        menu.findItem(R.id.action_main_menu_share).setVisible(true);

        // Keeps the listener AppHelper returns for this menu so that onPause can unregister it.
        // The cart badge starts from the cart count already stored in preferences.
        prefsListener = AppHelper.createMenuListener(this, menu);
        AppHelper.updateCartBadgeView(this, menu, null, PreferencesManager.getInstance(this).getBasketCount());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_main_menu_show_cart:
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("show_fragment", "cart");
                startActivity(i);
                return true;
            case R.id.action_main_menu_share:
                if (product == null)
                    return true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Share needs the loaded product for its link and name. The subject line is a
                // fixed prefix followed by the product name.
                String shareBody = product.getShareUrl();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Pogleadaj " + product.getName().toString());
                startActivity(Intent.createChooser(sharingIntent, "Share"));
                return true;
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it also restores the gallery and
                // handles the task-root case.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the menu preference listener stored in onCreateOptionsMenu.
        PreferencesManager.getInstance(this).getPreferences().unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (countdownTimer != null) {
            // Restarts the countdown each time the screen returns to the foreground. onStop
            // cancels the timer so it does not keep running while the screen is hidden.
            countdownTimer.setPaused(false);
            countdownTimer.getTimer().start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (countdownTimer != null) {
            countdownTimer.getTimer().cancel();
        }
    }

    /**
     * Parses the price text shown on screen into a number. It strips "RSD", the ",00" decimals and
     * the dots between thousands, so "12.345,00 RSD" becomes 12345. The loan row is shown only for
     * prices from 8000 to 400000 inclusive. When shown, the supercard row also gets a 40 px top
     * margin.
     */
    private void updateLoanVisibility(String price) {
        double finalPrice = Double.parseDouble(price.trim().replace("RSD", "").replace(",00", "").replace(".", ""));
        if (finalPrice >= 8000 && finalPrice <= 400000) {
            yellowDivider.setVisibility(View.VISIBLE);
            loanContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) supercardContainer.getLayoutParams();
            layoutParams.topMargin = 40;
            supercardContainer.setLayoutParams(layoutParams);
        } else {
            loanContainer.setVisibility(View.GONE);
            yellowDivider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a generic error and clears clickAndCollectBusy, so the take-over buttons work again
     * after a failed request.
     */
    @Override
    public void onError(String message) {
        Toast.makeText(context, "Greška", Toast.LENGTH_SHORT).show();
        clickAndCollectBusy = false;
    }

    @Override
    public void onProductError(String message) {
        Toast.makeText(context, getString(R.string.product_details_rating_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Static and only needs a Context, so code outside this activity can show the same favourites
     * login prompt. The snackbar attaches to the root view that AppHelper finds for that context.
     */
    public static void showFavoritesLoginSnackbar(Context context) {
        Snackbar s = Snackbar.make(
                AppHelper.getRootView(context),
                R.string.product_details_login_required_for_favorites,
                Snackbar.LENGTH_LONG
        );
        s.setAction(context.getString(R.string.product_details_login_required_login_link), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginScreen(context);
            }
        });
        s.setActionTextColor(context.getResources().getColor(R.color.snackbarLink));
        s.show();
    }

    /**
     * Moves the gallery container out of the page and into the popup at full size. A view can have
     * only one parent, so it is removed from its parent before setContentView. The indicator is
     * bound to the pager again only when it is visible. The method returns true when it opened the
     * popup and false when the popup was already showing, and double tap passes that result back
     * as handled or not.
     */
    public static boolean showImagesInPopup(View view, PopupWindow imagesPopup) {
        if (!imagesPopup.isShowing()) {
            ViewGroup parent = view.findViewById(R.id.view_pager_images_container);
            ViewGroup vg = (ViewGroup) parent.getParent();
            vg.removeView(parent);
            parent.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            CirclePageIndicator circlePageIndicator = parent.findViewById(R.id.indicator_pager_images);
            if (circlePageIndicator.getVisibility() == View.VISIBLE) {
                circlePageIndicator.setViewPager((ViewPager) parent.findViewById(R.id.view_pager_images));
            }
            imagesPopup.setContentView(parent);
            imagesPopup.showAtLocation(view, Gravity.CENTER, view.getLeft(), view.getTop());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onVoteError(String message) {

    }

    @Override
    public void onVoteSuccess(Product product) {
        onProductLoaded(product);
    }

    @Override
    public void onCartLoaded(ArrayList<Product> products, boolean haveSupervold, CardType supervoldPlus, String serverTimeZone, String itemsCount, String itemsTotal, String shippingType, ArrayList<PaymentMethod> paymentMethods) {
    }

    @Override
    public void onCartError(int errorStringId, String error) {
    }

    /**
     * Opens the click-and-collect cart fragment of MainActivity after a successful reservation,
     * then clears the busy flag. The returned total quantity is not used.
     */
    @Override
    public void onSuccess(int totalQuantity) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("show_fragment", "click_and_collect_fragment_cart");
        startActivity(intent);
        clickAndCollectBusy = false;
    }

    /**
     * Static so the snackbar helpers can use it with any Context. It opens the profile fragment of
     * MainActivity.
     */
    public static void openLoginScreen(Context context) {
        Intent startMainActivityIntent = new Intent(context, MainActivity.class);
        startMainActivityIntent.putExtra("show_fragment", "profile");
        context.startActivity(startMainActivityIntent);
    }

    @Override
    public void onProductLoaded(final Product p) {
        product = p;

        productCode.setText(p.getCode());
        productTitle.setText(p.getName());

        // A discount exists only when the cash price is below the old price. For cash 8000 and old
        // 10000, the ratio is 8000*100/10000 = 80, so the label reads "-20%" and the saving is
        // 2000. The loan row and loan rate are computed only in this branch, from the formatted
        // price text.
        if (p.getCashPrice() < p.getOldPrice()) {
            int percentage = 100 - Math.round(p.getCashPrice() * 100 / p.getOldPrice());
            discountText.setText("-" + percentage + "%");
            oldPriceContainer.setVisibility(View.VISIBLE);
            savingContainer.setVisibility(View.VISIBLE);
            oldPriceText.setText(AppHelper.formatPrice(p.getOldPrice(), "RSD"));
            savingText.setText(AppHelper.formatPrice(p.getOldPrice() - p.getCashPrice(), "RSD"));
            priceText.setText(AppHelper.formatPrice(p.getCashPrice(), "RSD"));
            updateLoanVisibility(priceText.getText().toString());
            loanRateText.setText(AppHelper.getLoanRate(priceText.getText().toString()));
        } else {
            oldPriceContainer.setVisibility(View.GONE);
            savingContainer.setVisibility(View.GONE);
            discountText.setVisibility(View.GONE);
            oldPriceText.setVisibility(View.GONE);
            // Without a discount, the old price, saving and percentage are hidden and the single
            // price is left-aligned.
            priceText.setGravity(Gravity.LEFT);
            priceText.setText(AppHelper.formatPrice(p.getCashPrice(), "RSD"));
        }

        // The supercard price is shown only for a SUPERCARD loyalty type with a positive loyalty
        // price.
        if (CardType.SUPERCARD.equals(p.getLoyaltyCardType()) && p.getLoyaltyPrice() > 0) {
            supercardContainer.setVisibility(View.VISIBLE);
            supercardPriceText.setText(AppHelper.formatPrice(p.getLoyaltyPrice(), "RSD"));
        } else {
            supercardContainer.setVisibility(View.GONE);
        }
        // String.format uses the default locale, so an average of 4.333 shows as "4.33" or "4,33"
        // depending on the device settings.
        ratingText.setText(String.format("%.2f", p.getRatingAverage()));
        votesText.setText("Glasova " + p.getRatingVoteCount());
        ratingBar.setRating(p.getRatingAverage());

        // A new CountdownController is created each time the product has a countdown start. It is
        // set up with the end time and draws into timeText.
        if (p.getCountdownStart() != null) {
            lastMinuteContainer.setVisibility(View.VISIBLE);
            countdownTimer = new CountdownController();
            countdownTimer.startCountdown(p.getCountdownEnd(), timeText);
        } else {
            lastMinuteContainer.setVisibility(View.GONE);
        }

        descriptionText.setText(p.getShortDescription());

        // These listeners are attached only here, after product is set. This is why the onClick
        // cases can read product without a null check.
        whereToBuyFrame.setOnClickListener(this);

        ratingLayout.setOnClickListener(this);
        arLightImage.setOnClickListener(this);
        if (product.getImagesAR() != null && !product.getImagesAR().isEmpty()) {
            arLightImage.setVisibility(View.VISIBLE);
        } else {
            arLightImage.setVisibility(View.GONE);
        }

        for (int i = 0; i < favoriteOnButtons.length; i++) {
            favoriteOnButtons[i].setOnClickListener(this);
            favoriteOffButtons[i].setOnClickListener(this);

            addToCartButtons[i].setOnClickListener(this);
            addToCartDisabledButtons[i].setOnClickListener(this);

            // The stock flag chooses between the active add-to-cart button and its disabled twin.
            // The disabled one only shows an out-of-stock toast.
            addToCartButtons[i].setVisibility(product
                    .getStock() ? View.VISIBLE : View.GONE);
            addToCartDisabledButtons[i].setVisibility(product.getStock() ? View.GONE
                    : View.VISIBLE);

            // Only switches to the favourite-on state. With a wishlist value of 0, the buttons
            // keep whatever visibility they already had.
            if (product.getWishlist() != 0) {
                favoriteOnButtons[i].setVisibility(View.VISIBLE);
                favoriteOffButtons[i].setVisibility(View.GONE);
            }
        }


        if (p.getDescription() != null && !p.getDescription().isEmpty()) {
            detailedDescriptionFrame.setVisibility(View.VISIBLE);
            detailedDescriptionFrame.setOnClickListener(this);
        } else {
            detailedDescriptionFrame.setVisibility(View.GONE);
        }

        // show specification if data exists
        if (product.getSpecifications() != null && product.getSpecifications().size() > 0) {
            detailedSpecificationFrame.setVisibility(View.VISIBLE);
            detailedSpecificationFrame.setOnClickListener(this);
        } else {
            detailedSpecificationFrame.setVisibility(View.GONE);
        }

        final View rootView = AppHelper.getRootView(context).findViewById(R.id.product_root);
        // Sized from the root view's current width and height. If the root view has not been laid
        // out yet, both are 0.
        imagesPopup = new PopupWindow(rootView.getWidth(), rootView.getHeight());

        if (productImage == null) {
            productImage = findViewById(R.id.product_image_view);
            Logger.logError("PHOTOVIEW WAS NULL AND WAS REINITIALIZED");
        }

        // More than one image uses the paging gallery, whose adapter gets the popup and the
        // product. A single image URL uses the zoomable PhotoView, where a double tap opens the
        // full-screen popup. With neither, the image views keep their layout defaults.
        if (p.getImages() != null && p.getImages().size() > 1) {
            imagesPager.setVisibility(View.VISIBLE);
            imagesIndicator.setVisibility(View.VISIBLE);
            if (productImage != null) {
                productImage.setVisibility(View.GONE);
            } else {
                Logger.logError("PHOTOVIEW IS NULL");
            }
            imagesAdapter = new PhotoGalleryAdapter(this, product.getImages(), imagesPopup, product);
            imagesPager.setAdapter(imagesAdapter);
            imagesIndicator.setViewPager(imagesPager);
        } else {
            if (p.getImageUrl() != null
                    && !p.getImageUrl().isEmpty()) {
                imagesPager.setVisibility(View.GONE);
                imagesIndicator.setVisibility(View.GONE);
                if (productImage != null) {
                    productImage.setVisibility(View.VISIBLE);
                    productImage.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            return showImagesInPopup(rootView, imagesPopup);
                        }

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) {
                            return false;
                        }
                    });
                    try {
                        // The image path is built from the product's image directory, the medium
                        // size folder from resources, and the image file name. The extra request
                        // option is built from the current time in milliseconds, so it differs on
                        // every load. Any exception while starting the load is logged and leaves
                        // the image empty.
                        Glide.with(this)
                                .load("https://static.store.example/UserFiles/products/" +
                                        product.getImageDir() + "/"
                                        + getString(R.string.image_type_medium)
                                        + "/" + p.getImageUrl())
                                .apply(new com.bumptech.glide.request.RequestOptions()
                                        .signature(
                                                new com.bumptech.glide.signature.ObjectKey(String.valueOf(System
                                                        .currentTimeMillis()))))
                                .into(productImage);
                    } catch (Exception ex) {
                        Logger.logError("exception while setting product image on product details " + ex);
                    }
                } else {
                    Logger.logError("PHOTOVIEW IS NULL");

                }
            }
        }

        ArrayList<BrandEntry> brands = AppPreferences.getInstance(context).getBrands();

        for (int i = 0; i < brands.size(); i++) {
            if (product.getBrand().equals(brands.get(i).getBrand())) {
                brands.get(i).getImage();
                break;
            }
        }

        // Adds one titled row per recommendation group, each holding a horizontal list of that
        // group's products.
        if (p.getRecommendedProducts() != null
                && p.getRecommendedProducts().size() > 0) {
            recommendedContainer.setVisibility(View.VISIBLE);
            recommendedContainer.removeAllViews();
            for (rs.netlink.android.entities.Product.RecommendedProducts recommendedProducts : p
                    .getRecommendedProducts()) {
                PromoListItem item = new PromoListItem(this, recommendedProducts.getTitle(), null);
                RecyclerView recyclerView = new RecyclerView(this);
                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                recyclerView.setAdapter(new PromoProductAdapter(this,
                        recommendedProducts.getProducts()));
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                item.getContainer().addView(recyclerView);
                recommendedContainer.addView(item);
            }
        } else {
            recommendedContainer.setVisibility(View.GONE);
        }
        // Reports the product view to analytics, including categoryName, which may be null.
        AnalyticsTracker
                .sendProductView(this, p.getName(), categoryName, p.createProductItem());


        android.os.Bundle fbPL = new android.os.Bundle();
        fbPL.putString("fb_content", p.getName());
        fbPL.putString("fb_content_id", p.getId());
        com.facebook.appevents.AppEventsLogger.newLogger(this).logEvent("fb_mobile_content_view",
                p.getCashPrice(), fbPL);

        // The zoom hint appears on every load until the user taps OK, which turns the stored
        // preference off.
        if (PreferencesManager.getInstance(this).shouldShowPhotoZoomInfo()) {
            Snackbar s = Snackbar.make(
                    scrollView,
                    R.string.product_details_zoom_info,
                    Snackbar.LENGTH_LONG);
            s.setAction(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesManager.getInstance(context).setPhotoZoomInfoShown(false);
                }
            });
            s.setActionTextColor(getResources()
                    .getColor(R.color.snackbarLink));
            s.show();
        }

        // Gadget images load only when there are exactly five gadgets, matching the five fixed
        // icon slots and the indexes used by the click listener.
        if (product.getProductGadgetArrayList() != null && product.getProductGadgetArrayList()
                .size() == 5) {
            loadGadgetImages(product);
        }

        // Click and collect availability
        if (p.getStockForClickAndCollect() > 0) {
            inlineTakeOverContainer.setVisibility(View.VISIBLE);
            fixedTakeOverContainer.setVisibility(View.VISIBLE);
        } else {
            inlineTakeOverContainer.setVisibility(View.GONE);
            fixedTakeOverContainer.setVisibility(View.GONE);
        }

        // Any limited-stock text is shown first, in orange. Otherwise, stock at the supplier is
        // checked before stock in shops selling online. If none of these apply, the state row
        // keeps its layout default.
        if (!TextUtils.isEmpty(p.getOnStockLimited())) {
            productStateContainer.setVisibility(View.VISIBLE);
            productStateColor.setBackgroundResource(R.drawable.rectangle_shape_few_more_pieces);
            productStateText.setText(p.getOnStockLimited());
            productStateText.setTextColor(ContextCompat.getColor(context, R.color.orange_in_order));
        } else {
            if (p.getOnStockOnWebshop().getOnStockSuppliers() > 0) {
                productStateContainer.setVisibility(View.VISIBLE);
                productStateColor.setBackgroundResource(R.drawable.rectangle_shape_at_the_supplier);
                productStateText.setText(R.string.at_the_supplier);
                productStateText.setTextColor(ContextCompat.getColor(context, R.color.blue_in_order));
            } else if (p.getOnStockOnWebshop().getOnStockInShopSellingOnWebshop() > 0) {
                productStateContainer.setVisibility(View.VISIBLE);
                productStateColor.setBackgroundResource(R.drawable.rectangle_shape_in_stock);
                productStateText.setText(R.string.in_stock);
                productStateText.setTextColor(ContextCompat.getColor(context, R.color.green_in_order));
            }
        }
    }

    /**
     * isAdd true gives the add error text and false gives the remove error text.
     */
    public static void showFavoriteErrorSnackbar(Context context, boolean isAdd) {
        Snackbar.make(
                AppHelper.getRootView(context),
                isAdd ?
                        R.string.product_details_error_for_add_to_favorites
                        :
                        R.string.product_details_error_for_remove_fron_favorites,
                Snackbar.LENGTH_LONG
        ).show();
    }
}
