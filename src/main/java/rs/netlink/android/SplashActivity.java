/*
 * Runs the app's startup sequence behind a rotating promotional animation. When the animation
 * ends, checkForUpdates fetches the minimum and latest versions, and onVersionsLoaded either
 * blocks with a forced-update dialog, offers an update, or calls onStartupReady. onStartupReady
 * logs usage, sends remarketing data, starts the token service and loads brands. Both brand
 * callbacks go on to load notifications, and both notification callbacks open MainActivity and
 * finish the splash. isActive records whether the activity was paused, so the version check runs
 * again on return.
 */
package rs.netlink.android;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.netlink.android.api.ForceUpdateApi;
import rs.netlink.android.entities.NotificationInfo;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.notifications.core.NotificationUtils;
import rs.netlink.android.notifications.core.SendTokenService;
import rs.netlink.android.old.adapters.items.BrandEntry;
import rs.netlink.android.old.account.BrandsApi;
import rs.netlink.android.old.account.NotificationsApi;
import rs.netlink.android.old.account.RemarketingTracker;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.old.config.AppUtils;

public class SplashActivity extends Activity implements BrandsApi.BrandsCallback, NotificationsApi.NotificationsCallback, ForceUpdateApi.VersionCallback {
    /**
     * Kept as a field because onError(int) reads the loader's brand list back to build its
     * message.
     */
    BrandsApi brandsLoader;
    NotificationsApi notificationsLoader;

    private LottieAnimationView animationView;
    private TextView titleText;
    private TextView notificationText;

    /**
     * Numeric form of the version tag, compared against the server's minimum and latest values in
     * onVersionsLoaded.
     */
    private long appVersion;

    private AlertDialog forcedUpdateDialog;
    private AlertDialog optionalUpdateDialog;

    private void setupPromoView() {
        titleText = findViewById(R.id.splashTextButton);
        notificationText = findViewById(R.id.splashNotificationText);

        animationView = findViewById(R.id.mContentAnimationView);
        animationView.addAnimatorListener(animatorListener);

        // The stored counter rotates 1→2→3→1, so each launch saves the next value and shows the
        // following promo.
        int animationCounter = AppPreferences.getInstance(this).getSplashAnimation();

        switch (animationCounter) {
            case 1:
                AppPreferences.getInstance(this).setSplashAnimation(2);
                titleText.setText(R.string.call_us);
                notificationText.setText(R.string.via_call_centre);
                animationView.setAnimation(R.raw.call_centar);
                animationView.playAnimation();
                break;
            case 2:
                AppPreferences.getInstance(this).setSplashAnimation(3);
                titleText.setText(R.string.free_delivery);
                notificationText.setText(R.string.on_the_territory_of_Serbia);
                animationView.setAnimation(R.raw.delivery);
                animationView.playAnimation();
                break;
            case 3:
                AppPreferences.getInstance(this).setSplashAnimation(1);
                titleText.setText(R.string.always_cash_price);
                notificationText.setText(R.string.regardless_of_the_method_of_payment_on_the_site);
                animationView.setAnimation(R.raw.contactless_payment);
                // Only this promo repeats, three more times, which holds the splash longer before
                // onAnimationEnd starts the update check.
                animationView.setRepeatCount(3);
                animationView.playAnimation();
                break;

        }
    }

    /**
     * Starts true. onPause and onStop clear it, onResume re-runs the version check only when it is
     * false, and onVersionsLoaded sets it back.
     */
    private boolean isActive = true;

    /**
     * Each part takes three digits: "2.4.47" becomes 2004047. The server values
     * must be joined the same way for the comparisons to hold. Any other non-digit character makes
     * parseLong throw NumberFormatException.
     */
    private long formatVersionTagToLong(String versionTag) {
        return AppHelper.versionTagToLong(versionTag);
    }

    private void loadBrands() {
        brandsLoader = new BrandsApi(this, this);
        brandsLoader.load();
    }

    private void loadNotifications() {
        notificationsLoader = new NotificationsApi(this, this);
        notificationsLoader.load();
    }

    /**
     * The end of the startup chain, reached only from the notification callbacks. finish removes
     * the splash, so Back does not return to it.
     */
    private void openMainActivity() {

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // NEW_TASK together with CLEAR_TOP starts MainActivity at the top of the task and clears
        // any activities above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // A notification carried in the launch intent is shown after MainActivity has been
        // started.
        handleNotificationIntent();

        // cancelling also reports the end of the animation, which would run the version check again
        animationView.removeAllAnimatorListeners();
        animationView.cancelAnimation();

        finish();
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // Only the end of the animation starts the version check, so the repeats set in
            // setupPromoView delay it.
            checkForUpdates();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * The outcome is only logged; startup never waits for it.
     */
    private void sendRemarketingCode() {
        RemarketingTracker remarketingTracker = new RemarketingTracker(SplashActivity.this, new RemarketingTracker.RemarketingListener() {
            @Override
            public void onRemarketingSent() {
                Logger.logMessage("SPLASH sendRemarketingCode success");
            }

            @Override
            public void onRemarketingError(int errorCode) {
                Logger.logMessage("SPLASH sendRemarketingCode failure " + errorCode);

            }
        });

        remarketingTracker.sendRemarketingCode();
    }

    /**
     * The dialog cannot be cancelled, so the user must either update or let the app exit.
     */
    private void showForcedUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View updateVersionLayoutView = getLayoutInflater().inflate(R.layout.update_versions_manual_dialog, null);
        builder.setView(updateVersionLayoutView);
        RadioGroup versionsGroup = updateVersionLayoutView.findViewById(R.id.radioVersionsGroup);
        Button updateButton = updateVersionLayoutView.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no radio button checked, getCheckedRadioButtonId returns -1, no case
                // matches, and the click does nothing.
                switch (versionsGroup.getCheckedRadioButtonId()) {
                    case R.id.radioPs:
                        openPlayStore();
                        break;
                    case R.id.radioHuaweiStore:
                        openHuaweiStore();
                        break;
                }
            }
        });

        Button laterButton = updateVersionLayoutView.findViewById(R.id.laterButton);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing, finishing and then System.exit(0) ends the process, so the app
                // cannot be used below the minimum version.
                forcedUpdateDialog.dismiss();
                finish();
                System.exit(0);
            }
        });

        forcedUpdateDialog = builder.create();
        forcedUpdateDialog.setCancelable(false);
        forcedUpdateDialog.show();
    }

    /**
     * A failed notifications load still continues startup, with the stored count reset to 0.
     */
    @Override
    public void onNotificationsError(int statusCode) {
        PreferencesManager.getInstance(this).setNotificationCount(0);
        openMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen_activity);

        // "2.4.47" becomes appVersion 2004047.
        String appVersionTag = "2.4.47";
        appVersion = formatVersionTagToLong(appVersionTag);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        setupPromoView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checks after returning from another screen. For example, coming back from a store
        // without updating shows an update dialog again.
        if (!isActive) {
            checkForUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        isActive = false;
    }

    private void checkForUpdates() {
        ForceUpdateApi.fetchVersions(this, this);
    }

    /**
     * Runs only when the installed version is at least the latest one. loadBrands comes last
     * because its callbacks carry the rest of the chain.
     */
    private void onStartupReady() {
        Logger.setUserForCrashlytics(PreferencesManager.getInstance(this).getUser());
        Logger.logTimestamp();

        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        // The stored counter is incremented and its new value returned.
        int counter = preferencesManager.incrementAppStartedCounter();
        long appStartedDate = preferencesManager.getAppStartedDate();
        Logger.logMessage("App started counter: " + counter);
        long interval = System.currentTimeMillis() - appStartedDate;
        // Milliseconds are divided by 86,400,000 and rounded: 36 hours gives 1.5, which rounds to
        // 2 days.
        long days = Math.round(((double) interval) / (1000 * 60 * 60 * 24));
        Logger.logMessage("app first started " + days + " days ago");

        sendRemarketingCode();

        // The token service starts only when Play services are available.
        if (AppUtils.isPlayServicesAvailable(this)) {
            Intent tokenIntent = new Intent(this, SendTokenService.class);
            startService(tokenIntent);
        }

        loadBrands();
    }

    /**
     * Returns true whenever the intent has extras, even if none of them is notificationId.
     */
    private boolean handleNotificationIntent() {
        if (getIntent().getExtras() != null) {
            String notificationId = getIntent().getExtras().getString("notificationId");

            if (notificationId != null) {
                Logger.logMessage("splash - getting notificationId");

                Map<String, String> data = new HashMap<>();
                for (String key : getIntent().getExtras().keySet()) {
                    Object value = getIntent().getExtras().get(key);
                    // Exact class comparison, so only String extras reach the data map and other
                    // types are skipped.
                    if (value.getClass() == String.class) {
                        data.put(key, (String) value);
                    }
                }
                NotificationUtils.showNotification(this, true, NotificationUtils.parseNotification(data, this));
            }
            return true;
        } else {
            Logger.logMessage("splash - NOT getting notificationId");
        }

        return false;
    }

    @Override
    public void onVersionsLoaded(long minimumVersion, long latestVersion) {
        // Reset here so that onResume re-checks only after a new pause.
        isActive = true;

        // With appVersion 2004047: a minimum of 2004050 forces the update. A minimum of 2004000 with
        // a latest of 2004050 offers one, and as 2004047 is odd, that dialog links to the Play Store.
        if (appVersion < minimumVersion) {
            //show forced update dialog

            showForcedUpdateDialog();
        } else if (appVersion < latestVersion) {
            //optional update dialog
            if (appVersion % 2 == 0) {
                showAutoUpdateDialog(false);
            } else {
                showAutoUpdateDialog(true);
            }
        } else {
            onStartupReady();
        }
    }

    private void openHuaweiStore() {
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("appmarket://details?id=" + getPackageName()));
        PackageManager manager = getPackageManager();
        boolean isResolved = false;
        // Activities that handle the appmarket: scheme are searched, and only one from the
        // com.huawei.appmarket package is used.
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.huawei.appmarket")) {
                ComponentName component = new ComponentName(
                        info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(component);
                startActivity(intent);
                isResolved = true;
                break;
            }
        }

        if (!isResolved) {
            //Intent for opening the link in browser
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/YOUR_APP_ID"));
            // When no matching store activity is found, the store page opens in the browser
            // instead.
            startActivity(intent);
        }
    }

    /**
     * Counts the entries whose isRead() is false: five entries with two unread store 2.
     */
    @Override
    public void onNotificationsLoaded(ArrayList<NotificationInfo> response) {
        int notificationCount = 0;

        for (NotificationInfo ni : response) {
            if (!ni.isRead()) {
                notificationCount++;
            }
        }

        PreferencesManager.getInstance(this).setNotificationCount(notificationCount);

        openMainActivity();
    }

    /**
     * Chooses the screen from current connectivity. The splash is not finished, so when
     * NoInternetConnectionActivity closes, onResume runs the version check again because the pause
     * cleared isActive.
     */
    @Override
    public void onError(String errorMessage) {
        if (AppHelper.isNetworkAvailable(this)) {
            Intent intent = new Intent(SplashActivity.this, ServerIsDownActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(SplashActivity.this, NoInternetConnectionActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBrandsLoaded(ArrayList<BrandEntry> response) {
        // Only a non-empty list replaces the stored brands, so a previous list survives an empty
        // response.
        if (response != null && response.size() > 0) {

            AppPreferences.getInstance(SplashActivity.this).setBrands(response);
        }
        loadNotifications();
    }

    @Override
    public void onError(int statusCode) {
        // The toast appears only when no brands are stored. Code 1 means a parse error and code 2
        // no connection. Code 3 shows the text of the loader's first server message. Any
        // other code is formatted into a generic message. Either way, loading continues.
        if (AppPreferences.getInstance(this).getBrands().size() == 0) {
            Toast.makeText(SplashActivity.this,
                    statusCode == 1 ? getString(R.string.error_parsing) :
                            statusCode == 2 ? getString(R.string.error_no_connection) :
                                    statusCode == 3 && brandsLoader.getMessages() != null && brandsLoader.getMessages().size() > 0 ? brandsLoader.getMessages().get(0).getText() : getString(R.string.error_loading, statusCode),
                    Toast.LENGTH_SHORT).show();
        }
        loadNotifications();
    }

    /**
     * usePlayStore chooses the Play Store over the Huawei store for the update button.
     */
    private void showAutoUpdateDialog(final boolean usePlayStore) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View updateVersionLayoutView = getLayoutInflater().inflate(R.layout.update_version_automatically_dialog, null);
        builder.setView(updateVersionLayoutView);

        Button updateButton = updateVersionLayoutView.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usePlayStore) {
                    openPlayStore();
                } else {
                    openHuaweiStore();
                }
            }
        });

        Button laterButton = updateVersionLayoutView.findViewById(R.id.laterButton);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionalUpdateDialog.dismiss();
                onStartupReady();
            }
        });

        optionalUpdateDialog = builder.create();
        optionalUpdateDialog.setCancelable(false);

        optionalUpdateDialog.show();
    }

    //Method to open Google Play Store
    public void openPlayStore() {
        // Tries the market: scheme first. If no activity handles it, ActivityNotFoundException
        // falls back to the Play Store web page.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
