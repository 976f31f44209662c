/*
 * Builds the home screen: an auto-advancing banner pager, a promo strip whose header tabs follow
 * the horizontal scroll of their products, a list of child promo fragments, a category grid, login
 * and register buttons, social links and a password-expiry dialog. onCreate makes the banner
 * adapter and resets the saved promo scroll to 0, and onCreateView binds the views and starts the
 * category load. onResume runs the password check for a logged-in user and requests home data,
 * whose result arrives in onHome. onHome splits the promos, starts the banner timer and wires tabs
 * to scroll offsets that are filled once products load. onPause stops the timer, cancels a pending
 * request and saves the strip's scroll position for onHome to restore.
 */
package rs.netlink.android.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.viewpagerindicator.CirclePageIndicator;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import rs.netlink.android.BannerPagerAdapter;
import rs.netlink.android.CategorySelectListener;
import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.api.CategoryApi;
import rs.netlink.android.api.HomeRequests;
import rs.netlink.android.api.PasswordRequests;
import rs.netlink.android.api.PromoApi;
import rs.netlink.android.categories.CategoriesFragment;
import rs.netlink.android.components.ProductItem;
import rs.netlink.android.components.PromoListItem;
import rs.netlink.android.entities.Banner;
import rs.netlink.android.entities.Category;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.Promo;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.misc.ToastUtils;
import rs.netlink.android.old.account.PasswordResetter;
import rs.netlink.android.old.config.AnalyticsTracker;
import rs.netlink.android.products.ProductDetailsActivity;
import rs.netlink.android.products.ProductsByCategoryActivity;
import rs.netlink.android.profile.authorization.login.LoginActivity;
import rs.netlink.android.profile.authorization.registration.RegisterActivity;

public class HomeFragment extends Fragment implements HomeRequests.HomeCallback, CategoryApi.CategoryCallback, CategorySelectListener, PasswordRequests.PasswordCheckCallback, PasswordResetter.ResetListener {
    ViewPager bannerPager;
    CirclePageIndicator bannerIndicator;
    ArrayList<Promo> promos = new ArrayList<Promo>();
    /**
     * First half of the promos, rounded up. Each one becomes a header tab, and its products are
     * loaded into the horizontal strip.
     */
    ArrayList<Promo> firstPromoRow = new ArrayList<Promo>();
    /**
     * The remaining promos. Each one gets a PromoListItem holding a child PromoFragment in
     * promoListContainer.
     */
    ArrayList<Promo> secondPromoRow = new ArrayList<Promo>();

    ArrayList<Banner> banners = new ArrayList<Banner>();
    LinearLayout promoListContainer;
    private HorizontalScrollView promoContainerScroll;
    private Timer bannerTimer;
    private TimerTask autoScrollTask;
    private LinearLayout promoContainer;
    private LinearLayout promoHeaderTitles;
    private HorizontalScrollView promoHeaderTitlesScroll;
    /**
     * Holds the scroll listener created by the latest onHome call, so the next call can remove it
     * from the view tree observer before adding its own.
     */
    private final ViewTreeObserver.OnScrollChangedListener[] scrollListeners = new ViewTreeObserver.OnScrollChangedListener[1];

    private LinearLayout categoriesContainer;
    ArrayList<Category> categories = new ArrayList<Category>();
    Context context;

    /**
     * Scroll positions last seen by the scroll listener. Only a change in the container value
     * leads to a new tab selection.
     */
    int lastPromoTitlesScrollX = 0;
    int lastPromoContainerScrollX = 0;

    /**
     * Set in onCreate. It is static because the static buildCategoriesGrid click listener uses it
     * for analytics screens.
     */
    static Activity hostActivity;

    /**
     * The home request started in onResume. onPause cancels it if it has not finished or been
     * cancelled yet.
     */
    private Call pendingCall;

    private RelativeLayout authorizationContainer;
    private TextView logInButton;
    private TextView registerButton;
    private RelativeLayout facebookButton;
    private RelativeLayout linkedinButton;
    private RelativeLayout instagramButton;
    private RelativeLayout youtubeButton;

    /**
     * Moves forward one page. The timer in onHome calls this only when the pager is not on the
     * last banner, and wraps to page 0 otherwise.
     */
    private synchronized void scrollToNextBanner() {
        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
    }

    /**
     * Clears the two cart flags before opening LoginActivity. onResetSucceeded repeats the same
     * steps after an expired-password reset.
     */
    private void openLogin() {
        PreferencesManager.getInstance(getActivity()).setFlag("cart_fragment", false);
        PreferencesManager.getInstance(getActivity()).setFlag("cc_cart_fragment", false);
        final Intent login = new Intent(getContext(), LoginActivity.class);
        startActivity(login);
    }

    private void openRegister() {
        final Intent register = new Intent(getContext(), RegisterActivity.class);
        startActivity(register);
    }

    /**
     * Shared by the four social wrappers. It opens the URL from the string resource that matches
     * the clicked view's id, and ignores any other id.
     */
    View.OnClickListener socialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.facebookWrapper:
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.facebook_url))));
                    break;
                case R.id.instagramWrapper:
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.instagram_url))));
                    break;
                case R.id.linkedinWrapper:
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.linkedin_url))));
                    break;
                case R.id.youtubeWrapper:
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.youtube_url))));
                    break;
            }
        }
    };
    /**
     * Created in onCreateView. The dialog's OK button uses it to request a reset, and onResetError
     * reads its messages.
     */
    private PasswordResetter presenter;
    /**
     * Blocks a second reset request while one is running. Success and error both clear it, so
     * after an error OK can be pressed again.
     */
    private boolean passwordUpdateInProgress = false;
    private AlertDialog passwordExpiredDialog;

    /**
     * The early return stops a second dialog from stacking, because onResume can run the password
     * check on every resume. The dialog cannot be cancelled, so it stays open until
     * onResetSucceeded dismisses it. After an error it remains open for another try.
     */
    private void showPasswordExpiredDialog() {
        if (this.passwordExpiredDialog != null && this.passwordExpiredDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        final View passwordExpiredDialog = getLayoutInflater().inflate(R.layout.password_expired_dialog, null);

        dialogBuilder.setView(passwordExpiredDialog);

        final TextView okButton = (TextView) passwordExpiredDialog.findViewById(R.id.okButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!passwordUpdateInProgress) {
                    passwordUpdateInProgress = true;
                    User user = PreferencesManager.getInstance(getActivity()).getUser();
                    // The email comes from the user stored in preferences. onResume reaches the
                    // password check only when that user exists and has a token.
                    presenter.resetPassword(user.getEmail());
                }
            }
        });

        this.passwordExpiredDialog = dialogBuilder.create();
        this.passwordExpiredDialog.setCancelable(false);
        this.passwordExpiredDialog.show();

    }

    /**
     * Any exception, such as the activity being null or not a MainActivity, is only logged, so the
     * icons are then left unchanged.
     */
    public void refreshNavigationIcons() {
        try {
            final MainActivity activity = (MainActivity) getActivity();
            activity.updateCartBadge();
            activity.setShowCartItemVisible(true).setSearchItemVisible(true);
        } catch (Exception e) {
            Logger.logMessage("could'n set home fragment icons");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the task and the timer, and purge drops the cancelled task. The next onHome call
        // creates a fresh Timer and task.
        if (bannerTimer != null && autoScrollTask != null) {
            autoScrollTask.cancel();
            bannerTimer.cancel();
            bannerTimer.purge();
        }

        if (this.pendingCall != null && !this.pendingCall.isCanceled()) {
            Logger.logMessage("pausing - cancel http call");
            this.pendingCall.cancel();
        }

        // Saves the horizontal scroll of the promo product strip. onHome restores it after
        // products reload. onCreate resets it to 0, so only a new view within the same fragment
        // instance keeps the position.
        PreferencesManager.getInstance(getContext()).setPromoHeaderPosition(promoContainerScroll.getScrollX());
    }

    @Override
    public void onResume() {
        super.onResume();

        final User user = PreferencesManager.getInstance(getActivity()).getUser();

        // Only a stored user with a token has the password check run, and the log in /
        // register buttons hidden. Otherwise those buttons are shown.
        if (user != null && user.hasToken()) {
            // The answer comes back through onResult, which shows the expired-password dialog when
            // needed.
            PasswordRequests.checkPassword(getActivity(), this);
            authorizationContainer.setVisibility(View.GONE);
        } else {
            authorizationContainer.setVisibility(View.VISIBLE);
        }

        MainActivity.showIndicator("HOME_FRAGMENT"); //set drawer nav item indicator active

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");
        Bitmap menuBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.burgermenu))
                .getBitmap();
        // The burger icon is scaled to 85% of a 16.5 by 13.8 dp size. For example, if dpToPx gives
        // 33 px for the width, the icon is round(33 × 0.85) = 28 px wide.
        int iconWidth = Math.round(AppHelper.dpToPx(16.5f, context) * 0.85f);
        int iconHeight = Math.round(AppHelper.dpToPx(13.8f, context) * 0.85f);
        Bitmap scaledMenuBitmap = Bitmap.createScaledBitmap(menuBitmap, iconWidth, iconHeight, true);
        actionBar.setHomeAsUpIndicator(new BitmapDrawable(getResources(), scaledMenuBitmap));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The handle is kept so onPause can cancel the request if it is still running.
        pendingCall = HomeRequests.getHome(context, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendScreen(getActivity(), "Home");
        // A newly created fragment starts its promo strip at the left edge, so a position saved by
        // an earlier instance is not reused.
        PreferencesManager.getInstance(getContext()).setPromoHeaderPosition(0);
        hostActivity = getActivity();
        context = getContext();

        getActivity().getSupportFragmentManager();
        // Created once per fragment instance. onCreateView attaches the same adapter to each newly
        // inflated pager, and onHome fills it with banners.
        bannerAdapter = new BannerPagerAdapter(context);
    }

    @Override
    public void onResetSucceeded() {
        // Replaces the stored user with an empty User and signs out of Facebook login. It then
        // clears the progress flag, closes the dialog and opens the login screen with cleared cart
        // flags.
        User user = new User();

        PreferencesManager.getInstance(getActivity()).saveUser(user);

        LoginManager.getInstance().logOut();

        passwordUpdateInProgress = false;
        passwordExpiredDialog.dismiss();

        PreferencesManager.getInstance(getActivity()).setFlag("cart_fragment", false);
        PreferencesManager.getInstance(getActivity()).setFlag("cc_cart_fragment", false);
        final Intent login = new Intent(getActivity(), LoginActivity.class);
        startActivity(login);
    }


    @Override
    public void onResetError(int errorType, String errorMessage) {
        passwordUpdateInProgress = false;

        // A non-empty server message is used first. Otherwise type 1 maps to the parsing error,
        // type 2 to no connection, and type 3 to the presenter's first message if it has any. Any
        // other case gets the generic loading error formatted with the type; for example, type 3
        // with no messages gives error_loading with 3.
        String toast = !errorMessage.isEmpty() ? errorMessage :
                errorType == 1 ? getString(R.string.error_parsing) :
                        errorType == 2 ? getString(R.string.error_no_connection) :
                                errorType == 3 && presenter.getMessages() != null &&
                                        presenter.getMessages().size() > 0 ?
                                        presenter.getMessages().get(0).getText() :
                                        getString(R.string.error_loading, errorType);

        ToastUtils.showToast(toast, getActivity());
    }

    @Override
    public void onError(String error) {
        Logger.logError("onHomeGetFailure " + error);
    }

    @Override
    public void onCategoriesError(String error) {
        Logger.logError("onCategoriesGetFailure " + error);
    }

    /**
     * Lays the categories out in rows of three, with each cell given weight 1 out of a weight sum
     * of 3. The row count is rounded up, so 7 categories give 7/3 = 2 plus 1 for the remainder,
     * which makes 3 rows. The last row then holds one real cell and two empty-category cells.
     */
    private static View buildCategoriesGrid(final ArrayList<Category> categories, final Context context) {
        LinearLayout rowingContainer = new LinearLayout(context);
        rowingContainer.setOrientation(LinearLayout.VERTICAL);
        rowingContainer.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final int gridColumnsCount = 3;
        final int gridRowsCount =
                categories.size() / gridColumnsCount + (categories.size() % gridColumnsCount > 0 ? 1 : 0);

        for (int i = 0; i < gridRowsCount; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                            1);
            row.setLayoutParams(rowParams);
            row.setWeightSum(gridColumnsCount);

            for (int j = 0; j < gridColumnsCount; j++) {
                // cells past the end of the list stay as empty categories
                Category category = new Category();
                // An index past the end of the list throws here. The catch keeps the empty
                // Category created above.
                try {
                    category = categories.get(i * gridColumnsCount + j);
                } catch (IndexOutOfBoundsException e) {
                }

                final View categoryItem = LayoutInflater.from(context).inflate
                        (R.layout.view_category_recyclerview, row, false);

                final int configuredDpMargins = 10;
                final int marginOffset = 3;

                LinearLayout.LayoutParams oneColumnWidth = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1
                );

                oneColumnWidth.gravity = Gravity.START;

                int cellMarginsPx = Math.round(AppHelper.dpToPx(configuredDpMargins, context));

                // Each cell gets 10 dp on the left and right, 3 × 10 = 30 dp on top and none at
                // the bottom.
                oneColumnWidth
                        .setMargins(cellMarginsPx, cellMarginsPx * marginOffset, cellMarginsPx, 0);

                categoryItem.setLayoutParams(oneColumnWidth);

                TextView categoryTitle = categoryItem
                        .findViewById(R.id.category_title);
                ImageView categoryImage = categoryItem
                        .findViewById(R.id.category_image);
                categoryTitle.setText(category.getName());
                try {
                    Glide.with(context).load(category.getImageUrl())
                            .into(categoryImage);
                } catch (Exception e) {
                    Logger.logError("exception while setting category image on home " +
                            e);
                }

                // A final copy, so the anonymous click listener can capture this cell's category.
                final Category clickedCategory = category;
                categoryItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A category with subcategories opens a CategoriesFragment added over the
                        // main container and put on the back stack under a name-based tag. Any
                        // other category opens ProductsByCategoryActivity with its id as a string.
                        if (clickedCategory.getSubCategories() != null &&
                                clickedCategory.getSubCategories().size() != 0) {
                            Logger.logMessage("Open category with subcategories");
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("category", Parcels.wrap(clickedCategory));
                            bundle.putBoolean("isOpenedFromHomeFragment", true);
                            FragmentTransaction transaction =
                                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                            Fragment f = new CategoriesFragment();
                            f.setArguments(bundle);
                            AnalyticsTracker.sendScreen(hostActivity, clickedCategory.getName());
                            // add places the new fragment on top and leaves the home fragment in
                            // the container. onCategoryClicked uses replace instead.
                            transaction.add(R.id.fragment_container_activity_main, f,
                                    "CATEGORIES_FRAGMENT_" + clickedCategory.getName());
                            transaction.addToBackStack("CATEGORIES_FRAGMENT_" + clickedCategory.getName());
                            transaction.commit();
                        } else {
                            Logger.logMessage("Open category as products list");
                            AnalyticsTracker.sendScreen(hostActivity, clickedCategory.getName());
                            final Intent categoryProducts = new Intent(context, ProductsByCategoryActivity.class);
                            categoryProducts.putExtra("categoryId", "" + clickedCategory.getCategoryId());
                            context.startActivity(categoryProducts);
                        }
                    }
                });

                row.addView(categoryItem);
            }

            rowingContainer.addView(row);
        }

        return rowingContainer;
    }

    @Override
    public void onCategoriesLoaded(ArrayList<Category> cats) {
        // The full list is kept so onCategoryClicked can look categories up by index. Only the new
        // batch is drawn.
        categories.addAll(cats);
        categoriesContainer.addView(buildCategoriesGrid(cats, context));
    }

    @Override
    public void onCategoryClicked(int index, Category c) {
        // Looks the category up by index in the list that onCategoriesLoaded has built up across
        // batches.
        final Category category = CategoryApi.findCategory(categories, index);
        if (category.getSubCategories() != null && category.getSubCategories().size() != 0) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("category", Parcels.wrap(category));
            bundle.putBoolean("isOpenedFromHomeFragment", true);

            FragmentTransaction transaction =
                    getActivity().getSupportFragmentManager().beginTransaction();
            Fragment f = new CategoriesFragment();
            f.setArguments(bundle);
            // replace removes the home fragment from the container. The back stack entry brings it
            // back when the user goes back.
            transaction.replace(R.id.fragment_container_activity_main, f,
                    "CATEGORIES_FRAGMENT_" + category.getName());
            transaction.addToBackStack("CATEGORIES_FRAGMENT_" + category.getName());
            transaction.commit();
        } else {
            Logger.logMessage("open ProductsByCategoryActivity " + index);
            final Intent categoryProducts = new Intent(context, ProductsByCategoryActivity.class);
            // The extra carries the clicked index as a string.
            categoryProducts.putExtra("categoryId", "" + index);
            startActivity(categoryProducts);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Promo lists of an earlier view have no containers in this one; onHome places them anew.
        for (Fragment promoList : getChildFragmentManager().getFragments())
            getChildFragmentManager().beginTransaction().remove(promoList).commitNow();

        presenter = new PasswordResetter(getActivity(), this);

        promoHeaderTitlesScroll =
                view.findViewById(R.id.promo_header_titles_scroll);
        promoHeaderTitles = view.findViewById(R.id.promo_header_titles);
        promoContainer = view.findViewById(R.id.promo_header_container);
        promoContainerScroll =
                view.findViewById(R.id.promo_header_container_scroll);
        bannerPager = view.findViewById(R.id.view_pager_banners);

        int w = AppHelper.getScreenWidth(context);
        // The banner height is the screen width divided by 1.6 and rounded. For example, a 1080 px
        // width gives 675 px.
        int h = (int) Math.round(w / 1.6);

        Logger.logMessage("home banner dimensions " + w + "x" + h);

        bannerPager.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator = view.findViewById(R.id.indicator_pager_banners);
        bannerIndicator.setViewPager(bannerPager);

        promoListContainer = view.findViewById(R.id.promo_list_container);

        categoriesContainer = view.findViewById(R.id.categories_container);

        // Loads asynchronously. Each batch is appended as a new grid through onCategoriesLoaded.
        CategoryApi.loadCategories(context, this);

        refreshNavigationIcons();

        // These buttons start hidden or shown according to the stored user's token, which onResume
        // checks.
        authorizationContainer = view.findViewById(R.id.authorizationContainer);
        logInButton = view.findViewById(R.id.logInButton);
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
        registerButton = view.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister();
            }
        });

        facebookButton = view.findViewById(R.id.facebookWrapper);
        facebookButton.setOnClickListener(socialClickListener);
        linkedinButton = view.findViewById(R.id.linkedinWrapper);
        linkedinButton.setOnClickListener(socialClickListener);
        instagramButton = view.findViewById(R.id.instagramWrapper);
        instagramButton.setOnClickListener(socialClickListener);
        youtubeButton = view.findViewById(R.id.youtubeWrapper);
        youtubeButton.setOnClickListener(socialClickListener);

        return view;
    }


    /**
     * Shows the selected circle and the selected color only on the tab at index, and resets every
     * other tab. An index outside the array leaves all tabs unselected. It then scrolls the header
     * just enough to show the whole selected tab: with left 400, width 150, scroll 0 and view
     * width 480, right is 550 > 480, so the scroll becomes 70. A tab left of the view scrolls to
     * its own left edge.
     */
    private static void selectPromoHeaderTab(final HorizontalScrollView headerScrollView,
                                             final FrameLayout[] headerTitles, int index) {
        for (int i = 0; i < headerTitles.length; i++) {
            if (headerTitles[i] != null) {
                final boolean isItemSelected = i == index;

                try {
                    View selectedCircle = headerTitles[i].findViewById(R.id.selected_circle);
                    selectedCircle.setVisibility(isItemSelected ? View.VISIBLE : View.GONE);

                    TextView headerItemText = headerTitles[i].findViewById(R.id.title);
                    headerItemText.setTextColor(ContextCompat.getColor(headerTitles[i].getContext(),
                            isItemSelected ? R.color.home_promo_tab_selected : R.color.home_promo_tab));

                    if (isItemSelected) {
                        int left = Math.round(headerTitles[i].getX());
                        int right = left + Math.round(headerTitles[i].getWidth());
                        int scrollX = Math.round(headerScrollView.getScrollX());
                        int scrollWidth = Math.round(headerScrollView.getWidth());
                        if (right > scrollX + scrollWidth) {
                            headerScrollView.setScrollX(right - scrollWidth);
                        } else if (left < scrollX) {
                            headerScrollView.setScrollX(left);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError("selectPromoHeaderTab  exception " + e);
                }
            }
        }
    }

    @Override
    public void onHome(final ArrayList<Banner> bannerList,
                       final ArrayList<Promo> promoList) {

        final Activity activity = getActivity();
        Logger.logMessage("Home get SUCCESS , activity " + activity);
        // A detached fragment has no activity to inflate views with, so the result is dropped.
        if (activity == null) {
            return;
        }

        promos.clear();
        firstPromoRow.clear();
        secondPromoRow.clear();
        promos.addAll(promoList);
        promoHeaderTitles.removeAllViews();
        promoContainer.removeAllViews();
        // The first row takes ceil(n/2) promos. For example, 5 promos give 3 tabs and 2 list
        // items, 1 gives one tab and no items, and 0 gives neither.
        int leftRowPromosCount = (promoList.size() / 2) + (promoList.size() % 2);
        firstPromoRow.addAll(promoList.subList(0, leftRowPromosCount));
        if (promoList.size() > 1) {
            secondPromoRow.addAll(promoList.subList(leftRowPromosCount, promoList.size()));
        }

        // A one-element array lets each tab's click listener cancel the animation started by an
        // earlier click before starting its own.
        final ObjectAnimator[] scrollAnim = new ObjectAnimator[1];
        // scroll offset at which each header tab's products start
        final ArrayList<Integer> tabStartOffsets = new ArrayList<Integer>();
        // Starts with offset 0 for the first tab. onLoaded appends one end offset per tab, so tab
        // k spans from entry k to entry k + 1.
        tabStartOffsets.add(0);
        final FrameLayout[] headerTitles = new FrameLayout[firstPromoRow.size()];

        for (int i = 0; i < firstPromoRow.size(); i++) {
            headerTitles[i] = (FrameLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.view_promo_header_title, promoHeaderTitles, false);
            ((TextView) headerTitles[i].findViewById(R.id.title))
                    .setText(firstPromoRow.get(i).getCategoryName());

            final int index = i;

            headerTitles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logMessage("clicked on header promo title " + index);
                    try {
                        if (scrollAnim[0] != null && scrollAnim[0].isRunning()) {
                            scrollAnim[0].cancel();
                        }
                        // Animates the strip from its current scroll to the tab's start over 500
                        // ms. Until products load, only entry 0 exists, so a click on a later tab
                        // throws and is only logged.
                        scrollAnim[0] = ObjectAnimator.ofInt(promoContainerScroll, "scrollX",
                                promoContainerScroll.getScrollX(), tabStartOffsets.get(index));
                        scrollAnim[0].setDuration(500);
                        scrollAnim[0].start();
                    } catch (Exception e) {
                        Logger.logMessageWithException("clicked on header promo title exception", e);
                    }
                }
            });

            promoHeaderTitles.addView(headerTitles[i]);
        }

        selectPromoHeaderTab(promoHeaderTitlesScroll, headerTitles, 0);

        // Each product takes its 151.5 dp width plus 8 dp of margin on each side. Both the layout
        // params and the tab offsets use this sum.
        final int productWidth = Math.round(AppHelper.dpToPx(151.5f, context));
        final int productMargin = Math.round(AppHelper.dpToPx(8, context));

        if (scrollListeners[0] != null) {
            promoContainerScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListeners[0]);
        }

        scrollListeners[0] = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The header scroll position is only recorded here. Tab selection depends on the
                // container scroll alone.
                if (lastPromoTitlesScrollX != promoHeaderTitlesScroll.getScrollX()) {
                    lastPromoTitlesScrollX = promoHeaderTitlesScroll.getScrollX();
                }
                if (lastPromoContainerScrollX != promoContainerScroll.getScrollX()) {
                    lastPromoContainerScrollX = promoContainerScroll.getScrollX();
                    // Finds the tab whose [start, next start] range holds the current scroll. A
                    // boundary value lies in two ranges; the loop does not stop, so the later tab
                    // wins there. The last entry of tabStartOffsets only closes the final range and is
                    // never a tab of its own.
                    for (int i = 0; i < tabStartOffsets.size() - 1; i++) {
                        if (lastPromoContainerScrollX >= tabStartOffsets.get(i) &&
                                lastPromoContainerScrollX <= tabStartOffsets.get(i + 1)) {
                            selectPromoHeaderTab(promoHeaderTitlesScroll, headerTitles, i);
                        }
                    }
                }
            }
        };

        // The i-th product list in the result is treated as the products of the i-th header tab.
        PromoApi.loadPromoCategories(firstPromoRow, context, new PromoApi.PromoCategoriesCallback() {
            @Override
            public void onLoaded(ArrayList<Product>[] result) {
                int i = 0;
                for (ArrayList<Product> productList : result) {

                    // Each tab ends where its products end. For example, with a 300 px width and a
                    // 16 px margin, each product takes 332 px, so 4 products give an offset of
                    // 1328 and then 2 more give 1992.
                    tabStartOffsets.add(tabStartOffsets.get(i) + (productList.size() * ((productMargin * 2) + productWidth)));
                    i++;

                    for (final Product product : productList) {
                        // i was already incremented above, so i - 1 is the index of this product's
                        // own tab.
                        product.setTabIndex(i - 1);
                        final ProductItem productItem = new ProductItem(context, null, product,
                                new ProductItem.ProductClickListener() {
                                    @Override
                                    public void onProductClick() {
                                        final Intent productDetails =
                                                new Intent(context, ProductDetailsActivity.class);
                                        productDetails.putExtra("productId", product.getId());
                                        context.startActivity(productDetails);
                                    }
                                });
                        productItem.setVerticalOrientation();
                        LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(productWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                        productParams.setMargins(productMargin, 0, productMargin, 0);
                        productItem.setLayoutParams(productParams);
                        promoContainer.addView(productItem);
                    }

                }

                // The listener is attached only after every tab's offset has been added to
                // tabStartOffsets. Before that, the range lookup would see only the initial 0.
                promoContainerScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListeners[0]);

                // Restores the position that onPause saved. The 500 ms delay gives the new product
                // views time to be laid out before scrolling, and a saved 0 needs no move.
                final int savedPosition =
                        PreferencesManager.getInstance(getContext()).getPromoHeaderPosition();
                if (savedPosition > 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (promoContainerScroll != null) {
                                promoContainerScroll.setScrollX(savedPosition);
                                Logger.logMessage(
                                        "moved promo header content to " + savedPosition);
                            } else {
                                Logger.logMessage(
                                        "could not move promo header content to " + savedPosition);
                            }
                        }
                    }, 500);
                }

            }

            @Override
            public void onError(String error) {

            }
        });

        // The list is cleared each time, because onHome runs after every onResume request.
        promoListContainer.removeAllViews();
        for (Promo promo : secondPromoRow) {
            PromoListItem promoListItem = new PromoListItem(context, promo, null);
            String categoryName = promo.getCategoryName();
            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // commit runs later on the main thread. By then the item, and so its container id,
                // has been added to promoListContainer below.
                transaction.add(promoListItem.getContainer().getId(),
                        PromoFragment.newInstance(promo.getCategoryId(), 0,
                                "listed_promo_" + categoryName),
                        "listed_promo_" + categoryName);
                transaction.commit();
                promoListContainer.addView(promoListItem);
            } catch (Exception e) {
                Logger.logError(
                        "exception while adding promo fragments " + promo.getCategoryId() + " /// " + promo.getCategoryName() + " /// " + e);
            }
        }

        banners.clear();
        banners.addAll(bannerList);
        bannerAdapter.setBanners(bannerList);

        // TimerTask runs on the Timer's own thread, so each step is posted to the main looper,
        // where the pager can be changed.
        final Handler handler = new Handler(context.getMainLooper());
        bannerTimer = new Timer();
        autoScrollTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps around after the last banner. With 3 banners the pages go 0, 1, 2,
                        // 0 and so on.
                        if (bannerPager.getCurrentItem() < bannerList.size() - 1) {
                            scrollToNextBanner();
                        } else {
                            bannerPager.setCurrentItem(0);
                        }
                    }
                });
            }
        };
        // The first advance comes 5 seconds after scheduling, then every 5 seconds until onPause
        // cancels the timer.
        bannerTimer.schedule(autoScrollTask, 5000, 5000);
    }

    @Override
    public void onResult(boolean passwordExpired) {
        if (passwordExpired) {
            showPasswordExpiredDialog();
        }
    }

    /**
     * Created in onCreate and attached to the pager in onCreateView. onHome fills it with the
     * latest banner list.
     */
    BannerPagerAdapter bannerAdapter;
}
