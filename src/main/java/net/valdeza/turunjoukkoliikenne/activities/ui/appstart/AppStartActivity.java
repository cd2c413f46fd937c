/*
 * Runs the app's start flow as a state machine: an integer page action in AppStartViewModel is
 * observed by handleStateUpdate, which shows one tagged page fragment in a single container or
 * leaves for another activity. onCreate reads the launch URI and extras, starts the FCM token and
 * Play update checks and wires observers; onResume posts state 1, or 9 when the intent set
 * is_back_press. States 1 to 4 pick the region, apply extras, show the splash and gather
 * permissions; later states come from the view model and pages. Flags taken from extras live in
 * fields read by the FCM callback, back handler and MainActivity launch.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.squareup.picasso.NetworkPolicy;

import base.BaseFragment;
import app.common.AssetsPropertyReader;
import app.common.BrightnessHelper;
import app.common.ImageLoader;
import app.common.LocaleUtils;
import app.common.PermissionHelper;
import app.common.StatusBarHelper;
import app.config.FeatureFlags;
import app.core.PaymentSdk;
import app.binding.AppStartBinding;
import app.model.ApiResponse;
import app.setup.ShopInitializer;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;

import java.util.ArrayList;
import java.util.List;

public class AppStartActivity extends AppCompatActivity {
    private static final String TAG = "AppStart";

    /**
     * Set true in onCreate and false in onDestroy; finishIfAlive reads it so the delayed finish
     * posted by scheduleFinish does nothing once the activity is destroyed.
     */
    private boolean activityAlive = false;
    /**
     * Set only when the extras carry the key and never reset here; openMainActivity forwards it as
     * RELOAD_TRANSACTIONS.
     */
    private boolean reloadTransactions = false;
    /**
     * Set the same way from the languageChange key and forwarded as LANGUAGE_CHANGE_RESTART.
     */
    private boolean languageChange = false;

    /**
     * Assigned by handleExtras from the changeUser key. While true the FCM token callback reports
     * nothing, and onBackPressed clears it and restores previousUser.
     */
    private boolean changeUser = false;

    /**
     * FCM token saved before the change-user flow blanks it; starting as "" keeps the equals
     * checks free of null and means nothing to restore.
     */
    private String previousUser = "";

    private AppStartViewModel viewModel;
    /**
     * Final and registered in the constructor, since a result launcher has to be registered before
     * the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> phoneChangeLauncher;
    private AppStartBinding binding;

    /**
     * RESULT_OK posts -1, restarting through NotificationProcessActivity; any other code,
     * including a user backing out, posts 17, which shows the loading page and calls
     * redirectToLoginErrorAction.
     */
    private void onPhoneChangeResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            viewModel.getPageAction().setValue(-1);
        } else {
            viewModel.getPageAction().setValue(17);
        }
    }

    /**
     * Observer of the response event; the response itself is not read. Only a non-null locale from
     * the view model is applied, so null leaves the current language unchanged.
     */
    private void applyStoredLocale(ApiResponse consumerLoginRs) {
        String currentLocale = viewModel.getLocale();

        if (currentLocale != null) {
            Log.d(TAG, "consumerLoginResponse - onChanged: Set new locale to " + currentLocale);
            LocaleUtils.applyLanguage(this, currentLocale);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping here makes resources resolve in the app's chosen language from the first
        // inflation on.
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(context));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public AppStartActivity() {
        phoneChangeLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPhoneChangeResult
        );
    }

    /**
     * Three-valued: null when the intent had no extras, otherwise the is_back_press value;
     * onResume treats null as false.
     */
    Boolean backPressed;
    /**
     * Ensures the follow-up fine-location request in onRequestPermissionsResult is made at most
     * once per activity instance.
     */
    boolean locationRequestSent;
    /**
     * Created in onCreate before either update check runs; onResume also uses it through
     * observeResumedUpdate.
     */
    AppUpdateManager appUpdateManager;

    private static void onViewModelStateChanged(Integer viewModelState) {
        Log.d(TAG, "View Model state - onChanged: " + viewModelState);
    }

    /**
     * Receives the busy LiveData; onBackPressed calls the default back handling only while it is
     * TRUE.
     */
    private static void onExitAllowedChanged(Boolean exitAllowed) {
        Log.d(TAG, "exitOnBackPressed. Allow exit " + exitAllowed);
    }

    // Without the Play Store (as under Robolectric) the update check fails, and is only logged.
    private void observeUpdateAvailability()
    {
        try {
            // Only a successful task is observed; a failed task starts no flow and logs nothing.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::checkUpdateAvailable);
        } catch (Exception e) {
            Log.d(TAG, "No app update check: " + e);
        }
    }

    /**
     * Runs on every onResume, so an update flow that was interrupted while the app was in the
     * background is restarted when it returns.
     */
    private void observeResumedUpdate()
    {
        try {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::resumeInProgressUpdate);
        } catch (Exception e) {
            Log.d(TAG, "No app update check: " + e);
        }
    }

    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo)
    {
        try {
            // Passes update type 1 and request code 134; onActivityResult acts only on request
            // 819, so the outcome of this flow is not handled there.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                    1,
                    this,
                    134);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a flow only when availability is 2, staleness is known and at least 4 days, and type
     * 1 is allowed. Example: an update reported for 3 days does nothing; at 4 days the flow
     * starts; a null staleness never starts one.
     */
    private void checkUpdateAvailable(AppUpdateInfo appUpdateInfo)
    {
        // 2: an update is available
        Integer staleDays = appUpdateInfo.clientVersionStalenessDays();
        if (appUpdateInfo.updateAvailability() == 2
                && staleDays != null && staleDays >= 4) {
            if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                startFlexibleUpdate(appUpdateInfo);
            }
        }
    }

    /**
     * Unlike checkUpdateAvailable this checks no staleness or allowed type; availability 3 alone
     * restarts the flow with the same type and request code.
     */
    private void resumeInProgressUpdate(AppUpdateInfo appUpdateInfo)
    {
        // 3: a developer-triggered update is in progress
        if (appUpdateInfo.updateAvailability() == 3) {
            // If an in-app update is already running, resume the update.
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        1,
                        this,
                        134);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        binding = AppStartBinding.inflate(getLayoutInflater());
        activityAlive = true;

        // Initialize Firebase Cloud Messaging (FCM)
        try {
            // The token arrives asynchronously, typically after onResume has run the states
            // through handleExtras, so changeUser may already be set when the callback checks it.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Do not continue if changing user
                            if(changeUser)
                                return;

                            // Get new FCM registration token
                            String token = task.getResult();

                            Log.d(TAG, "Got token");

                            PaymentSdk.getInstance().getApiClient().onFcmTokenChanged(token);
                        }
                    });
        } catch (Exception ex)
        {
            Log.d(TAG, "Failed to initialize FCM: " + ex);
        }

        // Window features have to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try
        {
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null)
            {
                actionBar.hide();
            }
        }
        catch (Exception ex)
        {
            Log.d(TAG, "" + ex);
        }

        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);
        ImageLoader.init(this);
        // OFFLINE makes Picasso use only its cache or local copy, so the background never waits on
        // the network.
        ImageLoader.loadImage(this, binding.appStartBackgroundImage, "background_login",
                NetworkPolicy.OFFLINE);

        Intent intent = getIntent();
        // Runs before the view model exists; it only stores a share code in the API client.
        handleStartupUri(intent);

        observeUpdateAvailability();

       // Starting AppStartActivity
        BaseBundle extras = intent.getExtras();
        // Without extras backPressed stays null, which onResume treats as false. With extras but
        // no key, getBoolean yields false.
        if (extras != null) {
            backPressed = extras.getBoolean("is_back_press");
        }

        AppStartViewModelFactory viewModelFactory = new AppStartViewModelFactory();
        // The factory-built view model survives configuration changes, which is why onResume asks
        // isInitialized before restarting the flow.
        this.viewModel = new ViewModelProvider(this, viewModelFactory).get(AppStartViewModel.class);
        viewModel.setDefaultPhone(getString(R.string.dlg_login_failed_message));
        // Reads the private appFirstStart preferences so later states can tell a first start.
        viewModel.checkFirstStartPrefs(getSharedPreferences("appFirstStart", Context.MODE_PRIVATE));

        // Page actions drive handleStateUpdate; the fragment-tag state lets the view model show a
        // page directly without a state change.
        viewModel.getPageAction().observe(this, this::handleStateUpdate);
        viewModel.getResponseEvent().observe(this, this::applyStoredLocale);
        viewModel.getFragmentTagState().observe(this, this::activateFragment);
        viewModel.getStepState().observe(this, AppStartActivity::onViewModelStateChanged);
        viewModel.getBusy().observe(this, AppStartActivity::onExitAllowedChanged);
        // Starts at false so onBackPressed does not also run the default back handling until
        // something marks the flow busy.
        viewModel.getBusy().setValue(false);

        Log.d(TAG, "AppStart activityState: " + viewModel.getPageAction().getValue());
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so a pending delayed finish sees the activity as gone.
        activityAlive = false;

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each grant flag stays false unless its permission appears in this result and is granted.
        boolean locationGranted = false;
        boolean notificationGranted = false;
        boolean coarseLocationGranted = false;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Coarse and fine location are read in one pass and notifications in a second; for each,
        // the last matching entry wins.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults.length > 0) {
                    Log.d(TAG, "onRequestPermissionsResult: " + permission + " grant " + grantResults[i]);
                    locationGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                if (grantResults.length > 0) {
                    Log.d(TAG, "onRequestPermissionsResult: " + permission + " grant " + grantResults[i]);
                    coarseLocationGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                if (grantResults.length > 0) {
                    Log.d(TAG, "onRequestPermissionsResult: " + permission + " grant " + grantResults[i]);
                    notificationGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }

        // notificationGranted also stays false when POST_NOTIFICATIONS was not part of this
        // request, so it is marked never-ask in that case too.
        if (!notificationGranted) {
            PermissionHelper.setNeverAskPermission(getApplication(), Manifest.permission.POST_NOTIFICATIONS, true);
        }

        // Coarse granted but fine denied asks for both once more. Example: the user picks
        // approximate location, the second request is sent; if fine is denied again,
        // locationRequestSent blocks this branch and the last branch marks fine as never-ask.
        if (!locationGranted && coarseLocationGranted && !locationRequestSent) {
            List<String> permissionsList = new ArrayList<>();
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            locationRequestSent = true;

            PermissionHelper.requestPermissions(this, permissionsList);
        }
        else if(!locationGranted && !coarseLocationGranted)
        {
            // With both denied, they are marked only when the system says no rationale should be
            // shown.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                // Mark location permissions as denied
                PermissionHelper.setNeverAskPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION, true);
                PermissionHelper.setNeverAskPermission(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION, true);
            }
        }
        else if(!locationGranted)
        {
            // Mark ACCESS_FINE_LOCATION as denied
            PermissionHelper.setNeverAskPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION, true);
        }

        for (int i = 0; i < permissions.length; i++) {
            // Background location and activity recognition are marked never-ask whenever denied,
            // independent of the location branches above.
            if ((grantResults[i] != PackageManager.PERMISSION_GRANTED) && (permissions[i].equals(Manifest.permission.ACTIVITY_RECOGNITION) || permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
                PermissionHelper.setNeverAskPermission(getApplication(), permissions[i], true);
            }
        }
        Log.d(TAG, "onRequestPermissionsResult: Location " + locationGranted);
        Log.d(TAG, "onRequestPermissionsResult: Notification " + notificationGranted);

        boolean allGranted = true;

        // true only if every entry is granted; an empty result array skips the loop and posts
        // true.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        viewModel.getPermissionResult().setValue(allGranted);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 819 is handled; its OK result with a non-empty email extra stores it as the
        // last phone and jumps to state 13, the manual login page.
        if(requestCode == 819) {

            if(resultCode == Activity.RESULT_OK) {
                viewModel.getExternalLoginResult().setValue(true);
                if(data != null) {
                    String email = data.getStringExtra("email");

                    if(email != null && !email.isEmpty()) {
                        viewModel.setLastPhone(email);
                        viewModel.getPageAction().setValue(13);
                    }
                }
            } else {
                // Any non-OK result code reports the external login as failed, with no state
                // change.
                viewModel.getExternalLoginResult().setValue(false);
            }
        }
    }

    @Override
    public synchronized void onBackPressed() {

        try {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            // Leaving the change-user flow by back puts the saved token back before any page is
            // consulted; an empty saved token means nothing is sent.
            if(changeUser) {

                // Restore the original notification token
                changeUser = false;
                if(!previousUser.equals(""))
                {
                    PaymentSdk.getInstance().getApiClient().onFcmTokenChanged(previousUser);
                }
            }

            List<Fragment> fragList = fragmentManager.getFragments();

            Log.d(TAG, "amount of fragus in manager " + fragList.size() + " :");
            for (Fragment frag : fragList) {
                //Identify the tag if the Fragment
                Log.d(TAG, "" + frag.getTag() + " isVisible " + frag.isVisible());

            }
            // No fragments at all means no page was ever added, so the default back handling runs
            // and nothing else.
            if(fragList.size() == 0) {
                // All fragments are removed, so we are in AppStart top view, finish it.
                super.onBackPressed();
                return;
            }

            // The current page gets the back press only when it is a BaseFragment found under the
            // tag the view model holds; "noneFragment" or null skips it.
            String tag = viewModel.getFragmentTag();
            if (tag != null && !tag.equals("noneFragment")) {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment instanceof BaseFragment) {
                    BaseFragment appStartFragment = (BaseFragment) fragment;
                    Log.d(TAG, "onBackPressed, tag: " + tag);
                    appStartFragment.onBackPressed();
                }
            } else {
                Log.e(TAG, "current fragment is null..");
            }

            // After the page handled it, a busy value of TRUE also runs the default back handling;
            // null counts as not busy.
            if(Boolean.TRUE.equals(viewModel.getBusy().getValue())){
                super.onBackPressed();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in back", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BrightnessHelper.getInstance().adjustBrightness(this);
        // backPressed is only set in onCreate, so each resume of an instance started with
        // is_back_press true posts 9 again.
        if (backPressed != null && backPressed) {
            viewModel.getPageAction().setValue(9);
        } else if (!viewModel.isInitialized()) {
            viewModel.initialize();
            viewModel.getPageAction().setValue(1);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            String tag = viewModel.getFragmentTag();
            if (tag != null && !tag.equals("noneFragment")) {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                // On later resumes only the splash page is told it is visible again; other current
                // pages get no callback.
                if (fragment instanceof BaseFragment && tag.equals("splash")) {
                    ((BaseFragment) fragment).onVisibleChanged(true);
                }
            }
        }
        observeResumedUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, before onResume posts any state.
        ShopInitializer.refresh(this);
        LocaleUtils.wrapWithCurrentLanguage(this);
    }

    public void scheduleFinish() {
        // Finish activity 0.5 seconds later.
        Handler finishHandler = new Handler(getMainLooper());
        // Posted on the main looper; after 500 ms finishIfAlive finishes only if onDestroy has not
        // run.
        finishHandler.postDelayed(this::finishIfAlive, 500L);
    }

    public void handleStateUpdate(Integer appStartActivityState) {
        // A null value from the LiveData is logged and dropped, so no page changes.
        if (appStartActivityState == null) {
            Log.e(TAG, "handleStateUpdate: NULL state!");
            return;
        }
        switch (appStartActivityState) {
            case 0:
                Log.d(TAG, "handleStateUpdate: initial [" + appStartActivityState + "]");
                break;
            case 1:
                Log.d(TAG, "handleStateUpdate: Initialize with region [" + appStartActivityState + "]");
                initRegion();
                break;
            case 2:
                Log.d(TAG, "handleStateUpdate: Starting up [" + appStartActivityState + "]");
                {
                    // State 2 reads extras from the current intent; with none it goes straight to
                    // the splash (3), otherwise handleExtras picks the next state.
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        handleExtras(extras);
                    } else {
                        viewModel.getPageAction().setValue(3);
                    }
                }
                break;
            case 3:
                Log.d(TAG, "handleStateUpdate: Splash screen [" + appStartActivityState + "]");
                activateFragment("splash");
                break;
            case 4:
                Log.d(TAG, "handleStateUpdate: Initialize TicketCore [" + appStartActivityState + "]");
                initCore();
                break;
            case 5:
                Log.d(TAG, "handleStateUpdate: Check needed permissions [" + appStartActivityState + "]");
                // State 5 skips the permission page when the view model says the check is done,
                // going to the same page as state 6.
                if (viewModel.isPermissionCheckDone()) {
                    activateFragment("consuLogin");
                } else {
                    activateFragment("permission");
                }
                break;
            case 6:
                Log.d(TAG, "handleStateUpdate: Start consumer login [" + appStartActivityState + "]");
                activateFragment("consuLogin");
                break;
            case 7:
                Log.d(TAG, "handleStateUpdate: Login selection view [" + appStartActivityState + "]");

                // Only when virtual login is hidden and Google login is not shown does it go
                // straight to the login form; any other flag mix shows the selection page.
                if (FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN") && !FeatureFlags.getInstance().isEnabled("SHOW_GOOGLE_LOGIN")) {
                    activateFragment("login");
                } else {
                    activateFragment("loginSelect");
                }
                break;
            case 8:
                Log.d(TAG, "handleStateUpdate: Terms of use for user login [" + appStartActivityState + "]");
                activateFragment("terms");
                break;
            // States 8 and 9 show the same terms fragment; this method handles them identically.
            case 9:
                Log.d(TAG, "handleStateUpdate: Terms of use for registration [" + appStartActivityState + "]");
                activateFragment("terms");
                break;

            case 10:
                Log.d(TAG, "handleStateUpdate: Enter new pin [" + appStartActivityState + "]");
                activateFragment("newPin");
                break;
            case 11:
                Log.d(TAG, "handleStateUpdate: Registration activation code [" + appStartActivityState + "]");
                activateFragment("activationCode");
                break;
            case 12:
                Log.d(TAG, "handleStateUpdate: Change region [" + appStartActivityState + "]");
                viewModel.setRegionChange(true);
                activateFragment("region");
                break;
            case 13:
                Log.d(TAG, "handleStateUpdate: User manual login [" + appStartActivityState + "]");
                activateFragment("login");
                break;
            case 14:
                Log.d(TAG, "handleStateUpdate: Virtual user login [" + appStartActivityState + "]");
                activateFragment("virtuLogin");
                break;
            // Unlike 14, state 20 uses a separate fragment created with terms_accepted set.
            case 20:
                Log.d(TAG, "handleStateUpdate: Virtual user login [" + appStartActivityState + "]");
                activateFragment("virtuLoginAfterTerms");
                break;
            case 15:
                // State 15 clears the whole task before opening the password change screen, so
                // this activity does not remain behind it.
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case 16:
                Log.d(TAG, "handleStateUpdate: Start MainActivity [" + appStartActivityState + "]");
                openMainActivity();
                break;
            case 17:
                Log.d(TAG, "handleStateUpdate: Cancel login [" + appStartActivityState + "]");
                // The loading page is shown before the view model work starts so something is on
                // screen while it runs.
                activateFragment("loading");
                viewModel.redirectToLoginErrorAction();
                break;
            case 18:
                Log.d(TAG, "handleStateUpdate: Logout and restart[" + appStartActivityState + "]");
                activateFragment("loading");
                viewModel.scheduleResetToStart();
                break;
            case 19:
                Log.d(TAG, "handleStateUpdate: Start Phone setting [" + appStartActivityState + "]");
                openPhoneChange();
                break;
            case -2:
                Log.d(TAG, "handleStateUpdate: Finish activity [" + appStartActivityState + "]");
                // As the task root there is nothing to return to, so MainActivity is opened;
                // otherwise finishing reveals the activity below.
                if (isTaskRoot()) {
                    openMainActivity();
                } else {
                    finish();
                }
                break;
            case -1:
                Log.d(TAG, "handleStateUpdate: Re-start activity [" + appStartActivityState + "]");
                // Restart goes through NotificationProcessActivity, then finishAffinity closes
                // this activity and any below it with the same affinity.
                Intent restartIntent = new Intent(this, NotificationProcessActivity.class);
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(restartIntent);
                ActivityCompat.finishAffinity(this);
                break;
            // Any value not listed, including 0 after its log, changes nothing.
            default:
                Log.e(TAG, "handleStateUpdate: Undefined state update!");
        }
    }

    private void handleExtras(Bundle extras) {

        // First, check if there is keycode validation request
        if (extras.containsKey("validateActivationCode")) {
            // Null when the key is missing; posted as it is.
            ArrayList<String> consumerPendingList = extras.getStringArrayList("consumerPendingList");

            viewModel.getSmsVerifyOptions().setValue(consumerPendingList);
        }

        // Overwrites the region-change flag every time, defaulting to false when absent.
        boolean regionLogoutOnFinish = extras.getBoolean("regionLogoutOnFinish", false);
        viewModel.setRegionChange(regionLogoutOnFinish);

        boolean consumerOTPRotten = extras.getBoolean("consumerOTPRotten", false);
        viewModel.getOtpRotten().setValue(consumerOTPRotten);
        Log.d(TAG, "handleExtrasAndStartFragment: otpRotten: " + consumerOTPRotten);

        // An absent phone number leaves the LiveData untouched, while a present one with a null
        // value posts "".
        if (extras.containsKey("registrationPhoneNumber")) {
            String phoneNumber = extras.getString("registrationPhoneNumber", "");
            viewModel.getNewPhoneNumber().setValue(phoneNumber);
        }

        // Later checks override earlier ones, so the precedence is appStartActivityNextStage,
        // virtualAutoLogin, validateActivationCode, loginLostPasswordUsed, then the splash.
        // Example: extras with both validateActivationCode and virtualAutoLogin give 14.
        int nextStage = 3;
        if (extras.containsKey("loginLostPasswordUsed")) {
            nextStage = 13;
        }

        if (extras.containsKey("validateActivationCode")) {
            nextStage = 11;
        }
        if (extras.containsKey("virtualAutoLogin")) {
            nextStage = 14;
        }
        if (extras.containsKey("appStartActivityNextStage")) {
            // A value that is not an int makes getInt return 0, which handleStateUpdate only logs.
            nextStage = extras.getInt("appStartActivityNextStage");
        }

        if(extras.containsKey("reloadTransactions")) {
            reloadTransactions = true;
        }

        if(extras.containsKey("languageChange")) {
            languageChange = true;
        }

        // Assigned rather than only set, so a later call without the key clears it.
        changeUser = extras.containsKey("changeUser");
        if(changeUser) {

            // The current token is saved and only a non-empty one is blanked, so onBackPressed can
            // restore it.
            previousUser = PaymentSdk.getInstance().getApiClient().getFcmToken();

            if(!previousUser.equals("")) {
                PaymentSdk appCore = PaymentSdk.getInstance();

                appCore.getApiClient().onFcmTokenChanged("");
            }
        }

        // Posted last: setValue delivers to the active observer synchronously, so the next state
        // sees every value set above.
        viewModel.getPageAction().setValue(nextStage);
    }

    private void finishIfAlive() {
        try {
            if (activityAlive) finish();
        } catch (Exception e) {
            Log.e(TAG, "Exception in finishing appStart");
        }
    }

    private void initRegion() {
        // The consumer secret serves as the region name here; a non-empty one is applied and the
        // flow moves to state 2.
        String consumerSecret = PaymentSdk.getInstance().getConsumerSecret();

        if (consumerSecret != null && consumerSecret.length() > 0) {
            Log.d(TAG, "initRegion: Region is " + consumerSecret);

            ShopInitializer.setRegion(this, consumerSecret);

            viewModel.getPageAction().setValue(2);

        } else {
            // Show region selection UI
            if (AssetsPropertyReader.getInstance().getRegionList().size() > 1) { // Show region selection only if there is multiple to choose from
                activateFragment("region");
            } else {
                //If only one region add it
                ShopInitializer.setRegion(this, "");
                // With one region or none, an empty region name is set and the flow continues
                // without asking.
                viewModel.getPageAction().setValue(2);
            }
        }
    }

    private synchronized void initCore() {

        // The full requested list and the subset still needed are both published before
        // fetchWelcomeInfo, so later permission states can read them.
        String[] mainPermissions = PermissionHelper.getRequestedPermissions(this.getApplication());
        viewModel.getMainPermissions().setValue(mainPermissions);
        List<String> splashPermissions = PermissionHelper.getNeededPermissions(this.getApplication(), mainPermissions);
        viewModel.getNeededPermissions().setValue(splashPermissions);
        Log.d(TAG, "startTicketCore: getNeededPermissionsList: size " + splashPermissions.size());

        // The server and shop info come next; the view model then moves on to the permissions (5),
        // the consumer login (6) or the onboarding. Without an answer the splash shows the
        // no-network panel.
        viewModel.fetchWelcomeInfo();
    }

    private void openPhoneChange() {
        Intent intent = new Intent(this, PhoneChangeActivity.class);
        // SINGLE_TOP reuses an instance already on top; the result returns to onPhoneChangeResult
        // through the launcher.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        phoneChangeLauncher.launch(intent);
    }

    private void activateFragment(String tag) {
        // A null or empty tag is rejected before any transaction is opened.
        if (tag == null || tag.length() <= 0) {
            Log.e(TAG, "activateFragment: fragment's tag missing");
            return;
        }

        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            // A missing page is added to this transaction by createFragment; an unknown tag
            // returns without committing.
            BaseFragment fragment = findFragment(tag);
            if (fragment == null) {
                Log.d(TAG, "activateFragment  create new " +tag+ " fragment");
                fragment = createFragment(tag, fragmentTransaction);
                if (fragment == null) {
                    Log.e(TAG, "activateFragment: no " + tag + " page in the build");
                    return;
                }
            }
            BaseFragment hidden_fragment = null;

            String currentTag = viewModel.getFragmentTag();

            // If opened fragment is same as requested, don't do anything
            if (currentTag != null && currentTag.equals(tag)) {
                return;
            }
            if (currentTag != null && !currentTag.isEmpty()) {
                hidden_fragment = findFragment(currentTag);
                if (hidden_fragment != null) {
                    // No back stack action with loading fragment !
                    if (!currentTag.equals("loading")) {
                        // Set current back stack
                        viewModel.setCurrentFragmentName(currentTag);
                    }
                    Log.d(TAG, "activateFragment  hide " + hidden_fragment.getTag() + " fragment");
                    fragmentTransaction.hide(hidden_fragment);
                }
            }

            // Custom animations apply only to operations added after this call, so the show below
            // slides while the hide above does not.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            Log.d(TAG, "show " + tag + " fragment");
            fragmentTransaction.show(fragment);
            // Committed at once, so a page created here has its view when it hears it is shown.
            fragmentTransaction.commitNow();
            // The tag is recorded only after a successful commit; an exception leaves the previous
            // tag in place.
            viewModel.setFragmentTag(tag);
            // Visibility callbacks come after the commit: the old fragment hears false before the
            // new one hears true.
            if (hidden_fragment != null) {
                hidden_fragment.onVisibleChanged(false);
            }
            fragment.onVisibleChanged(true);
        } catch (Exception e) {
            // Any failure is only logged, leaving the previous page showing.
            Log.e(TAG, "Exception, could not activate fragment", e);
        }
    }

    private void openMainActivity() {

        // getChangersEnabled is compared with Boolean.TRUE, so null counts as disabled.
        if(FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS") && Boolean.TRUE.equals(PaymentSdk.getInstance().getApiClient().getChangersEnabled())) {
            // From Android 10 on, each of the three background permissions not yet marked is
            // marked never-ask before MainActivity opens.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                String[] backgroundPermissions = { Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS };
                int len = backgroundPermissions.length;
                for(int i = 0; i < len; i++) {
                    if (!PermissionHelper.isNeverAskPermission(getApplication(),backgroundPermissions[i])) {
                        PermissionHelper.setNeverAskPermission(getApplication(),backgroundPermissions[i],true);
                    }
                }
            }
        }

        // FAST_LOGIN is set when a redirect is pending; this activity then finishes through
        // scheduleFinish.
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity in a cleared task.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        boolean fastLogin = viewModel.isRedirectPending();
        intent.putExtra("FAST_LOGIN", fastLogin);
        // Both flags come from handleExtras and stay false unless the launching extras had their
        // keys.
        intent.putExtra("RELOAD_TRANSACTIONS", reloadTransactions);
        intent.putExtra("LANGUAGE_CHANGE_RESTART", languageChange);
        startActivity(intent);
        if (fastLogin) {
            scheduleFinish();
        }
    }

    private BaseFragment findFragment(String tag) {
        // Returns null both for a missing tag and for a fragment that is not a BaseFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    /**
     * Each known tag adds its page into R.id.appStartFragment under that same tag, which lets
     * findFragment and onBackPressed find it later; any other tag returns null and leaves the
     * transaction untouched.
     */
    private BaseFragment createFragment(@NonNull String tag, FragmentTransaction fragmentTransaction) {
        Log.d(TAG, "createFragment " + tag);
        BaseFragment fragment = null;
        if (tag.equals("splash")) {
            fragment = SplashFragment.newInstance();
            fragmentTransaction.add(R.id.appStartFragment, fragment, "splash");
        } else if (tag.equals("loading")) {
            fragment = LoadingFragment.newInstance();
            fragmentTransaction.add(R.id.appStartFragment, fragment, "loading");
        } else if (tag.equals("region")) {
            fragment = RegionSelectionFragment.newInstance();
            fragmentTransaction.add(R.id.appStartFragment, fragment, "region");
        } else if (tag.equals("permission")) {
            fragment = PermissionsFragment.newInstance();
            fragmentTransaction.add(R.id.appStartFragment, fragment, "permission");
        } else if (tag.equals("consuLogin")) {
            fragment = LoginLoadingFragment.newInstance();
            fragmentTransaction.add(R.id.appStartFragment, fragment, "consuLogin");
        } else if (tag.equals("loginSelect")) {
            fragment = LoginSelectFragment.newInstance();
            fragmentTransaction.add(R.id.appStartFragment, fragment, "loginSelect");
        } else if (tag.equals("login")) {
            fragment = LoginFragment.newInstance();
            fragmentTransaction.add(R.id.appStartFragment, fragment, "login");
        } else if (tag.equals("virtuLogin")) {
            fragment = VirtualConsumerFragment.newInstance();
            fragmentTransaction.add(R.id.appStartFragment, fragment, "virtuLogin");
        } else if (tag.equals("virtuLoginAfterTerms")) {
            // This instance is added under "virtuLoginAfterTerms", separate from the one that
            // state 14 uses.
            Bundle virtualBundle = new Bundle();
            virtualBundle.putBoolean("terms_accepted", true);
            fragment = VirtualConsumerFragment.newInstanceWithArgs(virtualBundle);
            fragmentTransaction.add(R.id.appStartFragment, fragment, "virtuLoginAfterTerms");
        } else if (tag.equals("newPin")) {
            fragment = PinEntryFragment.newInstance();
            fragmentTransaction.add(R.id.appStartFragment, fragment, "newPin");
        } else if (tag.equals("activationCode")) {
            fragment = ActivationCodeFragment.newInstance();
            fragmentTransaction.add(R.id.appStartFragment, fragment, "activationCode");
        } else if (tag.equals("terms")) {
            fragment = TermsFragment.newInstance();
            fragmentTransaction.add(R.id.appStartFragment, fragment, "terms");
        }
        return fragment;
    }

    private void handleStartupUri(Intent intent)
    {
        // Only ACTION_VIEW intents with a data URI are examined; anything else is ignored.
        String action = intent.getAction();
        Uri uri = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && uri != null) {
            try {

                Log.d(TAG, "Startup uri is " + uri.toString());

                String host = uri.getHost();
                String scheme = uri.getScheme();
                String appScheme = getString(R.string.app_start_uri);
                String shareCode = "";

                // Start the app from url-scheme
                if (host != null && !host.isEmpty() && scheme != null && !scheme.isEmpty()){
                    // The app's own scheme with host sharecode takes the first path segment.
                    // Example: a URI of that scheme with host sharecode and path /ABC/x gives ABC.
                    if(scheme.equals(appScheme) && host.equals("sharecode")) {
                        List<String> params = uri.getPathSegments();
                        if(params.size() > 0) {
                            shareCode = params.get(0);
                        }
                    }
                    // An https host containing both substrings takes the last path segment, e.g.
                    // host share.ticketcore.example with path /s/ABC gives ABC.
                    if(scheme.equals("https") && host.contains("ticketcore.example") && host.contains("share")) {
                        if(uri.getPathSegments().size() > 0) {
                            shareCode = uri.getLastPathSegment();
                        }
                    }
                }

                // Nothing is stored when neither form matched or the segment was empty.
                if(!shareCode.isEmpty()) {
                    PaymentSdk.getInstance().getApiClient().setShareCode(shareCode);
                }
            } catch (Exception ex) {
                // A failure while parsing is logged and startup continues without a share code.
                Log.e(TAG, "Exception with url-schemes", ex);
            }
        }
    }
}
