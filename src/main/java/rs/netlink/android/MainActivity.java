/*
 * Hosts the app's main screen: a toolbar with search and option icons, a side drawer of navigation
 * rows, and one container where the drawer rows, launch extras and menu actions swap fragments in.
 * onCreate wires the views, the location-permission prompt and the every-fifth-launch feedback
 * prompt. Each onResume rebuilds the drawer and its indicators and then applies one-shot intent
 * extras, so onNewIntent must store the new intent first. Fragments can change toolbar items
 * through chainable setters; requests made before the menu is inflated are queued in
 * pendingMenuItems and applied in onCreateOptionsMenu. Static indicator views let showIndicator
 * mark the active drawer row without an activity reference.
 */
package rs.netlink.android;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;
import rs.netlink.android.about.AboutFragment;
import rs.netlink.android.allPromotions.ProductsAllPromotions;
import rs.netlink.android.api.FavoritesRequests;
import rs.netlink.android.api.FeedbackRequests;
import rs.netlink.android.cart2.CartFragment;
import rs.netlink.android.categories.CategoriesFragment;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.favorites.FavoritesFragment;
import rs.netlink.android.home.HomeFragment;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.notifications.NotificationsFragment;
import rs.netlink.android.old.payment_card.CreditCardsFragment;
import rs.netlink.android.orders.OrdersFragment;
import rs.netlink.android.profile.ProfileFragment;

/**
 * Also acts as the click listener for every drawer row, so all navigation clicks are handled in
 * the single onClick switch keyed by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled by the global layout listener in setupDrawer and read by the drawer slide animation;
     * both stay 0 until the first layout pass, so a slide before that moves nothing vertically.
     */
    int containerHeight = 0;
    int appBarHeight = 0;
    /**
     * Set in onCreate and cleared at the end of the first onResume, so the cached home fragment is
     * placed only once per activity creation and not every time the user returns.
     */
    boolean showHomeOnResume = false;
    /**
     * Static so that showIndicator can be called without an instance; they point at the views of
     * whichever activity last ran bindIndicators.
     */
    static ImageView
            indicatorHome, indicatorCategories, indicatorOrders, indicatorFavorites,
            indicatorCart, indicatorAbout, indicatorNotifications, indicatorProfile, indicatorCreditCards;
    /**
     * Every indicator view from bindIndicators, used by hideAllIndicators to clear the previous
     * selection before one is shown.
     */
    static ArrayList<ImageView> indicators = new ArrayList<>();
    private static DrawerLayout drawerLayout;
    /**
     * Ids of toolbar items that were asked to be shown while optionsMenu was still null; only show
     * requests are stored, never hide requests.
     */
    private ArrayList<Integer> pendingMenuItems = new ArrayList<>();
    private Toolbar toolbar;
    private EditText searchEdit;
    private NavigationView navigationView;
    private ViewGroup fragmentContainerOuter;
    private AppBarLayout appBarLayout;
    private Menu optionsMenu;
    /**
     * Activity-wide busy overlay, added over the content on the first showLoading and reused.
     */
    private ProgressBar loadingOverlay;
    private TextView
            cartCountText, notificationsCountText;
    Context context;
    private HomeFragment homeFragment;
    /**
     * The toolbar's original navigation icon, captured on the first drawer slide so it can be
     * restored after the back arrow replaces it.
     */
    private Drawable navigationIcon;

    /**
     * The tags match those used when fragments are placed in the container, so a fragment can pass
     * its own tag; an unknown tag such as "CART_FRAGMENT_CLICK_AND_COLLECT" falls to default and
     * leaves the current indicator as it is. Needs bindIndicators to have assigned the static
     * views first.
     */
    public static void showIndicator(String tag) {
        switch (tag) {
            case "HOME_FRAGMENT":
                hideAllIndicators();
                indicatorHome.setVisibility(View.VISIBLE);
                break;
            case "CATEGORIES_FRAGMENT":
                hideAllIndicators();
                indicatorCategories.setVisibility(View.VISIBLE);
                break;
            case "CART_FRAGMENT":
                hideAllIndicators();
                indicatorCart.setVisibility(View.VISIBLE);
                break;
            case "ORDERS_FRAGMENT":
                hideAllIndicators();
                indicatorOrders.setVisibility(View.VISIBLE);
                break;
            case "FAVORITES_FRAGMENT":
                hideAllIndicators();
                indicatorFavorites.setVisibility(View.VISIBLE);
                break;
            case "ABOUT_FRAGMENT":
                hideAllIndicators();
                indicatorAbout.setVisibility(View.VISIBLE);
                break;
            case "NOTIFICATIONS_FRAGMENT":
                hideAllIndicators();
                indicatorNotifications.setVisibility(View.VISIBLE);
                break;
            case "PROFILE":
                hideAllIndicators();
                indicatorProfile.setVisibility(View.VISIBLE);
                break;
            case "CREDIT_CARDS":
                hideAllIndicators();
                indicatorCreditCards.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Uses INVISIBLE rather than GONE so each hidden indicator keeps its space and the drawer rows
     * do not shift when the selection changes.
     */
    private static void hideAllIndicators() {
        for (View indicator : indicators) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    TextView
            homeItem,
            allPromotionsItem,
            categoriesItem,
            ordersItem,
            favoritesItem,
            cartItem,
            aboutItem,
            notificationsItem,
            profileItem,
            creditCardItem;

    LinearLayout favoritesLayout, ordersLayout, notificationsLayout, creditCardContainer;

    /**
     * Runs from onResume, so the user check below is repeated each time the activity comes back.
     */
    private void setupDrawer() {

        drawerLayout = findViewById(R.id.drawer_layout_activity_main);
        // This toggle is only synced to draw the drawer icon on the toolbar; the second toggle
        // added further down drives the slide animation.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (!drawerListenersAdded) drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        favoritesLayout = findViewById(R.id.layout_favorites);
        ordersLayout = findViewById(R.id.layout_orders);
        notificationsLayout = findViewById(R.id.layout_notifications);
        creditCardContainer = findViewById(R.id.navigationCreditCardContainer);

        // Account rows are shown only for a stored user with a token; otherwise the stored
        // wishlist is cleared and those rows are hidden.
        User user = PreferencesManager.getInstance(this).getUser();
        if (user == null || !user.hasToken()) {
            PreferencesManager.getInstance(context).setWishlistFromProducts(null);
            favoritesLayout.setVisibility(View.GONE);
            ordersLayout.setVisibility(View.GONE);
            notificationsLayout.setVisibility(View.GONE);
            creditCardContainer.setVisibility(View.GONE);
        } else {
            favoritesLayout.setVisibility(View.VISIBLE);
            ordersLayout.setVisibility(View.VISIBLE);
            notificationsLayout.setVisibility(View.VISIBLE);
            creditCardContainer.setVisibility(View.VISIBLE);

            // The favorites arrive asynchronously and overwrite the stored wishlist; on error the
            // callback does nothing, so the previously stored wishlist stays.
            FavoritesRequests.getFavorites(context, new FavoritesRequests.FavoritesCallback() {
                @Override
                public void onFavorites(ArrayList<Product> products) {
                    PreferencesManager.getInstance(context).setWishlistFromProducts(products);
                }

                @Override
                public void onError(String error) {

                }
            });
        }

        // A scrim color of 0 is fully transparent, so the content is not dimmed while the drawer
        // opens; the zero elevations remove the drawer shadow.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerElevation(0f);
        // View.setElevation only exists from API 21, so older devices skip these two calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawerLayout.setElevation(0f);
            navigationView.setElevation(0.0f);
        }
        // Caches the app bar and container heights after each layout so the slide animation can
        // compute vertical offsets without measuring during every slide event.
        if (!drawerListenersAdded) fragmentContainerOuter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                appBarHeight = appBarLayout.getHeight();
                containerHeight = fragmentContainerOuter.getHeight();
            }
        });
        // This toggle makes the content and the app bar shrink, shift right by the drawer width
        // and swap the toolbar icon as slideOffset goes from 0 to 1.
        if (!drawerListenersAdded) drawerLayout.addDrawerListener(new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // content shrinks to 90% and slides along with the drawer
                float scale = 1f - ((1f - 0.9f) * slideOffset);
                fragmentContainerOuter.setScaleX(scale);
                fragmentContainerOuter.setScaleY(scale);
                fragmentContainerOuter.setTranslationX(navigationView.getWidth() * slideOffset);
                // Worked example with containerHeight 1600 and appBarHeight 160 at slideOffset 1:
                // scale is 0.9, the container moves down 160 * 0.1 * 0.25 = 4 and the app bar
                // moves down 1600 * 0.1 * 0.5 + 160 * 0.1 * 0.75 = 80 + 12 = 92.
                fragmentContainerOuter.setTranslationY(appBarHeight * (1 - scale) * 0.25f);
                appBarLayout.setScaleX(scale);
                appBarLayout.setScaleY(scale);
                appBarLayout.setTranslationX(navigationView.getWidth() * slideOffset);
                appBarLayout.setTranslationY(containerHeight * (1 - scale) * 0.5f + appBarHeight * (1 - scale) * 0.75f);
                // Both icons are fetched lazily on the first slide and then reused, so the alpha
                // changes below act on the same two drawables each time.
                if (navigationIcon == null) {
                    navigationIcon = toolbar.getNavigationIcon();
                }
                if (backIcon == null) {
                    backIcon = ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_arrow_back_black_24dp);
                }
                // The icons cross-fade around the midpoint: at offset 0.25 the menu icon alpha is
                // round(0.5 * 255) = 128, and at 0.75 the back arrow alpha is round(0.25 * 255) =
                // 64; exactly 0.5 takes the else branch with alpha 0.
                if (slideOffset > 0.5f) {
                    int backIconAlpha = Math.round((slideOffset - 0.5f) * 255);
                    backIcon.setAlpha(backIconAlpha);
                    toolbar.setNavigationIcon(backIcon);
                } else {
                    int menuIconAlpha = Math.round((1 - (slideOffset * 2)) * 255);
                    navigationIcon.setAlpha(menuIconAlpha);
                    toolbar.setNavigationIcon(navigationIcon);
                }
            }
        });
        drawerListenersAdded = true;
    }

    Drawable backIcon;
    /** setupDrawer runs on every resume; its listeners are added on the first run only. */
    private boolean drawerListenersAdded;

    /**
     * Clearing first keeps the list from growing with stale views, since this runs on every
     * onResume and the static list outlives the activity.
     */
    private void bindIndicators() {
        indicators.clear();
        indicatorHome = findViewById(R.id.indicator_active_home);
        indicatorCategories = findViewById(R.id.indicator_active_categories);
        indicatorOrders = findViewById(R.id.indicator_active_orders);
        indicatorFavorites = findViewById(R.id.indicator_active_favorites);
        indicatorCart = findViewById(R.id.indicator_active_cart);
        indicatorAbout = findViewById(R.id.indicator_active_about);
        indicatorNotifications = findViewById(R.id.indicator_active_notifications);
        indicatorProfile = findViewById(R.id.indicator_active_profile);
        indicatorCreditCards = findViewById(R.id.indicator_active_credit_cards);
        indicators.add(indicatorHome);
        indicators.add(indicatorCategories);
        indicators.add(indicatorOrders);
        indicators.add(indicatorFavorites);
        indicators.add(indicatorCart);
        indicators.add(indicatorAbout);
        indicators.add(indicatorNotifications);
        indicators.add(indicatorProfile);
        indicators.add(indicatorCreditCards);
    }

    @Override
    public void onClick(View v) {
        // The transaction is started before the switch so each branch or show helper can use it;
        // the all-promotions branch starts an activity and never commits it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The drawer closes on every row click, including rows that open another activity.
        drawerLayout.closeDrawers();
        switch (v.getId()) {
            case R.id.navigation_about:
                fragmentTransaction.replace(R.id.fragment_container_activity_main, new AboutFragment(), "ABOUT_FRAGMENT");
                fragmentTransaction.addToBackStack(AboutFragment.class.getName());
                fragmentTransaction.commit();
                break;
            case R.id.navigation_all_promotions: {
                Intent allPromotionsIntent = new Intent(this, ProductsAllPromotions.class);
                allPromotionsIntent.putExtra("categoryId", "131");
                startActivity(allPromotionsIntent);
                break;
            }
            case R.id.navigation_cart: {
                showCartFragment(fragmentTransaction);
                break;
            }
            case R.id.navigation_categories: {
                fragmentTransaction.replace(R.id.fragment_container_activity_main, new CategoriesFragment(), "CATEGORIES_FRAGMENT");
                fragmentTransaction.addToBackStack(CategoriesFragment.class.getName());
                fragmentTransaction.commit();
                break;
            }
            case R.id.navigation_credit_card: {
                showCreditCardsFragment(fragmentTransaction);
                break;
            }
            case R.id.navigation_favorites: {
                fragmentTransaction.replace(R.id.fragment_container_activity_main, new FavoritesFragment(), "FAVORITES_FRAGMENT");
                fragmentTransaction.addToBackStack(FavoritesFragment.class.getName());
                fragmentTransaction.commit();
                break;
            }
            // Home is the only drawer target not added to the back stack, so pressing back does
            // not return to the previous screen from here.
            case R.id.navigation_home: {
                fragmentTransaction.replace(R.id.fragment_container_activity_main, new HomeFragment(), "HOME_FRAGMENT");
                fragmentTransaction.commit();
                break;
            }
            case R.id.navigation_notifications: {
                fragmentTransaction.replace(R.id.fragment_container_activity_main, new NotificationsFragment(), "NOTIFICATIONS_FRAGMENT");
                fragmentTransaction.addToBackStack(NotificationsFragment.class.getName());
                fragmentTransaction.commit();
                break;
            }
            case R.id.navigation_orders: {
                fragmentTransaction.replace(R.id.fragment_container_activity_main, new OrdersFragment(), "ORDERS_FRAGMENT");
                fragmentTransaction.addToBackStack(OrdersFragment.class.getName());
                fragmentTransaction.commit();
                break;
            }
            case R.id.navigation_profile: {
                showProfileFragment(fragmentTransaction);
                break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logTimestamp();

        // Kept so that the anonymous listeners and callbacks below can reach the activity as a
        // Context.
        context = this;

        setContentView(R.layout.activity_main);
        AppHelper.applyStatusBarColor(this);
        toolbar = findViewById(R.id.toolbar_activity_main);
        setSupportActionBar(toolbar);

        searchEdit = findViewById(R.id.toolbar_search);

        // Any editor action, whatever its id, opens SearchActivity with the typed text and clears
        // the field; returning true stops the keyboard from handling the action further.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                Intent searchIntent = new Intent(context, SearchActivity.class);
                searchIntent.putExtra("search-terms", view.getText().toString());
                startActivity(searchIntent);
                view.setText("");
                return true;
            }
        });

        // Swaps the hint color on focus change: R.color.input_hint while focused and black
        // otherwise.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchEdit.setHintTextColor(getResources().getColor(hasFocus ? R.color.input_hint : R.color.black));
            }
        });

        fragmentContainerOuter = findViewById(R.id.fragment_container_activity_main_outer);

        navigationView = findViewById(R.id.activity_main_navigation_view);

        appBarLayout = findViewById(R.id.layout_appbar_activity_main);

        homeItem = findViewById(R.id.navigation_home);
        allPromotionsItem = findViewById(R.id.navigation_all_promotions);
        categoriesItem = findViewById(R.id.navigation_categories);
        ordersItem = findViewById(R.id.navigation_orders);
        favoritesItem = findViewById(R.id.navigation_favorites);
        cartItem = findViewById(R.id.navigation_cart);
        cartCountText = findViewById(R.id.navigation_cart_count);
        aboutItem = findViewById(R.id.navigation_about);
        notificationsItem = findViewById(R.id.navigation_notifications);
        notificationsCountText = findViewById(R.id.navigation_notifications_count);
        profileItem = findViewById(R.id.navigation_profile);
        creditCardItem = findViewById(R.id.navigation_credit_card);

        // All rows share this activity as listener; onClick tells them apart by view id.
        homeItem.setOnClickListener(this);
        allPromotionsItem.setOnClickListener(this);
        categoriesItem.setOnClickListener(this);
        ordersItem.setOnClickListener(this);
        favoritesItem.setOnClickListener(this);
        cartItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        notificationsItem.setOnClickListener(this);
        profileItem.setOnClickListener(this);
        creditCardItem.setOnClickListener(this);

        // Created once and kept so onResume can place the same instance and onCreateOptionsMenu
        // can notify it.
        homeFragment = new HomeFragment();
        showHomeOnResume = true;

        // Without fine location permission, an indefinite snackbar explains the reason and its OK
        // action asks for the permission; the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.logError("no permission for fine location");
            Snackbar snackbar = Snackbar.make(AppHelper.getContentView(this), R.string.permission_info_long, Snackbar.LENGTH_INDEFINITE);
            final MainActivity activity = this;
            snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12345);
                }
            });
            snackbar.setActionTextColor(getResources().getColor(R.color.snackbarLink));
            // If the snackbar text view cannot be found or cast, the exception is swallowed and
            // the message keeps its default line limit.
            try {
                TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setMaxLines(15);
            } catch (Exception ignored) {
            }
            snackbar.show();
        } else {
            Logger.logMessage("permission for fine location OK");
        }

        // Feedback request

        PreferencesManager preferences = PreferencesManager.getInstance(this);

        // The prompt needs the launch count to be a multiple of 5 (launch 10 qualifies, 11 does
        // not) and the reference time plus 1000 * 60 * 60 * 24 * 5 = 432,000,000 ms, which is five
        // days, to be earlier than now.
        long feedbackRequestProposed = preferences.getAppRatingProposedTime();
        long now = System.currentTimeMillis();

        // Long.MIN_VALUE is taken to mean no feedback timestamp is stored, so the first launch
        // time becomes the reference instead.
        if (feedbackRequestProposed == Long.MIN_VALUE) {
            feedbackRequestProposed = preferences.getAppStartedDate();
        }

        // every fifth launch, at least five days after the reference time
        if (preferences.getAppStartedCounter() % 5 == 0 && feedbackRequestProposed + 1000 * 60 * 60 * 24 * 5 < now)
        {
            // Three overlay layouts form a two-step prompt: layout 1 asks first, a positive answer
            // leads to layout 2 about rating in the Play Store, a negative answer leads to layout
            // 3 about writing feedback.
            final FrameLayout likeAppLayout = findViewById(R.id.feedback_request_layout_1);
            final Button likeAppYesButton = findViewById(R.id.feedback_positive_1);
            final Button likeAppNoButton = findViewById(R.id.feedback_negative_1);

            final FrameLayout rateAppLayout = findViewById(R.id.feedback_request_layout_2);
            final Button rateAppButton = findViewById(R.id.feedback_positive_2);
            final Button rateAppLaterButton = findViewById(R.id.feedback_negative_2);

            final FrameLayout writeFeedbackLayout = findViewById(R.id.feedback_request_layout_3);
            final Button writeFeedbackButton = findViewById(R.id.feedback_positive_3);
            final Button writeFeedbackLaterButton = findViewById(R.id.feedback_negative_3);

            likeAppLayout.setVisibility(View.VISIBLE);

            // The second-step listeners are attached only when the first-step button is clicked,
            // so they exist only once their layout is about to be shown.
            likeAppYesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preferences.setAppRatingProposedTime(System.currentTimeMillis());
                    likeAppLayout.setVisibility(View.GONE);
                    rateAppLayout.setVisibility(View.VISIBLE);

                    rateAppButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHelper.openPlayStore(context);
                            rateAppLayout.setVisibility(View.GONE);
                        }
                    });

                    rateAppLaterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateAppLayout.setVisibility(View.GONE);
                        }
                    });
                }
            });

            likeAppNoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preferences.setAppRatingProposedTime(System.currentTimeMillis());
                    likeAppLayout.setVisibility(View.GONE);
                    writeFeedbackLayout.setVisibility(View.VISIBLE);

                    writeFeedbackButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.app_rating_rating_feedback_title);

                            // The EditText is wrapped in a LinearLayout because its
                            // LinearLayout.LayoutParams margins only take effect inside a
                            // LinearLayout parent.
                            final EditText feedbackText = new EditText(context);
                            feedbackText.setLines(5);
                            feedbackText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            feedbackText.setGravity(Gravity.START | Gravity.TOP);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The dimension is in pixels as a float and is rounded, since
                            // setMargins takes ints.
                            int marginSize = Math.round(getResources().getDimension(R.dimen.margin_medium));
                            params.setMargins(marginSize, marginSize, marginSize, marginSize);
                            feedbackText.setLayoutParams(params);

                            LinearLayout container = new LinearLayout(context);
                            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            container.setLayoutParams(containerParams);
                            container.addView(feedbackText);

                            builder.setView(container);

                            // Whatever text the field holds, empty included, is passed to
                            // FeedbackRequests.sendFeedback when Send is pressed.
                            builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String text = feedbackText.getText().toString();
                                    FeedbackRequests.sendFeedback(text, context);
                                }
                            });

                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            // The overlay is hidden once the dialog is shown, so cancelling the
                            // dialog does not bring the prompt back.
                            writeFeedbackLayout.setVisibility(View.GONE);
                        }
                    });

                    writeFeedbackLaterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            writeFeedbackLayout.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored first so that setMenuItemVisible, called from the fragment hook or the pending
        // loop below, changes the real menu instead of queueing.
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_main_new, menu);
        if (homeFragment != null) {
            homeFragment.refreshNavigationIcons();
        }
        // Replays show requests made before the menu existed; the list is not cleared here, so
        // these items are shown again whenever the menu is recreated.
        for (int menuItem : pendingMenuItems) {
            setMenuItemVisible(menuItem, true);
        }
        AppHelper.bindCartCounterView(this, menu, cartCountText);
        AppHelper.updateCartBadgeView(this, menu, cartCountText, PreferencesManager.getInstance(this).getBasketCount());
        AppHelper.bindNotificationCounter(this, notificationsCountText);
        // The same stored notification count drives the drawer counter and the launcher badge;
        // below 1 the launcher badge is removed instead of set.
        int notifCount = PreferencesManager.getInstance(this).getNotificationCount();
        AppHelper.setCountView(this, notificationsCountText, PreferencesManager.getInstance(this).getNotificationCount());
        if (notifCount < 1) {
            ShortcutBadger.removeCount(context);
        } else {
            ShortcutBadger.applyCount(context, notifCount);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the activity's intent so that the onResume that follows reads the extras of the
        // new intent, not those of the one that first created the activity.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Opens the cart in a fresh transaction, the same way the drawer cart row does.
            case R.id.action_main_menu_show_cart: {
                showCartFragment(getSupportFragmentManager().beginTransaction());
                return true;
            }
            case R.id.action_main_menu_search: {
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                return true;
            }
            // These item ids are consumed here by returning true, so the selection never reaches
            // super.
            case R.id.action_main_menu_share: {
                return true;
            }
            case R.id.action_main_menu_sort:
                return true;
            case R.id.action_main_menu_filter: {
                return true;
            }
            case R.id.action_main_menu_delete: {
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is only logged; the request code is not checked, and an empty grant array
        // counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logger.logMessage("requested and got permission");
        } else {
            Logger.logError("requested, NO permission");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawer and indicator views are rebuilt before any indicator is shown, because
        // showIndicator and the line below need the static views bound.
        setupDrawer();
        bindIndicators();
        indicatorHome.setVisibility(View.VISIBLE);

        // opening from a notification: track it and decrease the unread count
        if (getIntent().hasExtra("notification_alert")) {
            // The notification_alert value is attached to an analytics event that is sent once;
            // the extra is then removed so a later resume with the same intent neither sends it
            // again nor lowers the count twice.
            Tracker tracker = ((TehnomanijaApplication) getApplication()).getTracker();

            com.google.android.gms.analytics.HitBuilders.EventBuilder notificationOpenEvent = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
            notificationOpenEvent.setCategory("Notifikacija");
            notificationOpenEvent.setAction("Otvori");
            notificationOpenEvent.setLabel(getIntent().getStringExtra("notification_alert"));

            tracker.send(notificationOpenEvent.build());

            getIntent().removeExtra("notification_alert");
            PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
            // Example: a stored count of 3 becomes 2 and the launcher badge shows 2; a count of 1
            // becomes 0 and the badge is removed.
            int count = preferencesManager.getNotificationCount() - 1;
            preferencesManager.setNotificationCount(count);
            if (count < 1) {
                ShortcutBadger.removeCount(this);
            } else {
                ShortcutBadger.applyCount(this, count);
            }
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // A show_fragment extra takes precedence over the home screen; each known value opens its
        // fragment and the extra is removed so the next resume does not open it again, while an
        // unknown value opens nothing and stays in the intent.
        String fragmentToShow = getIntent().getStringExtra("show_fragment");
        if (fragmentToShow != null) {
            // if MainActivity was launched to load a certain fragment, then load it, else load the home one
            switch (fragmentToShow) {
                case "cart":
                    showCartFragment(fragmentTransaction);
                    getIntent().removeExtra("show_fragment");
                    break;
                case "profile":
                    showProfileFragment(fragmentTransaction);
                    getIntent().removeExtra("show_fragment");
                    break;
                case "favorites":
                    showFavoritesFragment(fragmentTransaction);
                    getIntent().removeExtra("show_fragment");
                    break;
                case "click_and_collect_fragment_cart":
                    showClickAndCollectFragment(fragmentTransaction);
                    getIntent().removeExtra("show_fragment");
                    break;
            }
        } else {
            // Only true on the first resume after onCreate, so returning from another screen keeps
            // whatever fragment is showing.
            if (showHomeOnResume) {
                fragmentTransaction.replace(R.id.fragment_container_activity_main, homeFragment, "HOME_FRAGMENT");
                fragmentTransaction.commit();
            }
        }

        updateCartBadge();
        // Cleared even when show_fragment chose the fragment, so home is not placed over it on a
        // later resume.
        showHomeOnResume = false;
    }

    /**
     * Uses its own tag, which showIndicator does not list, so opening it does not move the drawer
     * indicator.
     */
    private void showClickAndCollectFragment(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.replace(R.id.fragment_container_activity_main, new rs.netlink.android.cart.CartFragment(), "CART_FRAGMENT_CLICK_AND_COLLECT");
        fragmentTransaction.addToBackStack(rs.netlink.android.cart.CartFragment.class.getName());
        fragmentTransaction.commit();
    }

    private void showCreditCardsFragment(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.replace(R.id.fragment_container_activity_main, new CreditCardsFragment(), "CREDIT_CARDS");
        fragmentTransaction.addToBackStack(CreditCardsFragment.class.getName());
        fragmentTransaction.commit();
    }

    private void showFavoritesFragment(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.replace(R.id.fragment_container_activity_main, new FavoritesFragment(), "FAVORITES_FRAGMENT");
        fragmentTransaction.addToBackStack(FavoritesFragment.class.getName());
        fragmentTransaction.commit();
    }

    private void showProfileFragment(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.replace(R.id.fragment_container_activity_main, new ProfileFragment(), "PROFILE");
        fragmentTransaction.addToBackStack(ProfileFragment.class.getName());
        fragmentTransaction.commit();
    }

    /**
     * Does nothing when the menu is not yet inflated, since setMenuItemVisible queues only show
     * requests; returns this so callers can chain a setter that shows the items they need.
     */
    public MainActivity hideOptionalMenuItems() {
        if (optionsMenu != null) {
            setShowCartItemVisible(false);
            setShareItemVisible(false);
            setSearchItemVisible(false);
            setDeleteItemVisible(false);
            setSortItemVisible(false);
            setFilterItemVisible(false);
        }
        return this;
    }

    /**
     * Shows or hides the whole app bar (toolbar with search and menu items); returns this for
     * chaining like the menu setters.
     */
    public MainActivity setToolbarVisible(boolean visible) {
        appBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public void showLoading() {
        if (loadingOverlay == null) {
            loadingOverlay = AppHelper.addProgressOverlay(this);
        }
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when showLoading never ran, since then no overlay exists.
     */
    public void hideLoading() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the basket count from PreferencesManager each time, so any code that changes the
     * stored count can call this to refresh the toolbar and drawer counters.
     */
    public void updateCartBadge() {
        AppHelper.updateCartBadgeView(this, optionsMenu, cartCountText, PreferencesManager.getInstance(context).getBasketCount());
    }

    public MainActivity setDeleteItemVisible(boolean visible) {
        setMenuItemVisible(R.id.action_main_menu_delete, visible);
        return this;
    }

    public MainActivity setFilterItemVisible(boolean visible) {
        setMenuItemVisible(R.id.action_main_menu_filter, visible);
        return this;
    }

    public MainActivity setSearchItemVisible(boolean visible) {
        setMenuItemVisible(R.id.action_main_menu_search, visible);
        return this;
    }

    public MainActivity setShareItemVisible(boolean visible) {
        setMenuItemVisible(R.id.action_main_menu_share, visible);
        return this;
    }

    public MainActivity setSortItemVisible(boolean visible) {
        setMenuItemVisible(R.id.action_main_menu_sort, visible);
        return this;
    }

    // before the menu exists, items to show are remembered and applied in onCreateOptionsMenu
    private MainActivity setMenuItemVisible(int id, boolean visible) {
        if (optionsMenu == null) {
            if (visible) {
                // The same id can be queued more than once; replaying it only sets the item
                // visible again.
                pendingMenuItems.add(id);
            }
        } else {
            optionsMenu.findItem(id).setVisible(visible);
            if (visible && id == R.id.action_main_menu_show_cart) {
                AppHelper.updateCartBadgeView(this, optionsMenu, cartCountText, PreferencesManager.getInstance(context).getBasketCount());
            }
        }
        return this;
    }

    public MainActivity setShowCartItemVisible(boolean visible) {
        setMenuItemVisible(R.id.action_main_menu_show_cart, visible);
        return this;
    }

    /**
     * Tagged "CART_FRAGMENT" so the cart reached from the drawer, the toolbar or a launch extra
     * all match the cart case of showIndicator; each call adds a back stack entry.
     */
    private void showCartFragment(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.replace(R.id.fragment_container_activity_main, new CartFragment(), "CART_FRAGMENT");
        fragmentTransaction.addToBackStack(CartFragment.class.getName());
        fragmentTransaction.commit();
    }
}
