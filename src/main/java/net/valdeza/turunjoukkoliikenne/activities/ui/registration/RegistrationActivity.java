/*
 * Hosts registration as a non-swipeable ViewPager whose pages are RegistrationFragment instances,
 * kept in a name-keyed map and ordered by the page index each receives when it is created. A
 * shared RegistrationViewModel drives the flow. Status-code changes move between pages or leave
 * the activity, the user-name value names a page to open, and each register result is dispatched
 * by status to completion or to an error dialog. Completion hands off to AppStartActivity with a
 * next-stage extra. Failures and cancellations either return to the login page or clear the task
 * back to AppStartActivity. Back steps through the pages and is disabled on the registering page.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.binding.RegistrationActivityBinding;
import app.common.ErrorHelper;
import app.common.ImageLoader;
import app.common.LocaleUtils;
import app.common.StatusBarHelper;
import app.core.PaymentSdk;
import app.dialog.ConfirmDialogFragment;
import app.model.ApiResponse;

import app.model.ApiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.vilkku.R;

public class RegistrationActivity extends AppCompatActivity {

    private static final String TAG = "RegistrationActivity";
    /**
     * Intent extra saying whether the phone pages should be added.
     */
    private static final String ASK_PHONE_KEY = "askPhone";
    /**
     * Keys into the fragments map; openFragment also receives these names from the view model,
     * where FRAGMENT_NONE means there is no page to show.
     */
    private static final String FRAGMENT_REGISTER_CONSUMER = "fragmentRegisterConsumer";
    private static final String FRAGMENT_PHONE_NUMBER = "fragmentPhoneNumber";
    private static final String FRAGMENT_PHONE_VERIFY = "fragmentPhoneVerify";
    private static final String FRAGMENT_NONE = "fragmentNone";
    private static final String FRAGMENT_REGISTER_LOGIN = "fragmentRegisterLogin";

    // Registration states posted to the view model's status code
    private static final int REGISTRATION_STATE_UNDEFINED = -2;
    private static final int REGISTRATION_STATE_FINISH_ACTIVITY = -1;
    private static final int REGISTRATION_STATE_INITIAL = 0;
    private static final int REGISTRATION_STATE_CAPTURE_USERNAME = 1;
    private static final int REGISTRATION_STATE_CAPTURE_PHONE = 2;
    private static final int REGISTRATION_STATE_COMPLETE = 3;

    private RegistrationActivityBinding binding;
    /**
     * Next index to hand out; each create method takes it and then increments it, so pages are
     * numbered 0, 1 and onward in creation order, and nextPage treats fragmentCount - 1 as the
     * last page.
     */
    private int fragmentCount = 0;
    /**
     * Cleared while the registering page is selected, so onBackPressed ignores back there.
     */
    private boolean backEnabled = true;

    /**
     * Page name to fragment; the adapter's getCount is its size, and getItem searches it by page
     * index.
     */
    private final HashMap<String, RegistrationFragment> fragments = new HashMap<>();
    private RegistrationViewModel viewModel;
    private FragmentStatePagerAdapter pagerAdapter;

    /**
     * Must run after the view model is obtained and before addInitialFragments, which reads the
     * stored flag to decide on phone pages; without the extra, nothing is posted.
     */
    private void readAskPhoneExtra() {
        BaseBundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(ASK_PHONE_KEY)) {
            boolean askPhone = extras.getBoolean(ASK_PHONE_KEY, false);
            // Whether the phone number pages are needed
            viewModel.getFinished().setValue(askPhone);
        }
    }

    private void showRegistrationFailure(ApiResponse response) {
        ApiError error = response.getError();
        // With no error object, a plain failure dialog is shown and its button clears back to app
        // start.
        if (error == null) {
            ConfirmDialogFragment.showWithText(getSupportFragmentManager(),
                    getString(R.string.registration_dlg_failure_title), "", this::onFailureRetry);
            return;
        }
        // Code 27 carries a validation message and a field list; the first field decides where an
        // accepted dialog sends the user.
        if (error.getCode() == 27) {
            String msg = ErrorHelper.getValidationMessage(error, this);
            String[] fields = error.getFields();
            // An empty field list leaves no page to return to, so the undefined state is posted
            // and handleStateUpdate finishes the activity.
            if (fields.length > 0) {
                boolean hasTelephone = "consumer_str_telephone".equals(fields[0]);
                boolean hasEmail = "consumer_str_email".equals(fields[0]);
                ConfirmDialogFragment.showWithText(getSupportFragmentManager(),
                        getString(R.string.registration_dlg_failure_title), msg,
                        (dialog, which) -> onEmailPasswordChoice(hasTelephone, hasEmail, dialog, which));
            }
            else {
                viewModel.getStatusCode().setValue(REGISTRATION_STATE_UNDEFINED);
            }
        }
        else {
            // Any other code: OK goes back to the login page, and the cancel-registration button
            // clears back to app start.
            ConfirmDialogFragment.showWithButtons(getSupportFragmentManager(),
                    R.string.registration_dlg_failure_title, R.string.registration_dlg_failure_message,
                    R.string.dlg_common_button_ok, R.string.registration_dlg_cancel_registration,
                    this::onRegistrationFailureChoice);
        }
    }

    private RegistrationFragment createLoginFragment() {
        RegistrationFragment fragment;
        RegisterLoginFragment loginFragment = new RegisterLoginFragment();
        // The login page's Next advances the pager through nextPage.
        loginFragment.setRegisterListener(this::nextPage);
        loginFragment.setLoginCallback(new ActivityLoginCallback(this));
        fragment = loginFragment;
        fragments.put(FRAGMENT_REGISTER_LOGIN, fragment);
        // Takes the next index, then notifies the adapter so the pager sees the larger page count.
        fragment.setPageIndex(fragmentCount++);
        pagerAdapter.notifyDataSetChanged();
        return fragment;
    }

    private RegistrationFragment createConsumerFragment() {
        RegistrationFragment fragment;
        RegisteringFragment registeringFragment = new RegisteringFragment();
        // The registering page's retry reruns the view model's register call.
        registeringFragment.setCallback(this::retryConsumerState);
        fragment = registeringFragment;
        fragments.put(FRAGMENT_REGISTER_CONSUMER, fragment);
        fragment.setPageIndex(fragmentCount++);
        pagerAdapter.notifyDataSetChanged();
        return fragment;
    }

    private void setupViewPager() {
        binding.pager.setAdapter(pagerAdapter);
        binding.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Scans every page for the selected index; landing on the registering page starts
                // its login and blocks back, while any other page re-enables back.
                for (Map.Entry<String, RegistrationFragment> entry: fragments.entrySet()) {
                    RegistrationFragment fragment = entry.getValue();
                    if (fragment.getPageIndex() == position) {
                        if (fragment instanceof RegisteringFragment) {
                            ((RegisteringFragment)fragment).startLogin();
                            backEnabled = false;
                        }
                        else {
                            backEnabled = true;
                        }
                    }
                }
            }
        });
    }

    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        // Any other button is ignored here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            // Loading TRUE means a logout runs before returning to app start; null or false just
            // finishes the activity.
            boolean logout = viewModel.getLoading().getValue() == Boolean.TRUE;
            Log.d(TAG, "confirmReturnToLoginSelection - onClick: logout needed "+logout);
            if (logout) {
                logout();
            }
            else {
                finish();
            }
        }
    }

    private void onConsumerExistsChoice(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            selectFragment(FRAGMENT_REGISTER_LOGIN);
        }
        else {
            finishToAppStart();
        }
    }

    private void onEmailPasswordChoice(boolean hasTelephone, boolean hasEmail, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Both flags test the same first field, so at most one is true; when neither is set,
            // the undefined state finishes the activity.
            if (hasTelephone) {
                viewModel.getStatusCode().setValue(REGISTRATION_STATE_CAPTURE_PHONE);
            }
            else if (hasEmail) {
                viewModel.getStatusCode().setValue(REGISTRATION_STATE_CAPTURE_USERNAME);
            }
            else {
                viewModel.getStatusCode().setValue(REGISTRATION_STATE_UNDEFINED);
            }
        }
        else {
            // Declining posts the finish state, which handleStateUpdate turns into finish().
            viewModel.getStatusCode().setValue(REGISTRATION_STATE_FINISH_ACTIVITY);
        }
    }

    private void onRegistrationFailureChoice(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            selectFragment(FRAGMENT_REGISTER_LOGIN);
        }
        else {
            finishToAppStart();
        }
    }

    private void openFragment(String fragmentName) {
        if (fragmentName != null) {
            Log.d(TAG, "openFragment - onChanged: Open fragment: "+fragmentName);
            // FRAGMENT_NONE becomes the undefined state, which finishes the activity; a null name
            // is ignored.
            if (!fragmentName.equals(FRAGMENT_NONE)) {
                selectFragment(fragmentName);
            }
            else {
                viewModel.getStatusCode().setValue(REGISTRATION_STATE_UNDEFINED);
            }
        }
    }

    private void addInitialFragments() {
        // Only TRUE counts, so null or false builds just the login and registering pages, numbered
        // 0 and 1.
        boolean phoneNeeded = viewModel.getFinished().getValue() == Boolean.TRUE;
        // getFragment creates missing pages, so the call order here fixes the page order.
        getFragment(FRAGMENT_REGISTER_LOGIN);
        if (phoneNeeded) {
            getFragment(FRAGMENT_PHONE_NUMBER);
            getFragment(FRAGMENT_PHONE_VERIFY);
        }
        getFragment(FRAGMENT_REGISTER_CONSUMER);
    }

    private void goToAppStart() {
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("is_back_press", true);
        startActivity(intent);
    }

    private RegistrationFragment createFragment(String fragmentName) {
        Log.d(TAG, "createFragment "+fragmentName);
        RegistrationFragment fragment = null;
        if (fragmentName.equals(FRAGMENT_REGISTER_LOGIN)) {
            fragment = createLoginFragment();
        }
        else if (fragmentName.equals(FRAGMENT_REGISTER_CONSUMER)) {
            fragment = createConsumerFragment();
        }
        else if (fragmentName.equals(FRAGMENT_PHONE_NUMBER)) {
            fragment = createConsumerFragment();
        }
        else if (fragmentName.equals(FRAGMENT_PHONE_VERIFY)) {
            fragment = null;
        }
        // Names that match no branch return null.
        return fragment;
    }

    private void goToActivation() {
        // Reads the last register result; without one, the intent carries no extras.
        ApiResponse response = viewModel.getResult().getValue();
        Intent intent = new Intent(this, AppStartActivity.class);
        if (response != null) {
            // The pending list from the SDK's preference store is both checked for "smsverify" and
            // forwarded whole as consumerPendingList.
            ArrayList<String> pending = PaymentSdk.getInstance().getApiClient().getPreferenceStore().getItems();
            // Stage 11 plus validateActivationCode when the reply is accepted and the stored pending list holds "smsverify",
            // otherwise stage 6.
            if (response.isSuccess() && pending.contains("smsverify")) {
                intent.putExtra("validateActivationCode", true);
                intent.putExtra("appStartActivityNextStage", 11);
            } else {
                intent.putExtra("appStartActivityNextStage", 6);
            }
            String telephone = response.getJson().optString("consumer_str_telephone");
            // Only a non-empty telephone is forwarded as registrationPhoneNumber.
            if (!telephone.isEmpty()) {
                intent.putExtra("registrationPhoneNumber", telephone);
            }
            intent.putExtra("consumerPendingList", pending);
        }
        // The activity finishes before it launches app start, so it does not stay behind it.
        finish();
        startActivity(intent);
    }

    private void selectFragment(String state) {
        Log.d(TAG, "fragmentSelector: "+state);
        // getFragment creates the page if needed; a page still at -1 has no position, and the
        // pager is then left where it is.
        int index = getFragment(state).getPageIndex();
        if (index > -1) {
            ViewPager pager = binding.pager;
            if (pager != null) {
                pager.setCurrentItem(index);
            }
        }
    }

    private int getCurrentPage() {
        ViewPager pager = binding.pager;
        if (pager != null) {
            return pager.getCurrentItem();
        }
        // Returns -1 without a pager, which nextPage turns into page 0.
        return -1;

    }

    private RegistrationFragment getFragment(String fragmentName) {
        RegistrationFragment fragment = fragments.get(fragmentName);
        if (fragment == null) {
            Log.d(TAG, "getFragment fragment: "+fragmentName+" null -> create new fragment");
            fragment = createFragment(fragmentName);
        }
        else {
            Log.d(TAG, "getFragment fragment: "+fragmentName+" exists");
        }
        return fragment;
    }

    private void finishToAppStart() {
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        // CLEAR_TASK together with NEW_TASK empties the current task, so AppStartActivity becomes
        // its root and back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Dispatches on getStatus(): 64 shows the failure dialog, 0 the register error, and 1 and 16 complete
     * registration. Any other value is ignored. Both failure paths pass false to getSkipCache()
     * before showing a dialog.
     */
    void handleResponse(ApiResponse response) {
        Log.d(TAG, "handleResponse " + response.getStatus());
        switch (response.getStatus()) {
            case 64:
                viewModel.getSkipCache().setValue(false);
                showRegistrationFailure(response);
                return;
            case 0:
                Log.e(TAG, "registerConsumer - onComplete: ERROR");
                viewModel.getSkipCache().setValue(false);
                showRegisterError(response);
                break;
            case 1:
                // Status 1 posts the finish state and then the completion state; with the activity
                // started, the observer runs for each, so finish() is called and goToActivation
                // still launches app start.
                viewModel.getStatusCode().setValue(REGISTRATION_STATE_FINISH_ACTIVITY);
                // falls through
            case 16:
                // SDK debug mode is switched off before completion is posted.
                PaymentSdk.getInstance().setDebugMode(false);
                viewModel.getStatusCode().setValue(REGISTRATION_STATE_COMPLETE);
                break;
        }
    }

    public void handleStateUpdate(Integer state) {
        // A null state is logged and ignored.
        if (state == null) {
            Log.e(TAG, "handleStateUpdate: NULL state!");
            return;
        }
        // Bracketed value used only in log text, e.g. state 2 logs as "[2]".
        final String val = "[" + state + "]";
        switch (state) {
            case REGISTRATION_STATE_UNDEFINED:
                Log.e(TAG, "handleStateUpdate: Unknown fragment state " + val);
                finish();
                break;
            case REGISTRATION_STATE_INITIAL:
                Log.d(TAG, "handleStateUpdate: Initial state " + val);
                // Clears the loading flag, which onLeaveConfirmed later reads to decide whether to
                // log out.
                viewModel.getLoading().setValue(false);
                break;
            case REGISTRATION_STATE_COMPLETE:
                Log.d(TAG, "handleStateUpdate: Go to activation code " + val);
                goToActivation();
                break;
            case REGISTRATION_STATE_CAPTURE_PHONE:
                Log.d(TAG, "handleStateUpdate: Enter phone number " + val);
                selectFragment(FRAGMENT_PHONE_NUMBER);
                break;
            case REGISTRATION_STATE_CAPTURE_USERNAME:
                Log.d(TAG, "handleStateUpdate: Email and password " + val);
                selectFragment(FRAGMENT_REGISTER_LOGIN);
                break;
            case REGISTRATION_STATE_FINISH_ACTIVITY:
                Log.d(TAG, "handleStateUpdate: Finish activity " + val);
                finish();
                break;
            default:
                Log.e(TAG, "handleStateUpdate: Undefined state update!");
        }
    }

    public void nextPage() {
        int ix = binding.pager.getCurrentItem();
        // Example: with two pages (fragmentCount 2) and page 0 showing, currentPage is 1, which is
        // not past last (1), so the pager moves; from page 1 it is 2, and the activity finishes.
        int currentPage = getCurrentPage() + 1;
        int last = fragmentCount - 1;
        ViewPager pager = binding.pager;
        if (pager != null) {
            if (currentPage <= last) {
                pager.setCurrentItem(currentPage);
            } else {
                finish();
            }
        }
    }

    public void previousPage() {
        int ix = binding.pager.getCurrentItem();
        // From page 0 this gives -1, so back on the first page opens app start with is_back_press
        // set instead of moving.
        int currentPage = getCurrentPage() - 1;
        ViewPager pager = binding.pager;
        if (pager != null) {
            if (currentPage >= 0) {
                pager.setCurrentItem(currentPage);
            }
            else {
                goToAppStart();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1: OK sets up the pager again, cancel finishes the activity, and other
            // result codes are ignored.
            case 1: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        setupViewPager();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        finish();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While backEnabled is false, back is swallowed entirely.
        if (backEnabled) {
            previousPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = RegistrationActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        ImageLoader.loadImage(this, binding.backgroundImage,
                "background_login", com.squareup.picasso.NetworkPolicy.OFFLINE);

        // Scoped to this activity, so it is the same instance RegisterLoginFragment gets through
        // getActivity().
        viewModel = new ViewModelProvider(this).get(RegistrationViewModel.class);

        // Observers are registered before any value is posted, so the initial state below is
        // delivered once the activity starts.
        viewModel.getStatusCode().observe(this, this::handleStateUpdate);
        viewModel.getUserName().observe(this, this::openFragment);
        viewModel.getResult().observe(this, this::handleResponse);

        // Must come after the view model exists and before addInitialFragments reads the flag.
        readAskPhoneExtra();

        // Set the initial state
        viewModel.getStatusCode().setValue(REGISTRATION_STATE_INITIAL);

        // The adapter must exist before addInitialFragments, because each created page calls
        // notifyDataSetChanged on it.
        pagerAdapter = new RegistrationPagerAdapter(getSupportFragmentManager());
        // Swiping is off, so pages change only through setCurrentItem.
        binding.pager.setPagingEnabled(false);
        // Pages are always built fresh below, so pages the fragment manager brought back from an
        // earlier instance are dropped and the pager does not keep its own page state.
        binding.pager.setSaveEnabled(false);
        if (savedInstanceState != null) {
            binding.pager.removeRestoredPages(getSupportFragmentManager());
        }

        addInitialFragments();

        setupViewPager();

        // Starts on the login page, index 0.
        binding.pager.setCurrentItem(0);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reports a menu without adding any items.
        return true;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showCloseDialog() {
        String title = getString(R.string.registration_dlg_activation_close_title);
        String message = getString(R.string.registration_dlg_activation_close_message);
        ConfirmDialogFragment.showWithText(getSupportFragmentManager(),
                title, message, this::onLeaveConfirmed);
    }

    /**
     * Null responses are ignored. An error code of 7 shows the consumer-exists dialog. Any other
     * value shows a failure dialog that appends the error message and returns to app start when dismissed.
     */
    public void showRegisterError(ApiResponse response) {
        if (response != null) {
            // The combined text is only used by the branch for codes other than 7.
            String message = getString(R.string.registration_dlg_failure_message)
                    + " \n"
                    + response.getError().getMessage();
            if (response.getErrorCode() == 7) {
                ConfirmDialogFragment.showWithButtons(getSupportFragmentManager(),
                        R.string.registration_dlg_consumer_exist_title,
                        R.string.registration_dlg_consumer_exist_message,
                        R.string.registration_dlg_consumer_exist_btn_positive,
                        R.string.registration_dlg_consumer_exist_btn_negative,
                        this::onConsumerExistsChoice);
            }
            else {
                ConfirmDialogFragment.showWithText(getSupportFragmentManager(),
                        getString(R.string.registration_dlg_failure_title), message, this::onFailureDismissed);
            }
        }
    }

    private void onFailureDismissed(DialogInterface dialog, int which) {
        finishToAppStart();
    }

    private void onFailureRetry(DialogInterface dialog, int which) {
        finishToAppStart();
    }

    private boolean onLogoutDone() {
        finishToAppStart();
        return true;
    }

    private void logout() {
        // Logout completes through onLogoutDone, which clears back to app start.
        PaymentSdk.getInstance().logoutWithError(this::onLogoutDone);
    }

    private void retryConsumerState() {
        viewModel.register();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the current language so resources resolve in it.
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(base));
    }

    public void onCancelClick(View view) {
        showCloseDialog();
    }

    public class RegistrationPagerAdapter extends FragmentStatePagerAdapter {

        RegistrationPagerAdapter(FragmentManager fm) {
            // Behavior 1 resumes only the current page's fragment and holds the others at STARTED,
            // so RegisterLoginFragment.onResume runs only while it is on screen.
            super(fm, 1);
        }

        @Override
        public int getCount() {
            // Counts map entries, so it matches the page indices only while each entry holds a
            // distinct index from 0 upward.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            for (Map.Entry<String, RegistrationFragment> entry: fragments.entrySet()) {
                RegistrationFragment fragment = entry.getValue();
                if (fragment.getPageIndex() == position) {
                    return fragment;
                }
            }
            // An empty placeholder fragment is returned when no page holds the index.
            return new Fragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets the same title: the latest message in the view model.
            return viewModel.getMessage().getValue();
        }
    }

}
