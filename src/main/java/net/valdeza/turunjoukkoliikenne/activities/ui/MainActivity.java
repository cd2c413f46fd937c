/*
 * Runs the app's main screen as a bottom-navigation shell. Each tab is a BaseFragment kept in a
 * SparseArray keyed by its menu item id, and the tabs with the largest totalCount move into a
 * "more" popup. onCreate sets window flags, receivers, the PIN check and update checks. A delayed
 * runStartup then builds the tabs and MainViewModel once through initApp and refreshes ticket
 * state through initStartup. Ticket data from LiveData and local broadcasts flows through
 * applyCachePolicy into the products page, a badge and a notification, while flags such as
 * pendingReload and refreshView carry state between receivers, observers and startup.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.binding.MainActivityBinding;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.NetworkPolicy;

import app.ui.WebPageFragment;
import app.ui.WebShopFragment;
import app.ui.MapWebFragment;
import app.ui.NativeSettingsFragment;
import app.ui.SettingsFragment;
import app.webview.WhitelistWebFragment;
import app.dialog.AppPinDialog;
import changers.ChangersFragment;
import timetables.TimetablesFragment;
import alerts.ServiceInfoFragment;
import alerts.ServiceInfoListener;
import app.model.ApiError;
import app.config.AppSettings;
import app.setup.ShopInitializer;
import app.net.CacheRegistry;
import app.security.LocationProvider;
import app.security.Clock;
import app.user.UserSession;
import app.core.PaymentSdk;
import app.config.FeatureFlags;
import app.common.StatusBarHelper;
import app.common.ErrorHelper;
import app.common.ToastHelper;
import app.common.ImageLoader;
import app.common.LocaleUtils;
import app.common.BrightnessHelper;
import app.common.PinLockManager;
import app.model.ApiResponse;
import app.model.Basket;
import app.model.BoughtProduct;
import app.model.ApiClient;
import model.MerchantInfo;
import app.model.ProductAction;

import java.util.ArrayList;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.NotificationProcessActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;
import net.valdeza.turunjoukkoliikenne.services.TicketNfcCardService;
import net.payiq.vilkku.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Ids of pages that buildBottomMenu moved out of the bottom bar. The 42000 entry shows them in
     * a popup, and selectFragment selects 42000 when one of them is shown. Each id is inserted at
     * the front as it is moved, so the list ends in ascending totalCount: counts 4, 5, 6 and 8
     * give [42004, 42003, 42006, 42001].
     */
    ArrayList<Integer> moreMenuIds = new ArrayList<>();

    AppUpdateManager appUpdateManager;

    /**
     * Registered with appUpdateManager in onCreate and removed in onStop; it forwards each install
     * state to onInstallStateChanged.
     */
    InstallStateUpdatedListener installStateListener = this::onInstallStateChanged;

    /**
     * Every page, keyed by its bottom-navigation item id (42001 to 42006, R.id.menu_shop,
     * R.id.menu_products). The get...Fragment helpers read it, and clearFragments and
     * ensureShopTab empty it.
     */
    private final SparseArray<BaseFragment> fragments = new SparseArray<>();
    /**
     * Page now on screen. onNavigationItemSelected switches only when the selected item id differs
     * from its page index. showWebShopFragment and showProductsFragment set it directly before the
     * menu item is selected.
     */
    private BaseFragment currentFragment = null;

    private Runnable dialogRunnable;
    /**
     * Runs the delayed PIN dialog. scheduleRefresh drops every message queued on it before posting
     * dialogRunnable, so at most one PIN dialog is pending.
     */
    private Handler handler;

    /**
     * Null until initApp creates it in the first runStartup. applyCachePolicy, purchaseReceiver
     * and initStartup dereference it, so they rely on startup having run.
     */
    private MainViewModel viewModel = null;
    private MainActivityBinding binding;
    /**
     * Set by the first runStartup so that initApp builds the tabs and observers only once per
     * activity instance.
     */
    private boolean appStarted = false;
    /**
     * Read from the FAST_LOGIN intent extra and handed to viewModel.setAutoLogin in initApp.
     */
    private boolean fastLogin = false;

    /**
     * Becomes true after ten taps on the toolbar logo; from then on updateSecureFlag no longer
     * adds FLAG_SECURE.
     */
    private boolean screenshotsEnabled = false;
    /**
     * Only ever grows, so every tap from the tenth on repeats the toast.
     */
    private int screenshotTapCount = 0;

    /**
     * Static record of the receivers registered with LocalBroadcastManager. unregisterReceivers
     * acts only on receivers found here and removes them, so a second call does nothing. Being
     * static, the list is shared by all instances of this activity.
     */
    private static final List<BroadcastReceiver> receiverRegistry = new ArrayList<>();
    /**
     * Static, so one lock is shared across instances. Each onCreate replaces it with a new lock,
     * and showWebShopFragment releases it when it is still held.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Handles RELOAD_USER. After the caches are cleared, the non-null "force_skip_cache" policy
     * takes applyCachePolicy's first branch, so the view model gets a quick request with exactly
     * that policy.
     */
    private final BroadcastReceiver userReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            if (intent.getAction().equals("RELOAD_USER")) {
                // remove the user related cached data too
                AppSettings.getInstance().clearCaches();
                // After the cached replies have been cleared, the next request skips the cache.
                applyCachePolicy("force_skip_cache", true);
            }
        }
    };
    /**
     * Handles RELOAD_WEBSHOP. An existing shop page is hidden, restarted and, when it is a
     * WebPageFragment, reloaded. When no shop page exists yet, pendingReload lets initApp refresh
     * it once the pages are built.
     */
    private final BroadcastReceiver webShopReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            if (intent.getAction().equals("RELOAD_WEBSHOP")) {
                if (getShopFragment() != null) {
                    getShopFragment().onHide();
                    getShopFragment().onLoadStart();
                    if (getShopFragment() instanceof WebPageFragment)
                        ((WebPageFragment) getShopFragment()).reloadPage();
                } else {
                    pendingReload = true;
                }
            }
        }
    };
    /**
     * Handles RELOAD_PERILLE the same way: it refreshes page 42005 now, or leaves pendingReload
     * for initApp when that page does not exist yet.
     */
    private final BroadcastReceiver perilleReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            if (intent.getAction().equals("RELOAD_PERILLE")) {
                if (getPerilleFragment() != null) {
                    getPerilleFragment().onRefresh();
                } else {
                    pendingReload = true;
                }
            }
        }
    };
    /**
     * Handles a completed web-shop purchase: the cached response's basket goes to the products
     * page and the shop restarts loading. PurchaseResultState defaults to -1 when missing, so only
     * an explicit RESULT_OK also brings the products page forward through refreshCurrentFragment.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null &&
                    intent.getAction().equals("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED")) {
                int resultState = intent.getIntExtra("PurchaseResultState", -1);
                final ApiResponse storedResponse = viewModel.loadCachedResponse();
                if (storedResponse != null) {
                    final Basket basket = (Basket) storedResponse.getData();
                    getProductsFragment().onTransactionsLoaded(basket);
                    if (getShopFragment() != null)
                        getShopFragment().onLoadStart();
                }
                if (resultState == Activity.RESULT_OK)
                    refreshCurrentFragment();
            }
        }
    };

    /**
     * Limits the email-verification message to one showing per activity instance.
     */
    private boolean emailVerifyShown = false;
    /**
     * Null when HIDE_MAIN_TITLE is enabled, in which case updateToolbarTitle leaves the title and
     * bar color unchanged.
     */
    private TextView titleView;

    private boolean unusedFlag = false;

    /**
     * Set from the REFRESH_VIEW_ID extra of a refresh-ticket broadcast. applyCachePolicy consumes
     * it by calling onStateChanged(true, 3) on the products page and then resets it to false.
     */
    private boolean refreshView = false;
    /**
     * Set when a reload broadcast finds no target page, or after a login or purchase error.
     * initApp refreshes the shop and 42005 pages and clears it.
     */
    private boolean pendingReload = false;
    /**
     * Built by initApp and shown by onBackPressed.
     */
    private Dialog exitDialog = null;
    /**
     * Handles refresh-ticket broadcasts, where the CACHE_POLICY_ID extra picks applyCachePolicy's
     * path. "cache_rules" becomes a quick request with a null policy, and any other string is
     * passed on unchanged. A missing extra (null) reprocesses the stored transaction result
     * locally. SCROLL_TO_PRODUCTS_ID true then brings the products page forward.
     */
    private BroadcastReceiver refreshTicketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null &&
                    intent.getAction().equals("ProductsListFragment.ACTION_ON_REFRESH_TICKET")) {
                boolean scrollToProducts =
                        intent.getBooleanExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", false);
                refreshView =
                        intent.getBooleanExtra("ProductsListFragment.REFRESH_VIEW_ID", false);
                String cachePolicy =
                        intent.getStringExtra("ProductsListFragment.CACHE_POLICY_ID");
                applyCachePolicy(cachePolicy, refreshView);
                if (scrollToProducts) {
                    refreshCurrentFragment();
                }
            }
        }
    };
    /**
     * Comes from the RELOAD_TRANSACTIONS extra; when set, runStartup queues one more "cache_rules"
     * quick request after initStartup.
     */
    private boolean reloadTransactions = false;
    /**
     * 0 for the initial map URL and after switching back to the signed shop URL, 1 after switching
     * to the support URL. toggleMapMode flips it and updateModeIcon reads it.
     */
    private int mapMode = 0;

    /**
     * Given to the products page through setCallback so that page can bring the shop page forward.
     */
    final BaseFragment.Callback shopRequestListener = this::onShowShopRequested;
    /**
     * Given to ServiceInfoFragment; it hides the badge on item 42003.
     */
    final ServiceInfoListener serviceInfoListener = this::clearServiceBadge;

    public MainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainActivityBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        // Registered here and removed in onStop. The same manager also serves the startup and
        // resume update queries.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.registerListener(installStateListener);

        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The tap counter that can lift FLAG_SECURE is wired only when ALLOW_DEMO_SCREENSHOTS is
        // enabled.
        if (FeatureFlags.getInstance().isEnabled("ALLOW_DEMO_SCREENSHOTS")) {
            binding.toolbarLogo.setOnClickListener(this::onScreenshotTap);
        }

        PowerManager powerManager = null;
        // The timeout 10 * 60 * 1000 * 100L is 60,000,000 ms, which is 1,000 minutes; the product
        // becomes long at 100L. Failures, including a null power manager, are only logged so that
        // creation continues.
        try {
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);

            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PayiQMain::MainWLTag");
            if (wakeLock != null) {
                wakeLock.acquire(10 * 60 * 1000 * 100L);
            } else {
                Log.e("MainActivity", "Acquiring a lock failed");
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Acquiring power manager for a lock failed. " + e.getMessage());
        }

        ShopInitializer.initialize(this);

        binding.bottomNavigation.setOnItemSelectedListener(this::onNavigationSelected);

        boolean forceLanguageChange = false;

        // FAST_LOGIN and LANGUAGE_CHANGE_RESTART default to false when absent; a language-change
        // restart skips the PIN check below.
        Intent intention = getIntent();
        if (intention != null) {
            fastLogin = intention.getBooleanExtra("FAST_LOGIN", false);
            forceLanguageChange = intention.getBooleanExtra("LANGUAGE_CHANGE_RESTART", false);
        }

        BrightnessHelper.getInstance().storeOriginalBrightness(this);
        // screenshotsEnabled is still false at this point, so the window always starts with
        // FLAG_SECURE.
        if (!screenshotsEnabled)
            addSecureFlag();

        // The location button toggles the map URL and reload refreshes the map page. mainSearch
        // refreshes page 42005 and help opens help for it. The alert button opens the
        // restricted-data dialog, and externalShops lists the other shops.
        binding.locationButton.setOnClickListener(this::toggleMapMode);
        binding.reloadButton.setOnClickListener(this::reloadMap);
        binding.mainSearchButton.setOnClickListener(this::reloadPerille);
        binding.helpButton.setOnClickListener(this::onHelpButtonClick);
        binding.alertButton.setOnClickListener(this::onRestrictedDataClick);
        binding.externalShopsButton.setOnClickListener(this::onExternalShopsClick);

        // Receivers are live from here on, before runStartup has built the pages or the view
        // model.
        registerReceivers();

        if (FeatureFlags.getInstance().isEnabled("HIDE_MAIN_TITLE")) {
            LinearLayout container = findViewById(R.id.layout_toolbar_title);
            container.setVisibility(View.INVISIBLE);
            titleView = null;
        } else {
            titleView = (TextView) findViewById(R.id.toolbar_title);
        }

        if (intention != null) {
            // This local copy shadows the field of the same name and is only stored into it.
            boolean reloadTransactions = intention.getBooleanExtra("RELOAD_TRANSACTIONS", false);
            this.reloadTransactions = reloadTransactions;
        }
        try {
            // A failed token fetch is logged and dropped, and a successful one is passed to the
            // API client. Exceptions thrown while starting the fetch are ignored.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("MainActivity", "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            PaymentSdk.getInstance().getApiClient().onFcmTokenChanged(token);
                        }
                    });
        } catch (Exception e) {
        }
        // handler and dialogRunnable must exist before refreshIfNeeded, because scheduleRefresh
        // posts the runnable on this handler.
        handler = new Handler(getMainLooper());
        dialogRunnable = createDialogRunnable();
        // Skipped for a language-change restart, so that restart shows no PIN dialog.
        if (!forceLanguageChange)
            refreshIfNeeded();
        registerUpdateCallbacks();
    }

    /**
     * Registers each receiver for exactly one action and records it in receiverRegistry for
     * unregisterReceivers.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(purchaseReceiver, new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));
        receiverRegistry.add(purchaseReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshTicketReceiver,
                new IntentFilter("ProductsListFragment.ACTION_ON_REFRESH_TICKET"));
        receiverRegistry.add(refreshTicketReceiver);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(userReloadReceiver, new IntentFilter("RELOAD_USER"));
        receiverRegistry.add(userReloadReceiver);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(webShopReloadReceiver, new IntentFilter("RELOAD_WEBSHOP"));
        receiverRegistry.add(webShopReloadReceiver);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(perilleReloadReceiver, new IntentFilter("RELOAD_PERILLE"));
        receiverRegistry.add(perilleReloadReceiver);
    }

    /**
     * Unregisters the purchase and refresh-ticket receivers when receiverRegistry holds them, then
     * nulls the fields so a repeat call skips them. Exceptions are logged.
     */
    private void unregisterReceivers() {
        try {
            if (purchaseReceiver != null) {
                if (receiverRegistry.contains(purchaseReceiver)) {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
                    receiverRegistry.remove(purchaseReceiver);
                    purchaseReceiver = null;
                }
            }
            if (refreshTicketReceiver != null) {
                if (receiverRegistry.contains(refreshTicketReceiver)) {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshTicketReceiver);
                    receiverRegistry.remove(refreshTicketReceiver);
                    refreshTicketReceiver = null;
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "onDestroy unregister Exception", e);
        }
    }

    /**
     * Called once from onCreate; only a successful query reaches onUpdateAvailable.
     */
    private void registerUpdateCallbacks() {
        // attempt an initial update if it is possible
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::onUpdateAvailable);
    }

    /**
     * Runs on every onResume, so a download that finished while the install listener was
     * unregistered still produces the snackbar.
     */
    private void registerUpdateListener() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(this::onUpdateDownloadedCheck);
    }

    /**
     * Starts the flow only when availability equals 2 and update type 0 is allowed; the same type
     * 0 is passed to startUpdateFlowForResult.
     */
    private void onUpdateAvailable(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(0)) {
            startFlexibleUpdate(appUpdateInfo);
        }
    }

    /**
     * Install states other than 11 are ignored.
     */
    private void onInstallStateChanged(InstallState installState) {
        if (installState.installStatus() == 11)
            showUpdateSnackbar();
    }

    /**
     * Same status check as onInstallStateChanged, driven by the query in registerUpdateListener
     * rather than by the listener.
     */
    private void onUpdateDownloadedCheck(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == 11) {
            showUpdateSnackbar();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {

    }


    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        // Apply the current app language before Activity creation
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }

    /**
     * Each tap increments the counter. Taps one to nine do nothing. The tenth and every later tap
     * show the toast, set screenshotsEnabled and clear FLAG_SECURE.
     */
    private void onScreenshotTap(View ignoredView) {
        screenshotTapCount++;
        if (screenshotTapCount >= 10) {
            Toast.makeText(this, "Screenshots are now enabled!", Toast.LENGTH_LONG).show();
            screenshotsEnabled = true;
            clearSecureFlag();
        }
    }

    /**
     * Uses update type 0 and request code 139. A failed send only prints its stack trace, and
     * nothing retries.
     */
    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, this, 139);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Indefinite, so it stays until the user acts. It is anchored to the bottom navigation so it
     * sits above the tabs, and its action runs completeUpdate.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.bottom_navigation),
                R.string.inapp_update_message,
                Snackbar.LENGTH_INDEFINITE
        );
        snackbar.setAnchorView(findViewById(R.id.bottom_navigation));
        snackbar.setAction(R.string.inapp_update_action, this::onUpdateActionClick);
        snackbar.setActionTextColor(getResources().getColor(R.color.primaryColor));
        snackbar.show();
    }

    private void onUpdateActionClick(View view) {
        appUpdateManager.completeUpdate();
    }



    @Override
    protected void onDestroy() {
        unregisterReceivers();
        // viewModel is null-checked because onDestroy can run before runStartup created it.
        if (viewModel != null)
            viewModel.stop();
        clearFragments();
        currentFragment = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserSession session = UserSession.getInstance();

        if (!session.isVirtualUser()) {
            PinLockManager.getInstance().updateTimestamp();
        }

        // Releases the preferred NFC service chosen by setPreferredNfcService; NFC errors are only
        // logged.
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                CardEmulation emulation = CardEmulation.getInstance(nfcAdapter);
                emulation.unsetPreferredService(this);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error setting NFC default", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before Android Q, startup is scheduled here; from Q on, onTopResumedActivityChanged
        // schedules it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            scheduleStartup();

        registerUpdateListener();

        // When resuming on page 42006, the user moves to the products page if it holds products,
        // otherwise to the shop. Only when neither applies is the changers page marked for reload.
        if (currentFragment != null && currentFragment.getPageIndex() == 42006) {
            if (getProductsFragment() != null && ((ProductsListFragment) getProductsFragment()).getProductCount() > 0) {
                showFragment(getProductsFragment());
            } else if (getShopFragment() != null) {
                showFragment(getShopFragment());
            } else {
                ((ChangersFragment) getChangersFragment()).setNeedsReload(true);
            }
        }
    }

    /**
     * Posts runStartup after 100 ms on a new main-looper Handler rather than the handler field, so
     * scheduleRefresh's removeCallbacksAndMessages cannot cancel it. Each call posts again, and
     * appStarted keeps initApp to a single run.
     */
    public void scheduleStartup() {
        MainActivity activity = this;
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(activity::runStartup, 100);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads the main background with Picasso's OFFLINE network policy unless HIDE_BACKGROUND
        // is enabled, logging failures. Location updates then start on every onStart.
        try {
            ImageLoader.init(this);
            ImageView imageView = (ImageView) findViewById(R.id.mainBackgroundImage);
            if (!FeatureFlags.getInstance().isEnabled("HIDE_BACKGROUND"))
                ImageLoader.loadImage(this, imageView, "background_main", NetworkPolicy.OFFLINE);
        } catch (Exception e) {
            Log.e("MainActivity", "exception in reloading bg", e);
        }
        LocationProvider.getInstance().start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the install listener added in onCreate. After a restart, the resume check in
        // registerUpdateListener covers updates that were downloaded meanwhile.
        appUpdateManager.unregisterListener(installStateListener);
    }

    /**
     * Window errors are logged and ignored. Used by the screenshot unlock and by
     * updateSecureFlag(true).
     */
    private void clearSecureFlag() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            Log.e("MainActivity", "Could not set window flags", e);
        }
    }

    /**
     * Window errors are logged and ignored. Used on creation and by updateSecureFlag(false) while
     * screenshots stay locked.
     */
    private void addSecureFlag() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            Log.e("MainActivity", "Could not set window flags", e);
        }
    }

    @Override
    public void onTopResumedActivityChanged(boolean topResumedActivity) {
        super.onTopResumedActivityChanged(topResumedActivity);
        // From Android Q on, startup is scheduled each time this activity becomes the top resumed
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && topResumedActivity)
            scheduleStartup();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        try {
            // Back is swallowed while the current page reports a pending load. Otherwise the exit
            // dialog asks for confirmation, and exitConfirmed runs the default back handling.
            if (getCurrentFragment() == null || !getCurrentFragment().hasPendingLoad()) {
                exitDialog.show();
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Exception " + e.getMessage());
        }
    }

    /**
     * showTickets is true only on the first runStartup. The preferred NFC service is set after 500
     * ms, once the window can have focus. The basket comes from the live transaction result, else
     * from the cached response, and feeds the notification and the products page.
     */
    private void initStartup(boolean showTickets) {
        PaymentSdk.getInstance().setContextValue(this);
        if (viewModel != null) {
            viewModel.registerAlertListener();
        }
        final MainActivity activity = MainActivity.this;
        final Handler handler = new Handler(getMainLooper());
        handler.postDelayed(activity::setPreferredNfcService, 500);

        BrightnessHelper.getInstance().storeOriginalBrightness(this);

        try {
            if (getProductsFragment() != null) {
                ensureProductsTab();
            }

            // applyCachePolicy maps "cache_rules" to null, so this queues a quick request with no
            // policy.
            applyCachePolicy("cache_rules", refreshView);

            ApiResponse storedResponse = viewModel.getTransactionResult().getValue();

            Basket basket = null;
            if (storedResponse != null) {
                try {
                    basket =
                            ((ApiResponse) viewModel.getTransactionResult().getValue()).getData(Basket.class);
                } catch (Exception e) {
                    Log.e("MainActivity", " ", e);
                }
            } else {
                try {
                    basket = viewModel.loadCachedResponse().getData(Basket.class);
                } catch (Exception e) {
                    Log.e("MainActivity", " ", e);
                }
            }
            // When the first run finds at least one active product, the products page is brought
            // forward or refreshed.
            if (basket != null && BoughtProduct.getActiveProducts(basket).size() > 0) {
                if (showTickets)
                    refreshCurrentFragment();
            }

            // Unlike the applyCachePolicy call above, this passes the "cache_rules" string itself
            // to the view model.
            viewModel.scheduleQuickRequest("cache_rules");

            updateTicketNotification(basket);
            getProductsFragment().onTransactionsLoaded(basket);

        } catch (Exception e) {
            Log.e("MainActivity", "Exception when scrolling to view ", e);
        }

        // An email containing "emailverify" triggers the pending-verification message, at most
        // once per activity instance.
        if (!emailVerifyShown) {
            String email = PaymentSdk.getInstance().getApiClient().getEmail();
            if (!email.isEmpty() && email.contains("emailverify")) {
                showSnackbar(getString(R.string.common_emailverify_pending));
                emailVerifyShown = true;
            }
        }

        // The alert button shows only for an unverified phone while the device is online.
        if (isRestrictedDataDialogNeeded()) {
            binding.alertButton.setVisibility(View.VISIBLE);
        } else {
            binding.alertButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the share code from the API client's getCountry value. A non-empty value opens
     * ReceiveShareCodeActivity with it in the SHARECODE extra, reusing that activity when it is
     * already on top.
     */
    public void handleShareCode() {
        String shareCode = PaymentSdk.getInstance().getApiClient().getCountry();
        if (shareCode != null && !shareCode.isEmpty()) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, ReceiveShareCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("SHARECODE", shareCode);
            startActivity(intent);
        }
    }

    /**
     * A verified phone never needs the dialog; otherwise the result is the online state from
     * PaymentSdk.
     */
    private boolean isRestrictedDataDialogNeeded() {
        if (PaymentSdk.getInstance().getApiClient().isPhoneVerified()) {
            return false;
        } else {
            return PaymentSdk.getInstance().isOnline(this);
        }
    }

    /**
     * The window tweaks are optional and their errors are ignored. The checkbox starts from
     * isPhoneVerified, and each click goes to setServiceInfoHidden.
     */
    private void showRestrictedDataDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (Exception ignored) {
        }
        dialog.setContentView(R.layout.dialog_restricted_background_data);

        Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> closeDialog(dialog, v));

        Button buttonSettings = (Button) dialog.findViewById(R.id.buttonPhoneSettings);
        buttonSettings.setOnClickListener(v -> onDataSettingsClick(dialog, v));

        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkboxGoAway);
        checkBox.setChecked(PaymentSdk.getInstance().getApiClient().isPhoneVerified());
        checkBox.setOnClickListener((view) -> onGoAwayClick(checkBox, view));
        dialog.show();
    }

    private void onDataSettingsClick(Dialog dialog, View view) {
        dialog.dismiss();
        openDataSettings();
    }

    /**
     * Checked hides the alert button and unchecked shows it; the same value is stored through the
     * API client's setAutoLogin.
     */
    private void setServiceInfoHidden(boolean checked) {
        if (checked) {
            binding.alertButton.setVisibility(View.GONE);
        } else {
            binding.alertButton.setVisibility(View.VISIBLE);
        }

        PaymentSdk.getInstance().getApiClient().setAutoLogin(checked);
    }

    /**
     * API 28 and up opens the data usage settings; older versions open the wireless settings.
     */
    private void openDataSettings() {
        if (Build.VERSION.SDK_INT >= 28) {
            Intent mobileDataIntent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
            startActivity(mobileDataIntent);
        } else {
            Intent wifi = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(wifi);
        }
    }

    /**
     * Synchronized, and run once per instance by runStartup. Pages are cleared, then the shop page
     * is created first and becomes current, and the optional tabs follow. The view model must
     * exist before ensureProductsTab, whose showProductsFragment reads its login result.
     * buildBottomMenu runs after every page is in the map.
     */
    private synchronized void initApp() {
        clearFragments();
        ensureShopTab();
        setupTabs();

        TicketNfcCardService.setTicketSource(new NfcCardProvider());

        // ViewModelProvider returns the instance scoped to this activity, which is kept across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        viewModel.setLoginError(false);
        viewModel.setAutoLogin(fastLogin);
        viewModel.resume();
        // Observers follow this activity's lifecycle. Transaction results refresh tickets and
        // alerts show the badge. Login errors open the error dialog, and login results go to
        // onPurchaseStateChanged.
        viewModel.getTransactionResult().observe(this, this::onTicketChanged);
        viewModel.getAlertsAvailable().observe(this,
                this::onAlertsAvailableChanged);
        viewModel.getLoginError().observe(this, this::onLoginErrorChanged);
        viewModel.getLoginResult().observe(this, this::onPurchaseStateChanged);

        ensureProductsTab();

        buildBottomMenu();

        exitDialog = createExitDialog();
        createNotificationChannel();

        // Consumes reloads requested before the pages existed. pendingReload is cleared whether or
        // not the pages were found.
        if (pendingReload) {
            WebPageFragment ss = (WebPageFragment) getShopFragment();
            if (ss != null) {
                ss.onHide();
                ss.onRefresh();
            }
            BaseFragment pp = getPerilleFragment();
            if (pp != null)
                pp.onRefresh();
            pendingReload = false;
        }
        // Fast login, share-code handling and the alert listener run only after all observers are
        // attached.
        viewModel.tryFastLogin();
        handleShareCode();
        viewModel.registerAlertListener();
        if (FeatureFlags.getInstance().isEnabled("SHOW_SERVICE_INFO"))
            viewModel.requestAlerts();
    }

    /**
     * Only true opens the dialog, 500 ms later on the main looper; false and null do nothing.
     */
    private void onLoginErrorChanged(Boolean value) {
        if (value != null && value.booleanValue()) {
            final Handler handler = new Handler(getMainLooper());
            handler.postDelayed(this::showTicketDialogDelayed, 500);
        }
    }

    /**
     * Marks a pending reload and passes the current transaction result, which may be null, to
     * ErrorHelper.
     */
    private void showTicketDialogDelayed() {
        pendingReload = true;
        ApiResponse storedResponse = viewModel.getTransactionResult().getValue();
        showTicketDialog(storedResponse);
    }

    /**
     * Only true shows the badge. false leaves an existing badge visible; clearServiceBadge is what
     * hides it.
     */
    private void onAlertsAvailableChanged(Boolean value) {
        if (value) {
            showServiceBadge();
        }
    }

    /**
     * Maps the response state to a status: "accept" is 0, "pending" 1, "reject" 2, "error" 3 and
     * anything else -1. Accept and pending do nothing, and reject and error go to ErrorHelper.
     * Error also sets pendingReload. A null response or state throws inside the try and is only
     * logged.
     */
    private void onPurchaseStateChanged(ApiResponse response) {
        try {
            int status = -1;
            switch (response.getState()) {
                case "accept":
                    status = 0;
                    break;
                case "pending":
                    status = 1;
                    break;
                case "reject":
                    status = 2;
                    break;
                case "error":
                    status = 3;
                    break;
                default:
                    break;
            }
            switch (status) {
                case 0:
                    break;
                case 1:
                    break; // skip
                case 2: {
                    Log.e("MainActivity", "callback reject: " + ApiError.from(response).getMessage());
                    final FragmentManager fm = getSupportFragmentManager();
                    ErrorHelper.handleError(fm, this, response);
                }
                break;
                case 3:
                    // Error code 5 gets its own log line but is otherwise handled like any other
                    // error.
                    if (response.getErrorCode() == 5) {
                        Log.e("MainActivity", "onComplete. Invalid login");
                    }
                    FragmentManager fm = getSupportFragmentManager();
                    pendingReload = true;
                    ErrorHelper.handleError(fm, this, response);
                    break;
                default:
                    Log.e("MainActivity", "Error, in middle state.. ? ");
                    break;
            }
        } catch (Exception e) {
            Log.e("MainActivity", "onChanged exception", e);
        }
    }

    /**
     * Each new transaction result is reprocessed locally through applyCachePolicy's null-policy
     * branch, using the current refreshView.
     */
    private void onTicketChanged(ApiResponse responseData) {
        try {
            applyCachePolicy(null, refreshView);
        } catch (Exception e) {
            Log.e("MainActivity", "onChanged exception", e);
        }
    }

    /**
     * Hands any response, including null, to ErrorHelper together with the support fragment
     * manager.
     */
    public void showTicketDialog(ApiResponse storedResponse) {
        final FragmentManager fm = getSupportFragmentManager();
        ErrorHelper.handleError(fm, this, storedResponse);
    }

    /**
     * Shows the badge on item 42003 in the badge color; clearServiceBadge hides it again.
     */
    private void showServiceBadge() {
        final BadgeDrawable drawable = binding.bottomNavigation.getOrCreateBadge(42003);
        drawable.setVisible(true);
        drawable.setBackgroundColor(getResources().getColor(R.color.badge_bg_color));
    }

    /**
     * The PIN dialog is scheduled only for a registered consumer (not the device's virtual user)
     * whose lock has timed out. onPause refreshes the lock's timestamp under the same condition.
     */
    public void refreshIfNeeded() {
        final UserSession session = UserSession.getInstance();

        if (!session.isVirtualUser() &&
                PinLockManager.getInstance().isTimedOut()) {
            scheduleRefresh();
        }
    }

    /**
     * Removes every DialogFragment tagged "AppPinDialog" with commitNow, so it is gone before a
     * new one is posted.
     */
    public synchronized void removeAppPinDialogs() {
        final FragmentManager fm = getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof DialogFragment) {
                String tag = fragment.getTag();
                if (tag != null && tag.equals("AppPinDialog")) {
                    fm.beginTransaction().remove(fragment).commitNow();
                }
            }
        }
    }

    /**
     * Removing old dialogs and every queued message first leaves at most one PIN dialog, and the
     * new one appears after 500 ms.
     */
    private void scheduleRefresh() {

        removeAppPinDialogs();

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(dialogRunnable, 500L);
    }

    /**
     * The fragment manager is captured when the runnable is built in onCreate.
     */
    private Runnable createDialogRunnable() {
        final FragmentManager fm = getSupportFragmentManager();

        return () -> showStartDialog(MainActivity.this, fm);
    }

    /**
     * Static, so it only uses the activity and manager passed in; failures are logged.
     */
    private static void showStartDialog(FragmentActivity activity, FragmentManager fm) {
        try {
            AppPinDialog dlg = new AppPinDialog(activity, false);
            dlg.showDialog(fm, dlg);
        } catch (Exception e) {
            Log.e("MainActivity", "Exception in starting app");
        }
    }

    /**
     * resetTransactions is true only on the first call, when initApp also runs. The background
     * load repeats onStart's and has its own try, so a startup failure does not skip it.
     */
    private void runStartup() {
        try {
            boolean resetTransactions = !appStarted;
            if (!appStarted)
                initApp();
            appStarted = true;
            initStartup(resetTransactions);
            if (reloadTransactions) {
                viewModel.scheduleQuickRequest("cache_rules");
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Exception in starting app");
        }

        try {
            ImageLoader.init(this);
            ImageView imageView = (ImageView) findViewById(R.id.mainBackgroundImage);
            if (!FeatureFlags.getInstance().isEnabled("HIDE_BACKGROUND"))
                ImageLoader.loadImage(this, imageView, "background_main", NetworkPolicy.OFFLINE);
        } catch (Exception e) {
            Log.e("MainActivity", "exception in reloading bg", e);
        }
    }

    /**
     * Each optional tab needs its feature flag and a usable URL. Service info needs a description
     * longer than three characters here, while ensureServiceInfoTab only needs it non-empty.
     * Changers require getChangersEnabled to be exactly TRUE, so null counts as off.
     */
    public void setupTabs() {
        if (FeatureFlags.getInstance().isEnabled("SHOW_TIMETABLES")) {
            final String timeTableUrl = PaymentSdk.getInstance().getTimetablesUrl();
            if (timeTableUrl != null && timeTableUrl.length() > 0) {
                ensureTimetablesTab();
            }
        }

        if (FeatureFlags.getInstance().isEnabled("SHOW_SERVICE_INFO")) {
            final String descriptionUrl = PaymentSdk.getInstance().getShopDescription();

            if (descriptionUrl != null && descriptionUrl.length() > 3)
                ensureServiceInfoTab();
        }

        if (FeatureFlags.getInstance().isEnabled("SHOW_MAP_VIEW")) {
            final String signedUrl = PaymentSdk.getInstance().getSignedUrl();

            if (signedUrl != null && signedUrl.length() > 0)
                ensureMapTab();
        }

        if (FeatureFlags.getInstance().isEnabled("SHOW_PERILLE")) {
            final String locatorUrl = PaymentSdk.getInstance().getLocatorUrl();
            if (locatorUrl != null && locatorUrl.length() > 0)
                ensurePerilleTab(locatorUrl);
        }

        if (FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS")) {
            if (Boolean.TRUE.equals(PaymentSdk.getInstance().getApiClient().getChangersEnabled())) {
                ensureChangersTab();
            }
        }

        // The device's virtual user gets SettingsFragment and a registered consumer gets
        // NativeSettingsFragment. Both use id 42001, so whichever is added first stays.
        if (UserSession.getInstance().isVirtualUser()) {
            ensureGuestSettingsTab();
        } else {
            ensureSettingsTab();
        }
    }

    /**
     * Id 2 is the same id that updateTicketNotification posts under.
     */
    public void cancelTicketNotification() {
        // Find the notification and remove it
        int notificationId = 2;

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.cancel(notificationId);
    }

    /**
     * The channel is built with default importance but lowered to low before registration. It is
     * therefore registered as low importance, with no vibration, lights or sound, and public
     * lock-screen visibility. Its id must match the one updateTicketNotification uses.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            final String CHANNEL_ID = "ProductsChannel";
            final String CHANNEL_NAME = getString(R.string.app_name);
            final String CHANNEL_DESCRIPTION = "";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription(CHANNEL_DESCRIPTION);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setSound(null, null);

            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Any active product sets the badge. The notification counts only products usable now and not
     * redeemed, and times out after the longest remaining time. Example: remaining times of
     * 600,000 and 1,800,000 ms give a 30-minute timeout. With no usable product, the notification
     * is cancelled and the badge hidden.
     */
    private void updateTicketNotification(Basket basket) {
        if (basket == null) return; // prevent nullpointer exception

        ArrayList<BoughtProduct> products = BoughtProduct.getActiveProducts(basket);

        int activeCount = products.size();

        if (activeCount > 0) {
            setProductsBadgeCount(activeCount);

            final String CHANNEL_ID = "ProductsChannel";
            final int notificationId = 2;

            Intent intention = new Intent(this,
                    NotificationProcessActivity.class);
            // From Android 12 (S) a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
            // used there and no flag before.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intention,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

            // only products that are usable now and not yet redeemed are considered running
            ArrayList<BoughtProduct> needRunOut = new ArrayList<>();
            for (BoughtProduct product : products) {
                if (product.isUsableAt(Clock.getInstance().now()) && !product.isRedeemed()) {
                    needRunOut.add(product);
                }
            }

            long maxFound = 0L;

            for (BoughtProduct activeProduct : needRunOut) {
                long remaining = activeProduct.getRemainingMillis(Clock.getInstance().now());
                if (maxFound < remaining)
                    maxFound = remaining;
                if (needRunOut.size() == 1) {
                    activeProduct.getProductSku();
                }
            }


            if (needRunOut.size() > 0) {
                final String newMessage = this.getString(R.string.show_tickets);
                final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.logo_notification)
                        .setContentTitle(this.getString(R.string.app_name))
                        .setContentText(newMessage)
                        .setPriority(-1)
                        .setContentIntent(contentIntent)
                        .setTimeoutAfter(maxFound)
                        .setDefaults(0)
                        .setSound(null)
                        .setAutoCancel(false);
                final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                notificationManager.notify(notificationId, notificationBuilder.build());
            } else {
                cancelTicketNotification();
                clearProductsBadge();
            }
        } else {
            cancelTicketNotification();
            clearProductsBadge();
        }
    }

    /**
     * A single product shows a dot without a number; two or more show the count.
     */
    private void setProductsBadgeCount(int activeCount) {
        final BadgeDrawable drawable = binding.bottomNavigation.getOrCreateBadge(R.id.menu_products);
        drawable.setVisible(true);
        if (activeCount > 1) {
            drawable.setNumber(activeCount);
        } else {
            drawable.clearNumber();
        }
        drawable.setBackgroundColor(getResources().getColor(R.color.badge_bg_color));
        drawable.setBadgeTextColor(getResources().getColor(R.color.badge_text_color));
    }

    private void clearProductsBadge() {
        final BadgeDrawable drawable = binding.bottomNavigation.getOrCreateBadge(R.id.menu_products);
        drawable.setVisible(false);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void closeDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * A non-null policy only queues a quick request, with "cache_rules" turned into null. A null
     * policy reprocesses the stored transaction result. Its basket, or the cached response's
     * basket when that is null, updates the notification, and on success also the products and
     * shop pages. With no stored result, the products page gets null, the shop restarts loading
     * and ErrorHelper receives null.
     */
    private void applyCachePolicy(String serverPolicy, boolean refresh) {
        String cachePolicy = serverPolicy;

        if (cachePolicy != null) {
            if (cachePolicy.equals("cache_rules"))
                cachePolicy = null;
            viewModel.scheduleQuickRequest(cachePolicy);
        } else {
            final ApiResponse storedResponse = viewModel.getTransactionResult().getValue();
            if (storedResponse != null) {
                Basket basket = null;
                try {
                    basket = viewModel.getTransactionResult().getValue().getData(Basket.class);
                    if (basket == null) {
                        final ApiResponse response = viewModel.loadCachedResponse();
                        if (response != null) {
                            basket = (Basket) response.getData();
                        }
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", " " + e);
                }

                updateTicketNotification(basket);
                if (storedResponse.isSuccess()) {
                    if (getProductsFragment() != null) {
                        getProductsFragment().onTransactionsLoaded(basket);
                        // refreshView is consumed only here, when the result succeeded and the
                        // products page exists.
                        if (refresh) {
                            getProductsFragment().onStateChanged(true, 3);
                            refreshView = false;
                        }
                    }
                    if (getShopFragment() != null)
                        getShopFragment().onLoadStart();
                }
            } else {
                if (getProductsFragment() != null) {
                    getProductsFragment().onTransactionsLoaded(null);
                }
                if (getShopFragment() != null) {
                    getShopFragment().onLoadStart();
                }
                showTicketDialog(storedResponse);
            }
        }
    }

    /**
     * Does nothing before ensureShopTab has created the shop page. Otherwise it selects the shop's
     * menu item, and the navigation listener performs the switch.
     */
    public void showShopFragment() {
        if (getShopFragment() != null) {
            showFragment(getShopFragment());
        }
    }

    private void onShowShopRequested() {
        showShopFragment();
    }

    /**
     * Popup choices share the navigation handler, so a page picked from the more menu switches
     * exactly like a bar item.
     */
    private boolean onPopupItemClick(MenuItem item) {
        onNavigationItemSelected(item);
        return true;
    }

    private boolean onNavigationSelected(MenuItem item) {
        onNavigationItemSelected(item);
        return true;
    }

    /**
     * Item 42000 opens the popup built from moreMenuIds. Any other item sets the toolbar buttons
     * and window security for that page, then switches pages when it differs from the current one.
     */
    private void onNavigationItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == 42000) {
            Context wrapper = new ContextThemeWrapper(this,
                    R.style.MaterialDesignPopupStyle);

            // Icons are forced visible from Android Q, where setForceShowIcon exists, and each is
            // tinted with the normal navigation color.
            PopupMenu popup = new PopupMenu(wrapper, binding.bottomNavigation, Gravity.END);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popup.setForceShowIcon(true);
            }

            for (int id : moreMenuIds) {
                addMenuItem(popup.getMenu(), id);
            }

            popup.setOnMenuItemClickListener(this::onPopupItemClick);
            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                Drawable icon = menuItem.getIcon();
                if (icon != null) {
                    icon.setTint(ContextCompat.getColor(wrapper, R.color.bottom_navbar_normal_color));
                    menuItem.setIcon(icon);
                }
            }
            popup.show();
        } else {
            String displayPageName = item.getTitle().toString();

            BaseFragment currentFragment = getCurrentFragment();

            // On page 42004 a token decides the toolbar: without one the reload button shows, with
            // one the location button.
            boolean loggedIn = PaymentSdk.getInstance().hasToken();

            if (itemId == 42004) {
                setProductsVisible(false);
                if (!loggedIn) {
                    setShopVisible(true);
                } else {
                    setModeButtonVisible(true);
                }
                setMenuVisible(false);
                updateSecureFlag(true);
                setExternalShopsVisible(false);
            } else if (itemId == 42005) { // Perille
                setProductsVisible(true);
                setMenuVisible(true);
                setShopVisible(false);
                updateSecureFlag(false);
                setExternalShopsVisible(false);
                setModeButtonVisible(false);
            } else if (itemId == 42006) {  // Changers
                setProductsVisible(false);
                setMenuVisible(true);
                setShopVisible(false);
                updateSecureFlag(true);
                setExternalShopsVisible(false);
                setModeButtonVisible(false);
            } else if (itemId == R.id.menu_shop) {
                setProductsVisible(false);
                setMenuVisible(false);
                setShopVisible(false);
                updateSecureFlag(false);
                setExternalShopsVisible(true);
                setModeButtonVisible(false);
            } else {
                setProductsVisible(false);
                setMenuVisible(false);
                setShopVisible(false);
                updateSecureFlag(false);
                setExternalShopsVisible(false);
                setModeButtonVisible(false);
            }

            // No switch happens before a current page exists or when the item is already current.
            // That is the case when showFragment runs right after currentFragment was set.
            if (currentFragment != null && currentFragment.getPageIndex() != itemId) {

                try {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();

                    // Errors, such as an id with no page, are logged and currentFragment is left
                    // unchanged.
                    BaseFragment fragment = fragments.get(itemId);

                    currentFragment.onVisibilityChanged(false);

                    // The old page is capped at STARTED and the new one allowed RESUMED, so only
                    // the visible page is resumed.
                    transaction.setMaxLifecycle(currentFragment, Lifecycle.State.STARTED);

                    transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                    // Custom animations apply only to operations added after them, so they are set
                    // before hide and show.
                    applyFragmentTransition(fragment, transaction);

                    transaction.hide(currentFragment);
                    transaction.show(fragment);
                    transaction.commitNow();

                    // The products page is told to refresh with onStateChanged(true, 2); other
                    // pages only learn that they became visible.
                    if (fragment instanceof ProductsListFragment) {
                        fragment.onStateChanged(true, 2);
                    } else {
                        fragment.onVisibilityChanged(true);
                    }
                    this.currentFragment = fragment;

                    // false only updates the toolbar title and leaves the navigation selection
                    // alone.
                    selectFragment(fragment, false);
                } catch (Exception e) {
                    Log.e("MainActivity", "Exception when switching fragments", e);
                }
            }
        }
    }

    /**
     * Compares bottom-bar positions: moving right uses the right-side animations, otherwise the
     * left-side ones. Example: from position 2 to position 0 picks the left animations. Pages that
     * live only in the more popup count as position 0.
     */
    private void applyFragmentTransition(BaseFragment fragment, FragmentTransaction transaction) {

        int fromIdx = getCurrentFragment().getPageIndex();

        int toPosition = indexOfMenuItem(fragment.getPageIndex());

        if (indexOfMenuItem(fromIdx) < toPosition) {
            transaction.setCustomAnimations(R.anim.switch_right_in, R.anim.switch_right_out);
        } else {
            transaction.setCustomAnimations(R.anim.switch_left_in, R.anim.switch_left_out);
        }
    }

    /**
     * Adds the shop page visible and resumed, and makes it current. The wake lock from onCreate is
     * released here if it is still held, and a window flag is cleared with it.
     */
    private void showWebShopFragment(BaseFragment fragment) {
        if (fragment instanceof WebShopFragment) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.add(R.id.container, fragment,
                    "fragmentWebShop");

            transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            transaction.show(fragment);

            this.currentFragment = fragment;

            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                this.getWindow().clearFlags(0x00000080);
            }

            transaction.commitNow();
        }
    }

    /**
     * Adds the products page. It becomes visible and current only when the login result's basket
     * holds active products; otherwise it is added hidden and capped at STARTED. A failed basket
     * cast leaves basket null.
     */
    private void showProductsFragment(BaseFragment fragment) {
        if (fragment instanceof ProductsListFragment) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.add(R.id.container, fragment,
                    "fragmentProducts");
            Basket basket = null;
            if (viewModel.getLoginResult().getValue() != null) {
                try {
                    basket = (Basket) viewModel.getLoginResult().getValue().getData();
                } catch (Exception e) {
                    Log.e("MainActivity", " " + e);
                }
            }
            if (BoughtProduct.getActiveProducts(basket).size() > 0) {
                transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                transaction.show(fragment);
                applyFragmentTransition(fragment, transaction);

                BaseFragment currentFragment = getCurrentFragment();

                transaction.hide(currentFragment);
                transaction.setMaxLifecycle(currentFragment, Lifecycle.State.STARTED);

                this.currentFragment = fragment;
                // currentFragment is already this page, so the navigation listener started by
                // showFragment finds the ids equal and only sets the toolbar state.
                showFragment(fragment);
            } else {
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
                transaction.hide(fragment);
            }
            transaction.commitNow();
        }
    }

    /**
     * Does nothing when SHOW_EXTERNAL_SHOPS is off. Hiding always applies, but showing needs
     * cached shop info with at least one external shop.
     */
    private void setExternalShopsVisible(boolean visible) {
        if (!FeatureFlags.getInstance().isEnabled("SHOW_EXTERNAL_SHOPS"))
            return;

        if (visible) {
            ApiClient shopInfo = CacheRegistry.getApiClient();

            if (shopInfo == null || shopInfo.getExternalShops().isEmpty())
                return;
        }

        binding.externalShopsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * true clears FLAG_SECURE, and false adds it unless the screenshot unlock happened. Pages
     * 42004 and 42006 pass true.
     */
    private void updateSecureFlag(boolean showTickets) {
        if (showTickets) {
            clearSecureFlag();
        } else {
            if (!screenshotsEnabled)
                addSecureFlag();
        }
    }

    /**
     * Controls mainSearchButton, which is shown only on page 42005, where it reloads that page.
     */
    private void setProductsVisible(boolean visible) {
        this.binding.mainSearchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Controls reloadButton, which is shown only on page 42004 when no token is present.
     */
    private void setShopVisible(boolean visible) {
        this.binding.reloadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Controls helpButton, which is shown on pages 42005 and 42006.
     */
    private void setMenuVisible(boolean visible) {
        this.binding.helpButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * When the products page is current, it refreshes itself with onStateChanged(true, 2);
     * otherwise showFragment switches to it through the navigation.
     */
    private void refreshCurrentFragment() {
        if (getProductsFragment() != null) {
            if (getProductsFragment() == getCurrentFragment())
                getProductsFragment().onStateChanged(true, 2);
            else
                showFragment(getProductsFragment());
        }
    }

    /** Reloads the page that is showing. */
    public void reloadCurrentFragment() {
        if (getCurrentFragment() != null)
            getCurrentFragment().onRefresh();
    }

    /**
     * Controls locationButton, and also refreshes the icon so it matches mapMode.
     */
    private void setModeButtonVisible(boolean visible) {
        this.binding.locationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateModeIcon();
    }

    /**
     * Mode 0 loads the support URL with {language} replaced by the consumer language and moves to
     * mode 1. Mode 1 loads the signed shop URL and returns to 0. An empty URL leaves the mode and
     * the page unchanged.
     */
    private void toggleMapMode(View view) {
        BaseFragment mapFragment = getMapFragment();

        if (mapFragment != null) {
            String language = PaymentSdk.getInstance().getApiClient().getConsumerLanguage();
            if (mapMode == 0) {
                String supportUrl = PaymentSdk.getInstance().getShopSupport();
                if (!supportUrl.isEmpty()) {
                    supportUrl = supportUrl.replace("{language}", language);
                    mapFragment.setTargetUrl(supportUrl);
                    mapMode = 1;
                }
            } else {
                String mapUrl = PaymentSdk.getInstance().getShopUrl();
                if (!mapUrl.isEmpty()) {
                    mapUrl = PaymentSdk.getInstance().signUrl(mapUrl);
                    mapFragment.setTargetUrl(mapUrl);
                    mapMode = 0;
                }
            }
            updateModeIcon();
        }
    }

    /**
     * Mode 0 shows the route icon and mode 1 the location dot.
     */
    private void updateModeIcon() {
        int iconId = R.drawable.ic_location_dot;
        if (mapMode == 0)
            iconId = R.drawable.ic_route_light;

        Drawable icon = ContextCompat.getDrawable(this,
                iconId);
        binding.actionLocation.setImageDrawable(icon);
    }

    /**
     * Selecting the menu item runs the navigation listener registered in onCreate, which does the
     * actual switch. Pages in the more popup select 42000 instead, which opens the popup.
     */
    private void showFragment(BaseFragment fragment) {
        selectFragment(fragment, true);
    }

    /**
     * Returns the item's position in the bottom bar, or 0 when it is absent, so pages living in
     * the more popup compare as position 0.
     */
    private int indexOfMenuItem(int menuitem) {
        Menu menu = this.binding.bottomNavigation.getMenu();
        int idx = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == menuitem) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Titles come from the bottom-bar item, so pages in the more popup, which have no bar item,
     * keep the previous title and color. The shop page uses the current external shop's text and
     * color when one is loaded.
     */
    private void updateToolbarTitle(BaseFragment fragment) {
        // Update the activity title
        Menu bottomMenu = binding.bottomNavigation.getMenu();
        MenuItem menuItem = bottomMenu.findItem(fragment.getPageIndex());
        if (titleView != null && menuItem != null) {
            int barColor = getResources().getColor(R.color.app_bar_color);
            CharSequence title = menuItem.getTitle();
            if (fragment == getShopFragment()) {
                WebShopFragment ws = (WebShopFragment) getShopFragment();
                if (ws.getCurrentShop() != null) {
                    title = ws.getCurrentShop().getTextOr(PaymentSdk.getInstance().getApiClient().getConsumerLanguage());
                    barColor = getResources().getColor(R.color.external_shops_color);
                }
            }

            if (title != null) {
                titleView.setText(title);
            }
            binding.appBarLayout.setBackgroundColor(barColor);
        }
    }

    private BaseFragment getCurrentFragment() {
        return this.currentFragment;
    }

    /**
     * true also selects the page's item, or 42000 for popup pages, which re-enters
     * onNavigationItemSelected.
     */
    private void selectFragment(BaseFragment fragment, boolean showFragment) {
        updateToolbarTitle(fragment);
        if (showFragment) {
            if (moreMenuIds.contains(fragment.getPageIndex()))
                binding.bottomNavigation.setSelectedItemId(42000);
            else
                binding.bottomNavigation.setSelectedItemId(fragment.getPageIndex());
        }
    }

    private void clearServiceBadge() {
        BadgeDrawable drawable = binding.bottomNavigation.getOrCreateBadge(42003);
        drawable.setVisible(false);
    }

    private void reloadMap(View view) {
        if (getMapFragment() != null)
            getMapFragment().onRefresh();
    }

    private void reloadPerille(View view) {
        if (getPerilleFragment() != null) {
            getPerilleFragment().onRefresh();
        }
    }

    /**
     * Page keys match the menu item ids assigned in the ensure...Tab methods.
     */
    private BaseFragment getMapFragment() {
        return fragments.get(42004);
    }

    private BaseFragment getProductsFragment() {
        return fragments.get(R.id.menu_products);
    }

    private BaseFragment getPerilleFragment() {
        return fragments.get(42005);
    }

    /**
     * Skipped when a map page exists or no signed URL is available; the URL reaches the page as
     * target_url.
     */
    private void ensureMapTab() {
        if (getMapFragment() != null)
            return;
        MapWebFragment page = new MapWebFragment();

        Bundle bundle = new Bundle();

        String url = PaymentSdk.getInstance().getSignedUrl();

        if (url != null && url.length() > 0) {
            bundle.putString("target_url", url);
            page.setArguments(bundle);

            addFragment(page, 42004, "fragmentMap", R.drawable.ic_map_location_dot_light,
                    getString(R.string.main_page_map_title), 4);
        }
    }

    /**
     * The locator URL, already checked by setupTabs, becomes the page's target_url, and the tab
     * title is the fixed text "Perille".
     */
    private void ensurePerilleTab(String locatorUrl) {
        if (getPerilleFragment() != null)
            return;
        WhitelistWebFragment page = new WhitelistWebFragment();

        Bundle bundle = new Bundle();

        bundle.putString("target_url", locatorUrl);
        page.setArguments(bundle);

        addFragment(page, 42005, "fragmentPerille", R.drawable.tab_perille,
                "Perille", 2);
    }

    /**
     * Needs no URL; setupTabs calls this only when the API client enables changers.
     */
    private void ensureChangersTab() {
        if (getChangersFragment() != null)
            return;

        addFragment(new ChangersFragment(), 42006, "fragmentChangers",
                R.drawable.ic_leaf_light, getString(R.string.navigation_changers), 6);
    }

    /**
     * The products page is not added through addFragment, so it gets no title, icon or totalCount
     * here. buildBottomMenu skips its id, and its callback is set only after showProductsFragment
     * has added it.
     */
    private void ensureProductsTab() {
        if (getProductsFragment() != null)
            return;

        BaseFragment page = new ProductsListFragment();
        page.setPageIndex(R.id.menu_products);
        fragments.put(page.getPageIndex(), page);

        showProductsFragment(page);

        page.setCallback(shopRequestListener);
    }

    /**
     * Rechecks the timetables URL; without one, no page is created.
     */
    private void ensureTimetablesTab() {
        if (getTimetablesFragment() != null)
            return;
        TimetablesFragment page = new TimetablesFragment();

        String timetablesUrl = PaymentSdk.getInstance().getTimetablesUrl();

        if (timetablesUrl != null && timetablesUrl.length() > 0) {
            Bundle bundle = new Bundle();

            bundle.putString("target_url", timetablesUrl);
            page.setArguments(bundle);

            addFragment(page, 42002, "fragmentTimetables",
                    R.drawable.tab_timetables, getString(R.string.navigation_timetables), 3);
        }
    }

    /**
     * Needs a non-empty shop description, and the page's listener clears the service badge.
     */
    private void ensureServiceInfoTab() {
        if (getServiceInfoFragment() != null)
            return;

        String shopDescription = PaymentSdk.getInstance().getShopDescription();

        if (shopDescription != null && shopDescription.length() > 0) {
            ServiceInfoFragment page = new ServiceInfoFragment();
            page.setListener(serviceInfoListener);
            addFragment(page, 42003, "fragmentServiceInfo",
                    R.drawable.ic_info_circle_light, getString(R.string.navigation_traffic), 5);
        }
    }

    /**
     * Runs only when no shop page exists, and then empties the page map so the shop starts a fresh
     * set. The shop page is added as the current page and its menu item is selected.
     */
    private void ensureShopTab() {
        if (getShopFragment() != null)
            return;
        fragments.clear();
        Bundle bundle = new Bundle();
        WebShopFragment web = new WebShopFragment();
        bundle.putString("command", "product");
        bundle.putBoolean("set_user_login", true);
        web.setArguments(bundle);

        web.setPageIndex(R.id.menu_shop);
        fragments.put(web.getPageIndex(), web);
        showWebShopFragment(web);

        showFragment(web);
    }

    private void ensureSettingsTab() {
        if (getSettingsFragment() != null)
            return;
        addFragment(new NativeSettingsFragment(), 42001, "fragmentSettings",
                R.drawable.ic_circle_user_light, getString(R.string.account_tab), 8);
    }

    private void ensureGuestSettingsTab() {
        if (getSettingsFragment() != null)
            return;
        addFragment(new SettingsFragment(), 42001, "fragmentSettings",
                R.drawable.ic_circle_user_light, getString(R.string.account_tab), 8);
    }

    private BaseFragment getChangersFragment() {
        return fragments.get(42006);
    }

    private BaseFragment getServiceInfoFragment() {
        return fragments.get(42003);
    }

    private BaseFragment getTimetablesFragment() {
        return fragments.get(42002);
    }

    private BaseFragment getSettingsFragment() {
        return fragments.get(42001);
    }

    private BaseFragment getShopFragment() {
        return fragments.get(R.id.menu_shop);
    }

    /**
     * Help opens only when page 42005 exists, with the topic "perille".
     */
    private void onHelpButtonClick(View view) {
        if (getPerilleFragment() != null) {
            openHelp();
        }
    }

    private void onRestrictedDataClick(View view) {
        showRestrictedDataDialog();
    }

    private void onExternalShopsClick(View view) {
        if (getShopFragment() != null) {
            showExternalShopsDialog();
        }
    }

    /**
     * Needs cached shop info with external shops; otherwise it logs and returns. The
     * {merchantName} and {shopName} placeholders fall back to "This app", and the back button
     * returns the shop page to its main shop.
     */
    private void showExternalShopsDialog() {
        ApiClient shopInfo = CacheRegistry.getApiClient();

        if (shopInfo == null || shopInfo.getExternalShops().isEmpty()) {
            Log.w("MainActivity", "no ShopInfo available");
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }
        dialog.setContentView(R.layout.dialog_external_shops);

        TextView titleText = (TextView) dialog.findViewById(R.id.exit_header);
        titleText.setText(R.string.dlg_external_shops);

        String disclaimerMessage = this.getResources()
                .getString(R.string.dlg_external_shops_disclaimer);

        MerchantInfo merchant = shopInfo.getMerchant();
        String shopName = "This app";
        String merchantName = merchant != null && shopInfo.getMerchant().getName() != null
                ? shopInfo.getMerchant().getName()
                : "This app";

        if (shopInfo.getShopDetails() != null && shopInfo.getShopDetails().getName().length() > 0)
            shopName = shopInfo.getShopDetails().getName();

        disclaimerMessage = disclaimerMessage.replace("{merchantName}", merchantName)
                .replace("{shopName}", shopName);

        TextView disclaimerTextView = (TextView) dialog.findViewById(R.id.exit_message);
        disclaimerTextView.setText(disclaimerMessage);

        Button backButton = dialog.findViewById(R.id.buttonBackMainShop);
        String mainShopLabel = this.getResources()
                .getString(R.string.dlg_back_to_main_shop)
                .replace("{shopName}", shopName);
        backButton.setText(mainShopLabel);
        backButton.setOnClickListener((view)-> onBackToMainShop(dialog, view));

        LinearLayout buttonsLayout = dialog.findViewById(R.id.dialogExternalShopButtons);

        int index = 0;

        // Populate with external shop buttons
        for (ProductAction action : shopInfo.getExternalShops()) {
            Button button = new Button(this,
                    null, R.attr.buttonBarButtonStyle);
            button.setLayoutParams(backButton.getLayoutParams());

            button.setText(action.getTextOr(PaymentSdk.getInstance().getApiClient().getConsumerLanguage()));
            button.setOnClickListener((view)-> onShopButtonClick(action, dialog, view));
            buttonsLayout.addView(button, index++);
        }

        dialog.show();
    }

    /**
     * Resets the shop page, updates the toolbar to match and closes the dialog.
     */
    private void onBackToMainShop(Dialog dialog, View view) {
        WebShopFragment shop = (WebShopFragment)getShopFragment();
        shop.resetWebShop();
        updateToolbarTitle(shop);
        dialog.dismiss();
    }

    /**
     * Loads the chosen external shop in the shop page, then refreshes the toolbar title from the
     * shop page before closing the dialog.
     */
    private void onShopButtonClick(ProductAction action, Dialog dialog, View view) {
        WebShopFragment shop = (WebShopFragment)getShopFragment();
        shop.loadShop(action);
        updateToolbarTitle(shop);
        dialog.dismiss();
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("HELP_TOPIC", "perille");
        startActivity(intent);
    }

    /**
     * Stores the page under linkId and adds it hidden and capped at STARTED. The icon id is kept
     * through setPageSize and later read by addMenuItem. commit() is asynchronous, but
     * buildBottomMenu reads the map, which is updated at once.
     */
    private void addFragment(BaseFragment fragment, int linkId, String tag,
                                int icon, String title, int totalCount) {

        fragment.setPageSize(icon);

        fragment.setTitle(title);

        fragment.setPageIndex(linkId);     // menu item id

        fragment.setTotalCount(totalCount); // fragments with a larger value are moved to the more menu first

        fragments.put(linkId, fragment);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.add(R.id.container, fragment, tag);
        transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
        transaction.hide(fragment);
        transaction.commit();
    }

    /**
     * Detaches page-load listeners, then removes each page with commitAllowingStateLoss so removal
     * also works after state was saved. Finally it empties the map and the container views.
     */
    public void clearFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = fragments.valueAt(i);
            if (fragment instanceof WebPageFragment) {
                ((WebPageFragment) fragment).setPageLoadListener(null);
            }
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        fragments.clear();
        binding.container.removeAllViews();
    }

    /**
     * Shop and products ids stay out of the list. With more than three pages, the largest
     * totalCount moves to moreMenuIds until two remain, ties keeping the earlier page, and a
     * "more" entry with order 9 is added. Example: counts 2, 3, 4, 5, 6 and 8 leave the pages with
     * 2 and 3 in the bar and move 8, 6, 5 and 4. With three or fewer pages, all go in the bar and
     * moreMenuIds is left as it was.
     */
    private void buildBottomMenu() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            final int key = fragments.keyAt(i);
            if (key == R.id.menu_shop || key == R.id.menu_products) continue;
            list.add(key);
        }
        if (list.size() > 3) {
            moreMenuIds.clear();
            while (list.size() > 2) {
                int min = fragments.get(list.get(0)).getTotalCount();
                int minIdx = 0;
                for (int i = 1; i < list.size(); i++) { // pick the item with the largest value
                    BaseFragment other = fragments.get(list.get(i));
                    if (other.getTotalCount() > min) {
                        min = other.getTotalCount();
                        minIdx = i;
                    }
                }
                // update the 'moved menu' menu
                moreMenuIds.add(0, list.get(minIdx));
                // update visual menu
                list.remove(minIdx);
            }
            // create more...
            addMenuEntry(binding.bottomNavigation.getMenu(), 42000, 9, getString(R.string.btn_more),
                    R.drawable.more_vert);
        }
        for (int pageIndex : list) {
            addMenuItem(binding.bottomNavigation.getMenu(), pageIndex);
        }
    }

    /**
     * Runs 500 ms after initStartup and only while the window has focus; errors are logged.
     */
    private void setPreferredNfcService() {
        try {
            if (hasWindowFocus()) {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                if (nfcAdapter != null) {
                    CardEmulation.getInstance(nfcAdapter)
                            .setPreferredService(this, new ComponentName(this, TicketNfcCardService.class));
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error setting NFC default", e);
        }
    }

    /**
     * Built once by initApp. OK runs exitConfirmed, and cancel only dismisses.
     */
    private Dialog createExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }
        dialog.setContentView(R.layout.message_dialog);

        TextView titleText = (TextView) dialog.findViewById(R.id.text_title);
        titleText.setText(R.string.close_application);

        TextView message = (TextView) dialog.findViewById(R.id.text_message);
        message.setText(R.string.dlg_exit_message);

        Button dialogButton = (Button) dialog.findViewById(R.id.buttonOk);
        dialogButton.setText(getResources().getString(R.string.dlg_exit_title));
        dialogButton.setOnClickListener((view)-> exitConfirmed(dialog, view));

        Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener((view)-> dismissDialog(dialog, view));

        return dialog;
    }

    /**
     * super.onBackPressed runs the default back handling after the dialog is dismissed.
     */
    private void exitConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        super.onBackPressed();
    }

    /**
     * Shows the message through ToastHelper, with both numeric arguments at -1.
     */
    public void showSnackbar(String message) {
        ToastHelper.getInstance().showToast(this, message, -1, -1);
    }

    private void onGoAwayClick(CheckBox checkBox, View view) {
        setServiceInfoHidden(checkBox.isChecked());
    }

    /**
     * itemIndex becomes the item's order, so pages with a smaller totalCount sit further left. The
     * more entry, at order 9, sits after settings at 8.
     */
    private void addMenuEntry(Menu menu, int linkId, int itemIndex, String titleText,
                                 int drawableId) {
        menu.add(0, linkId, itemIndex, titleText);
        menu.findItem(linkId).setIcon(drawableId);
        menu.findItem(linkId).setVisible(true);
    }

    /**
     * Title and icon come from the page stored under pv, where addFragment put them.
     */
    private void addMenuItem(Menu menu, int pv) {
        BaseFragment fragment = fragments.get(pv);
        addMenuEntry(menu, pv, fragment.getTotalCount(), fragment.getTitle(), fragment.getPageSize());
    }

    /**
     * Hands TicketNfcCardService a ticket: the products page's createTransaction when that page
     * exists, else the first active product of the server account, else null. Any exception also
     * yields null.
     */
    private class NfcCardProvider extends TicketNfcCardService.TicketSource {

        @Override
        public BoughtProduct getTicket() {
            try {
                ArrayList<BoughtProduct> activeTickets =
                        BoughtProduct.getActiveProducts(PaymentSdk.getInstance().getServerAccount());
                if (getProductsFragment() != null) {
                    return getProductsFragment().createTransaction();
                }
                if (activeTickets.size() > 0) {
                    return activeTickets.get(0);
                }
                return null;
            } catch (Exception e) {
                Log.e("MainActivity", "Exception in NFCProvider!", e);
                return null;
            }
        }

    }
}
