/*
 * Drives a settings screen: onCreateView binds the layout's buttons, a language spinner and a
 * theme selector, and clicks go to open* methods that check network and email verification before
 * starting other activities. Payment method, bonus text, language and changers state are redrawn
 * by updateSettingsView from the PaymentSdk singleton and its ApiClient, but only while the
 * fragment is both visible and attached. A language change runs as a chain: spinner selection,
 * confirm dialog, a server field update, logout, then a task-clearing restart of AppStartActivity.
 * The languageChanging and actionPending flags stop a second language request or a second delayed
 * refresh from starting while one is in flight.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callback.ApiCallback;
import app.callback.ResponseCallback;
import app.common.ErrorHelper;
import app.common.FormatUtils;
import app.common.PaymentTypeResources;
import app.common.ToastHelper;
import app.config.FeatureFlags;
import androidx.activity.result.contract.ActivityResultContracts;
import app.core.PaymentSdk;
import app.dialog.AppPinDialog;
import app.dialog.ConfirmDialogFragment;
import app.dialog.MessageDialogFragment;
import app.dialog.ProgressDialogFragment;
import app.model.ApiClient;
import app.model.ApiResponse;
import app.model.PaymentAccount;
import app.tracking.CardParser;
import app.security.AccountParser;
import app.security.EventLogger;
import app.user.TrafficItemFilter;
import app.user.UserSession;
import app.common.LocaleUtils;
import app.net.CacheRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.valdeza.turunjoukkoliikenne.activities.AboutActivity;
import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ConsumerAccountsActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerMultiFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserInfoActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserToggleOptionsActivity;
import net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TicketAndCouponCodeActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ManageChangersActivity;
import net.payiq.vilkku.R;

import org.json.JSONObject;

/**
 * Settings screen. It reads and stores state through PaymentSdk and redraws only while it is
 * visible and attached.
 */
public class NativeSettingsFragment extends BaseFragment {
    private static final String TAG = "NativeSettingsFragment";
    /**
     * The PIN dialog shown by showLoadingDialog, kept so that an earlier instance can be dismissed
     * before a new one is shown.
     */
    private AppPinDialog loadingDialog;

    /**
     * These view references are looked up in onCreateView and stay null before it runs, so the
     * methods that write to them depend on the view having been created first.
     */
    private TextView paymentMethodTitle, paymentMethodDescription;
    private TextView darkModeSystemText, darkModeAppText;
    private ImageView paymentMethodIcon;
    private TextView iqBonusLeftText;
    private Spinner languageSpinner;
    private View changersButton;

    private TableLayout darkModeComponent, darkModeSwitchLayout, darkModeSaveLayout;
    private Button darkModeSaveButton;
    private SwitchCompat darkModeSystemSwitch;
    private ToggleButton darkModeSunButton, darkModeMoonButton;

    /**
     * Progress dialog currently shown, or null when none is shown; showWaitDialog and
     * dismissWaitDialog keep it to at most one at a time.
     */
    private DialogFragment waitDialog = null;
    /**
     * True from the moment a language update request is sent until its response is handled, so
     * repeated spinner events cannot send a second request.
     */
    private boolean languageChanging = false;
    /**
     * Set true by onResume and by onVisibilityChanged(true), set false by onStop and
     * onVisibilityChanged(false); updateSettingsView does nothing while it is false.
     */
    private boolean userVisible = false;
    /**
     * Mirrors onAttach and onDetach so onVisibilityChanged redraws only when the fragment has a
     * host.
     */
    private boolean attached = false;
    /**
     * Toast text for the no-network case, read from a string resource in onCreateView; it is empty
     * if that toast fires before the view exists.
     */
    private String errorText = "";
    /**
     * Set by scheduleRefresh and cleared only by the refresh callback, so at most one delayed
     * server ping is queued at a time.
     */
    private boolean actionPending = false;

    /**
     * The launchers are registered as field initializers, during construction, because the
     * Activity Result API needs registration before the fragment is created; the travelcard list
     * result goes to onUserResult.
     */
    private final ActivityResultLauncher<Intent> travelcardsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onUserResult);

    /**
     * The consumer accounts result goes to onSettingsResult.
     */
    private final ActivityResultLauncher<Intent> accountsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

    /**
     * The ticket and coupon code result goes to a static handler, which uses no fragment state.
     */
    private final ActivityResultLauncher<Intent> ticketLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), NativeSettingsFragment::onProductsResult);

    public NativeSettingsFragment() {
        super();
    }

    /**
     * Attaches an empty argument bundle, so getArguments is non-null on the new fragment.
     */
    public static NativeSettingsFragment newInstance() {
        NativeSettingsFragment fragment = new NativeSettingsFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The field is cleared even when it is already null, so the next showWaitDialog builds a fresh
     * dialog; calling it with nothing shown has no effect.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        waitDialog = null;
    }

    /**
     * Creates a dialog only when none is tracked and the fragment has an activity; with no
     * activity nothing is shown and the field stays null.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                waitDialog = ProgressDialogFragment.showProgress(manager);
            }
        }
    }

    /**
     * Clears the in-flight flag and the dialog before touching the response, so both are reset
     * even if storing the JSON or the callback throws. The returned consumer JSON is stored first,
     * so the callback (applyLanguage through requestLanguageChange) runs after the new language is
     * saved locally. It returns true regardless of the response.
     */
    private boolean onLanguageUpdated(TrafficItemFilter callback, ApiResponse response) {
        languageChanging = false;
        dismissWaitDialog();
        JSONObject receivedContent = response.getJson();
        PaymentSdk.getInstance().getApiClient().storeConsumerJson(receivedContent);
        callback.matches(response);
        return true;
    }

    /**
     * Applies the language to the activity context, then starts AppStartActivity at stage 3 with
     * reload and language-change extras; NEW_TASK together with CLEAR_TASK removes the current
     * task, so every screen is rebuilt under the new locale.
     */
    private boolean restartForLanguage(String language) {
        Context context = getActivity();
        LocaleUtils.applyLanguage(context, language);
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 3);
        intent.putExtra("reloadTransactions", true);
        intent.putExtra("languageChange", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return true;
    }

    /**
     * The response is not read here. The restart runs from the logout listener, so it happens when
     * logoutWithListener calls back; an exception thrown while starting the logout is logged and
     * swallowed, and true is returned either way.
     */
    private boolean applyLanguage(String language, ApiResponse response) {
        try {
            PaymentSdk.getInstance().logoutWithListener(() -> restartForLanguage(language));
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage());
        }
        return true;
    }

    /**
     * The flag is set after the dialog is shown and before the request is sent; until
     * onLanguageUpdated clears it, further calls return at once without a request or dialog.
     */
    private void requestLanguageChange(TrafficItemFilter callback, String language) {
        if (languageChanging) {
            return;
        }
        showWaitDialog();
        languageChanging = true;
        PaymentSdk.getInstance().getApiClient().updateField("consumer_str_language", language,
                response -> onLanguageUpdated(callback, response));
    }

    /**
     * The positive button starts the update chain; any other button puts the spinner back on the
     * current language. Example: supported list [fi, sv, en], current fi, user picked en and
     * cancels, indexOf gives 0 and the first entry is selected again.
     */
    private void onLanguageChangeConfirmed(String language, ArrayList supportedLanguages, String currentLanguage, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            requestLanguageChange(response -> this.applyLanguage(language, response), language);
        } else {
            // The range check also rejects -1 from indexOf when the current language is not in the
            // list, which leaves the spinner as it is.
            int restore = supportedLanguages.indexOf(currentLanguage);
            if ((restore >= 0) && (restore < supportedLanguages.size())) {
                languageSpinner.setSelection(restore);
            }
        }
    }

    /**
     * Runs for every spinner selection, including the ones updateSettingsView makes itself; those
     * match the current language and take the else branch, so no dialog appears for them.
     */
    private void onLanguageSelected(int position) {
        // With no network the selection is ignored after a toast and a queued refresh; the spinner
        // keeps the new position until the next redraw.
        if (isNotLoggedIn()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        ArrayList supportedLanguages = PaymentSdk.getInstance().getSupportedLanguages();
        if (supportedLanguages == null) {
            return;
        }

        // The position indexes supportedLanguages directly because updateSettingsView builds the
        // adapter in the same order.
        if ((position >= 0) && (position < supportedLanguages.size())) {
            String language = (String) supportedLanguages.get(position);
            String currentLanguage = PaymentSdk.getInstance().getApiClient().getConsumerLanguage();
            // A dialog appears only when a current language is known and differs from the pick; an
            // empty current language or a repeat of the current one goes to the restore branch.
            if (!currentLanguage.isEmpty() && !currentLanguage.equals(language)) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                ConfirmDialogFragment.showWithResources(manager,
                        R.string.app_name,
                        R.string.change_reboot_txt,
                        (dialog, which) -> onLanguageChangeConfirmed(
                                language,
                                supportedLanguages,
                                currentLanguage,
                                dialog,
                                which));
            }
            else {
                int restore = supportedLanguages.indexOf(currentLanguage);
                if ((restore >= 0) && (restore < supportedLanguages.size())) {
                    languageSpinner.setSelection(restore);
                }
            }
        }
    }

    /**
     * Bonus and payment views are redrawn first, then the language spinner and the changers
     * button, all from state already cached in PaymentSdk; nothing is fetched here.
     */
    private void updateSettingsView() {
        if (!userVisible) {
            return;
        }
        updateBonusView();
        if (getActivity() == null) {
            return;
        }

        ArrayList<String> supportedLanguages = PaymentSdk.getInstance().getSupportedLanguages();
        if (languageSpinner != null) {
            ArrayList displayLanguages = new ArrayList<String>();
            // Each language code is shown by its name in that same language, e.g. the code sv is
            // listed as svenska through new Locale("sv").getDisplayLanguage(new Locale("sv")).
            for (String lang: supportedLanguages) {
                Locale locale = new Locale(lang);
                String displayName = locale.getDisplayLanguage(locale);
                displayLanguages.add(displayName);
            }
            // Setting a new adapter on each redraw keeps the entries in the same order as
            // supportedLanguages, which onLanguageSelected relies on.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout_item, displayLanguages);
            languageSpinner.setAdapter(adapter);

            // With one language (or none) the spinner is moved to index 0 and disabled, so it
            // cannot be changed.
            if (supportedLanguages.size() <= 1) {
                languageSpinner.setSelection(0);
                languageSpinner.setEnabled(false);
            }
        }

        // When the consumer language is not in the list, indexOf gives -1 and the spinner keeps
        // whatever selection the new adapter gave it.
        int index = supportedLanguages.indexOf(PaymentSdk.getInstance().getApiClient().getConsumerLanguage());
        if ((index >= 0) && (index < supportedLanguages.size())) {
            languageSpinner.setSelection(index);
        }

        // The changers button is shown for any non-null value from getChangersEnabled and hidden
        // only for null.
        if (PaymentSdk.getInstance().getApiClient().getChangersEnabled() == null) {
            changersButton.setVisibility(View.GONE);
        }
        else {
            changersButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches consumer data with the force_skip_cache option and an EventLogger reference passed
     * as a placeholder; both outcomes dismiss the wait dialog, but neither redraws the view.
     */
    private void reloadUserData() {
        // Update consumer info
        showWaitDialog();

        String eventId = EventLogger.createReference("user_update", "Normal user settings reload userdata");
        HashMap<String, Object> placeholders = new HashMap<>();
        placeholders.put("reference", eventId);

        Log.i(TAG, "doUpdateConsu sending consumerGet");
        PaymentSdk.getInstance().queryAccount(new ResponseCallback() {
            @Override
            public boolean onFailure(ApiResponse response) {
                // Failures are reported through ErrorHelper before the dialog is closed, and false
                // is returned to the callback's caller.
                ErrorHelper.handleError(getParentFragmentManager(), getActivity(), response);
                NativeSettingsFragment.this.dismissWaitDialog();
                return false;
            }

            @Override
            public boolean onSuccess(ApiResponse response) {
                // The fresh consumer JSON is stored so later redraws read it; the view itself is
                // not redrawn here.
                JSONObject accountContent = response.getJson();
                PaymentSdk.getInstance().getApiClient().storeConsumerJson(accountContent);
                NativeSettingsFragment.this.dismissWaitDialog();
                return true;
            }
        }, placeholders, "force_skip_cache", false);
    }

    /**
     * Without a consumer account it shows the merchant's only method if there is one, else a
     * placeholder, and the bonus text is left untouched. With an account it shows that account,
     * then scans all accounts of type IQ_BONUS, counting them and keeping the one with the largest
     * available balance. Example: IQ_BONUS accounts with 0 and 4.5 give count 2 and highest 4.5,
     * so the text is shown without a label; a single one with 3.0 and a label appends that label.
     */
    private void updateBonusView() {
        if (getActivity() == null) {
            return;
        }

        PaymentAccount account = PaymentSdk.getInstance().getConsumerAccount();
        if (account == null) {
            // Both branches end in a return; the only difference is whether the placeholder is
            // drawn.
            if(showSinglePaymentMethod()) {
                return;
            }
            else {
                showNoPaymentMethod();
            }
            return;
        }
        showPaymentMethod(account);

        double highestBonusBalance = 0;
        int numIQBonuses = 0;
        PaymentAccount highestBonusAccount = null;
        List<PaymentAccount> consumerAccounts = PaymentSdk.getInstance().getApiClient().getAccounts();
        for (PaymentAccount a : consumerAccounts) {
            if ("IQ_BONUS".equals(a.getAccountType())) {
                numIQBonuses++;
                // The strict less-than keeps the earlier account when two balances are equal.
                if ((highestBonusAccount == null) || (highestBonusAccount.getAvailable() < a.getAvailable())) {
                    highestBonusAccount = a;
                }
            }
        }

        if (highestBonusAccount != null) {
            highestBonusBalance = highestBonusAccount.getAvailable();
        }
        // A highest balance of zero or below, or no bonus account at all, hides the text.
        if (highestBonusBalance > 0) {
            String bonusLeftText = getString(R.string.bonus_left_description);
            String bonusLabel = (highestBonusAccount != null ? highestBonusAccount.getLabel() : null);
            if ((numIQBonuses == 1) && (bonusLabel != null)) {
                // Append bonus label when only a single bonus account exists
                bonusLeftText = String.format("%s %s", bonusLeftText, bonusLabel);
            }
            iqBonusLeftText.setText(bonusLeftText);
            iqBonusLeftText.setVisibility(View.VISIBLE);
        }
        else {
            iqBonusLeftText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for a non-virtual user when the merchant allows exactly one method, or
     * exactly two of which one is IQ_BONUS; e.g. three allowed methods give false. The shown
     * account is a new PaymentAccount with only its type set, taken from the first entry of the
     * list, whichever that is.
     */
    private boolean showSinglePaymentMethod() {
        List<String> paymentMethods = PaymentSdk.getInstance().getMerchant().getAllowedMethodsList();
        if ((paymentMethods.size() == 1)
         || ((paymentMethods.size() == 2) && paymentMethods.contains("IQ_BONUS")))
        {
            if (!UserSession.getInstance().isVirtualUser()) {
                PaymentAccount account = new PaymentAccount();
                account.setAccountType(paymentMethods.get(0));
                showPaymentMethod(account);
                return true;
            }
        }
        return false;
    }

    /**
     * A logo resource of 0 means no logo, so the icon is cleared instead of loading a drawable.
     * The description is shown only when accountStatus returns non-empty text; otherwise it is
     * blanked and collapsed so no empty gap remains.
     */
    private void showPaymentMethod(PaymentAccount account) {
        // Load payment icon
        int paymentLogoResource = PaymentTypeResources.getInstance().getLogoResource(account.getAccountType());
        Drawable drawable = null;
        if (paymentLogoResource != 0) {
            drawable = ContextCompat.getDrawable(getActivity(), paymentLogoResource);
        }
        paymentMethodIcon.setImageDrawable(drawable);
        paymentMethodTitle.setText(FormatUtils.localize(getActivity(), account.getAccountType()));
        // Show account description if available
        String paymentText = FormatUtils.accountStatus(getActivity(), account);
        if (paymentText.length() > 0) {
            paymentMethodDescription.setText(paymentText);
            paymentMethodDescription.setVisibility(View.VISIBLE);
        } else {
            paymentMethodDescription.setText("");
            paymentMethodDescription.setVisibility(View.GONE);
        }
    }

    /**
     * The placeholder uses the IQ_BONUS logo and a fixed title; the description text is cleared
     * but its visibility is left as it was.
     */
    private void showNoPaymentMethod() {
        // Show default payment method image
        int iconResourceId = PaymentTypeResources.getInstance().getLogoResource("IQ_BONUS");
        Drawable defaultPaymentIcon = null;
        if (iconResourceId != 0) {
            defaultPaymentIcon = ContextCompat.getDrawable(getActivity(), iconResourceId);
        }
        paymentMethodIcon.setImageDrawable(defaultPaymentIcon);

        String noPaymentText = getString(R.string.no_payment_method_selected_text);
        paymentMethodTitle.setText(noPaymentText);
        paymentMethodDescription.setText("");
    }

    /**
     * Returns true, blocking the caller, whenever the email is not verified; the explanation
     * dialog appears only when the verify methods include emailverify, otherwise the action is
     * blocked with no message.
     */
    private boolean isEmailUnverified() {
        // Check for unverified email
        if (!PaymentSdk.getInstance().isEmailVerified()) {
            if (PaymentSdk.getInstance().getApiClient().getVerifyMethods().contains("emailverify")) {
                String infoText = getString(R.string.common_emailverify_pending);
                MessageDialogFragment.showWithText(getParentFragmentManager(), infoText, (dialog, which) -> NativeSettingsFragment.onEmailVerifyDismissed(dialog, which));
            }
            return true;
        }
        return false;
    }

    // Show error message and schedule a refresh
    private boolean isNotLoggedIn() {
        // Returns true, and so blocks the caller, only when PaymentSdk reports no network; the
        // toast uses errorText and scheduleRefresh queues a server ping.
        if (!PaymentSdk.getInstance().hasNetwork()) {
            ToastHelper.getInstance().showToast(getActivity(), errorText, -1, 0);
            scheduleRefresh();
            return true;
        }
        return false;
    }

    /**
     * Sends RELOAD_WEBSHOP locally and, only when the host's class is exactly MainActivity
     * (equals, so a subclass does not match), reloads its current fragment; nothing happens once
     * the fragment has no activity.
     */
    private void reloadWebshopAfterUpdate() {
        Intent reloadIntent = new Intent("RELOAD_WEBSHOP");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(reloadIntent);
            if (activity.getClass().equals(MainActivity.class)) {
                ((MainActivity) activity).reloadCurrentFragment();
            }
        }
    }

    ////////////////////////////////////////////////////////////
    // Activity callbacks
    ////////////////////////////////////////////////////////////

    private void onUserResult(ActivityResult result) {
        // Reloads consumer data regardless of the result code; the webshop reload is posted 200 ms
        // later on the main thread rather than after the query returns, so it can run before the
        // new data is stored.
        reloadUserData();
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = this::reloadWebshopAfterUpdate;
        handler.postDelayed(r, 200);
    }

    /**
     * Same local broadcast as reloadWebshopAfterUpdate, without reloading the host's fragment.
     */
    private void sendWebshopReload() {
        Intent reloadIntent = new Intent("RELOAD_WEBSHOP");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(reloadIntent);
        }
    }

    /**
     * Redraws from cached state without a query; updateSettingsView returns early while
     * userVisible is false, and onResume redraws again. The broadcast follows 200 ms later.
     */
    private void onSettingsResult(ActivityResult result) {
        // Result from consumer accounts activity
        updateSettingsView();
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = this::sendWebshopReload;
        handler.postDelayed(r, 200);
    }

    /**
     * Acts only on RESULT_OK, asking the products list to refresh, scroll to products and use the
     * cache_rules policy; the broadcast goes through the SDK's context, so no fragment or activity
     * is needed.
     */
    private static void onProductsResult(ActivityResult result) {
        // Result from ticket and coupon code activity
        int resultCode = result.getResultCode();
        if (resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "goto the products page");
            Intent intent = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
            intent.putExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", true);
            intent.putExtra("ProductsListFragment.CACHE_POLICY_ID", "cache_rules");
            LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).sendBroadcast(intent);
        }
    }

    ////////////////////////////////////////////////////////////
    // Handle UI callbacks
    ////////////////////////////////////////////////////////////

    private void onChangeUserClicked(View button) {
        openChangeUser();
    }

    private void onManageUserInfoClicked(View view) {
        openUserInfo();
    }

    private void onTicketCodeClicked(View button) {
        openTicketCodes();
    }

    private void onToggleOptionsClicked(View button) {
        openToggleOptions();
    }

    private void onTravelcardsClicked(View button) {
        openTravelcards();
    }

    private void onChangersClicked(View button) {
        openManageChangers();
    }

    private void onAppLockPinClicked(View button) {
        // The app lock PIN button opens the PIN dialog rather than the change-PIN activity.
        showLoadingDialog();
    }

    /**
     * Blocks on an unverified email, then dismisses any earlier PIN dialog with state loss
     * allowed, so it works even after the host's state is saved, before showing a new one through
     * the activity's fragment manager.
     */
    private synchronized void showLoadingDialog() {
        // Show unverified email dialog
        if (isEmailUnverified()) {
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }

        if (getActivity() != null) {
            loadingDialog = new AppPinDialog(getActivity(), true);
            loadingDialog.showDialog(getActivity().getSupportFragmentManager(), loadingDialog);
        }
    }
    /**
     * Checks run in order: network, then email verification, then the activity; each one that
     * fails ends the call without opening anything.
     */
    private synchronized void openChangePin() {
        // Show not logged in message dialog
        if (isNotLoggedIn()) {
            return;
        }
        // Show unverified email dialog
        if (isEmailUnverified()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Open change pin view for logged in user
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openChangePassword() {
        // Show not logged in message dialog
        if (isNotLoggedIn()) {
            return;
        }
        // Show unverified email dialog
        if (isEmailUnverified()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Open change password view
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChangePasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Skips the email check, since this flow resets a password; the login identity goes in the
     * email extra only when it is non-empty, and goto_login is always set.
     */
    private void openLostPassword() {
        // Show not logged in message dialog
        if (isNotLoggedIn()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        // Open reset password view
        Intent intent = new Intent();
        intent.setClass(getActivity(), LostPasswordActivity.class);
        String email = PaymentSdk.getInstance().getApiClient().getLoginIdentity();
        if (email != null && !email.isEmpty()) {
            intent.putExtra("email", email);
        }
        intent.putExtra("goto_login", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * No network or email check here; AppStartActivity is started at stage 7 with changeUser set
     * to 0.
     */
    private void openChangeUser() {
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        intent.putExtra("changeUser", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openManageChangers() {
        Intent intent = new Intent(getActivity(), ManageChangersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The ping's callback clears actionPending on error or completion, which lets scheduleRefresh
     * queue another ping.
     */
    private void refreshData() {
        PaymentSdk lib = PaymentSdk.getInstance();
        lib.pingServerOnline(createRefreshCallback());
    }

    private void openUserInfo() {
        // Show not logged in message dialog
        if (isNotLoggedIn()) {
            return;
        }
        // Show unverified email dialog
        if (isEmailUnverified()) {
            return;
        }
        // Open view
        Intent intent = new Intent(getActivity(), SettingsUserInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Started through ticketLauncher, so its result reaches onProductsResult.
     */
    private void openTicketCodes() {
        // Show not logged in message dialog
        if (isNotLoggedIn()) {
            return;
        }
        // Show unverified email dialog
        if (isEmailUnverified()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Open ticket codes view
        Intent intent = new Intent();
        intent.setClass(getActivity(), TicketAndCouponCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ticketLauncher.launch(intent);
    }

    private void openToggleOptions() {
        // Show not logged in message dialog
        if (isNotLoggedIn()) {
            return;
        }
        // Show unverified email dialog
        if (isEmailUnverified()) {
            return;
        }
        // Open view
        Intent intent = new Intent(getActivity(), SettingsUserToggleOptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Started through travelcardsLauncher, so returning from it reloads consumer data through
     * onUserResult.
     */
    private void openTravelcards() {
        // Show not logged in message dialog
        if (isNotLoggedIn()) {
            return;
        }
        // Show unverified email dialog
        if (isEmailUnverified()) {
            return;
        }
        // Open travelcard view
        Intent intent = new Intent(getActivity(), TravelcardListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        travelcardsLauncher.launch(intent);
    }

    /**
     * Started through accountsLauncher, so returning from it redraws through onSettingsResult.
     */
    private void openConsumerAccounts() {
        // Show not logged in message dialog
        if (isNotLoggedIn()) {
            return;
        }
        // Show unverified email dialog
        if (isEmailUnverified()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ConsumerAccountsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        accountsLauncher.launch(intent);
    }

    /**
     * About and terms open with no network or email check.
     */
    private void openAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    private void openTerms() {
        Intent intent = new Intent(getActivity(), TermsOfUseActivity.class);
        startActivity(intent);
    }

    // Open the single feedback view, or the multi feedback view
    // when more than one feedback option is available
    private void openCustomerFeedback() {
        // Show not logged in message dialog
        if (isNotLoggedIn()) {
            return;
        }
        // Starts as the single-feedback activity and switches to the multi-feedback one, with url
        // and description extras, only when info holds both keys and hasSingleFeedback is false.
        // If info is null or lacks a key, the plain activity starts with no extras. Any exception,
        // including one from startActivity, is swallowed, so the tap then does nothing.
        try {
            Intent intent = new Intent(getActivity(), CustomerFeedbackActivity.class);
            ApiClient api = CacheRegistry.getClient();
            String language = PaymentSdk.getInstance().getCurrentLanguage();
            boolean single = AccountParser.hasSingleFeedback(api);
            HashMap<String, String> info = AccountParser.getFeedbackInfo(api, language);
            if (info != null) {
                if (info.containsKey("url")
                 && info.containsKey("description"))
                {
                    if (!single) {
                        // Multiple feedback options
                        intent = new Intent(getActivity(), CustomerMultiFeedbackActivity.class);
                        intent.putExtra("ext_url", info.get("url"));
                        intent.putExtra("ext_description", info.get("description"));
                    } else {
                        // Single feedback option
                        intent.putExtra("ext_url", info.get("url"));
                    }
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        catch (Exception e) {}
    }

    /**
     * Debounced: while a ping is pending, further calls return at once, so three offline taps
     * within the half second queue a single ping. The flag stays set until the callback clears it.
     */
    private void scheduleRefresh() {
        if (actionPending) {
            return;
        }
        actionPending = true;
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = this::refreshData;
        handler.postDelayed(r, 500);
    }

    ////////////////////////////////////////////////////////////
    // Private helper callbacks
    ////////////////////////////////////////////////////////////

    private ApiCallback createRefreshCallback() {
        // Both outcomes only clear actionPending; the response is not examined.
        return new ApiCallback() {
            @Override
            public void onError(ApiResponse response) {
                actionPending = false;
            }

            @Override
            public void onComplete() {
                actionPending = false;
            }
        };
    }

    private static void onEmailVerifyDismissed(DialogInterface dialog, int which) {
    }

    ////////////////////////////////////////////////////////////
    // UI callbacks
    ////////////////////////////////////////////////////////////

    private void onFeedbackClicked(View button) {
        openCustomerFeedback();
    }

    private void onChangePinClicked(View button) {
        openChangePin();
    }

    private void onChangePasswordClicked(View button) {
        openChangePassword();
    }

    private void onLostPasswordClicked(View button) {
        openLostPassword();
    }

    private void onConsumerAccountsClicked(View button) {
        openConsumerAccounts();
    }

    private void onAboutClicked(View button) {
        openAbout();
    }

    private void onTermsClicked(View button) {
        openTerms();
    }

    ////////////////////////////////////////////////////////////
    // Fragment life-cycle
    ////////////////////////////////////////////////////////////

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Redraws only when the fragment is also attached; becoming hidden just records the flag.
        userVisible = visible;
        if (visible && attached) {
            updateSettingsView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set after super.onAttach so the flag is true only once the host is attached.
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the progress dialog when the screen pauses; a language response arriving later
        // finds the field null and dismisses nothing.
        dismissWaitDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // userVisible is set before the redraw so updateSettingsView is not skipped; when offline
        // a refresh ping is queued first.
        userVisible = true;
        if (!PaymentSdk.getInstance().hasNetwork()) {
            scheduleRefresh();
        }
        updateSettingsView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here on, redraw requests are ignored until onResume or onVisibilityChanged(true).
        userVisible = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so the no-network toast has text once the view exists.
        errorText = getString(R.string.web_page_error);
        // Layout
        View view = inflater.inflate(R.layout.fragment_native_settings, container, false);
        View paymentAccountsButton = view.findViewById(R.id.settings_payment_methods_button);
        paymentMethodIcon = view.findViewById(R.id.current_payment_method_icon);
        paymentMethodTitle = view.findViewById(R.id.current_payment_method_title);
        paymentMethodDescription = view.findViewById(R.id.current_payment_method_description);
        iqBonusLeftText = view.findViewById(R.id.settings_iqbonus_left_text);
        View userInfoButton = view.findViewById(R.id.settings_manage_user_info);
        View changePinButton = view.findViewById(R.id.settings_change_pin_button);
        View appLockPinButton = view.findViewById(R.id.app_lock_pin_button);
        View changePasswordButton = view.findViewById(R.id.settings_change_password_button);
        View lostPasswordButton = view.findViewById(R.id.settings_lost_password_button);
        View customerFeedbackButton = view.findViewById(R.id.settings_feedback_button);
        View travelcardsButton = view.findViewById(R.id.settings_manage_travelcards_button);
        View aboutButton = view.findViewById(R.id.settings_app_info_button);
        View termsButton = view.findViewById(R.id.settings_terms_of_use_button);
        changersButton = view.findViewById(R.id.settings_changers_button);
        languageSpinner = view.findViewById(R.id.settings_language_spinner);
        darkModeSystemSwitch = view.findViewById(R.id.settings_dark_mode_switch_system);
        darkModeSunButton = view.findViewById(R.id.settings_dark_mode_button_sun);
        darkModeMoonButton = view.findViewById(R.id.settings_dark_mode_button_moon);
        darkModeSaveButton = view.findViewById(R.id.settings_dark_mode_save_button);
        darkModeSystemText = view.findViewById(R.id.settings_dark_mode_system_text);
        darkModeAppText = view.findViewById(R.id.settings_dark_mode_app_text);

        darkModeComponent = view.findViewById(R.id.dark_mode_component);
        darkModeSaveLayout = view.findViewById(R.id.dark_mode_save_button);
        darkModeSwitchLayout = view.findViewById(R.id.dark_mode_switch);

        // Outside email mode both password buttons are hidden; their click listeners are still
        // attached below.
        if (!UserSession.getInstance().isEmailMode()) {
            changePasswordButton.setVisibility(View.GONE);
            lostPasswordButton.setVisibility(View.GONE);
        }

        // Listeners
        View changeUserButton = view.findViewById(R.id.settings_change_user);
        changeUserButton.setOnClickListener(this::onChangeUserClicked);

        userInfoButton.setOnClickListener(this::onManageUserInfoClicked);

        View ticketCodesButton = view.findViewById(R.id.settings_ticket_code_and_coupon_code_button);
        // When the flag is on, the ticket code button is hidden and gets no click listener.
        if (FeatureFlags.getInstance().isEnabled("HIDE_TICKET_AND_COUPON_CODE")) {
            ticketCodesButton.setVisibility(View.GONE);
        } else {
            ticketCodesButton.setOnClickListener(this::onTicketCodeClicked);
            ticketCodesButton.setVisibility(View.VISIBLE);
        }

        View toggleOptionsButton = view.findViewById(R.id.settings_toggle_options_button);

        // Fires for programmatic selections too, such as the ones updateSettingsView makes.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onLanguageSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        String darkModeString = getString(R.string.settings_dark_mode_text);
        String lightModeString = getString(R.string.settings_light_mode_text);

        // The system night bits are read once from the SDK context here and reused later by the
        // save button's listener.
        int nightModeFlags = PaymentSdk.getInstance().getContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;

        // On API 28 and below the theme controls are hidden.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            darkModeSwitchLayout.setVisibility(View.GONE);
            darkModeComponent.setVisibility(View.GONE);
            darkModeSaveLayout.setVisibility(View.GONE);
        }

        // With no stored theme mode, 1 is written through setRetryCount, the value read below as
        // following the system.
        if(!PaymentSdk.getInstance().getApiClient().hasThemeMode()) {
            // Default to following the system setting
            PaymentSdk.getInstance().getApiClient().setRetryCount(1);
        }

        // Value 1 follows the system: the switch is checked and the sun/moon row and save button
        // are hidden. A conflicting app default is aligned, e.g. system night off with
        // MODE_NIGHT_YES gives MODE_NIGHT_NO; any other default mode is left alone.
        if (PaymentSdk.getInstance().getApiClient().getCounter() == 1) {
            darkModeComponent.setVisibility(View.GONE);
            darkModeSaveLayout.setVisibility(View.GONE);
            darkModeSystemSwitch.setChecked(true);
            // This code snippet to show changed sytem dark mode to app if the App open
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }

        // Value 2 forces light: sun is checked and disabled so it cannot be tapped again, moon
        // stays enabled but dimmed to half opacity, and MODE_NIGHT_NO is applied at once.
        if (PaymentSdk.getInstance().getApiClient().getCounter() == 2) {
            darkModeComponent.setVisibility(View.VISIBLE);
            darkModeSaveLayout.setVisibility(View.GONE);
            darkModeSunButton.setChecked(true);
            darkModeMoonButton.setChecked(false);
            darkModeSystemSwitch.setChecked(false);

            darkModeSunButton.setEnabled(false);
            darkModeMoonButton.setEnabled(true);
            darkModeMoonButton.setAlpha(0.5f);
            darkModeAppText.setText(lightModeString);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // Value 3 mirrors value 2 for dark mode: moon is checked and disabled, sun is dimmed, and
        // MODE_NIGHT_YES is applied at once.
        if (PaymentSdk.getInstance().getApiClient().getCounter() == 3) {
            darkModeComponent.setVisibility(View.VISIBLE);
            darkModeSaveLayout.setVisibility(View.GONE);
            darkModeMoonButton.setChecked(true);
            darkModeSunButton.setChecked(false);
            darkModeSystemSwitch.setChecked(false);

            darkModeMoonButton.setEnabled(false);
            darkModeSunButton.setEnabled(true);
            darkModeSunButton.setAlpha(0.5f);
            darkModeAppText.setText(darkModeString);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        // Checking the switch writes 1, shows the save button and hides the sun/moon row.
        // Unchecking shows both, and only when the value read is still 1 it writes 2 and
        // preselects sun, so an earlier light or dark choice is kept.
        darkModeSystemSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (darkModeSystemSwitch.isChecked()) {
                    PaymentSdk.getInstance().getApiClient().setRetryCount(1);
                    darkModeSaveLayout.setVisibility(View.VISIBLE);
                    darkModeComponent.setVisibility(View.GONE);
                } else if (!darkModeSystemSwitch.isChecked()) {
                    darkModeSaveLayout.setVisibility(View.VISIBLE);
                    darkModeComponent.setVisibility(View.VISIBLE);
                    if (PaymentSdk.getInstance().getApiClient().getCounter() == 1) {
                        PaymentSdk.getInstance().getApiClient().setRetryCount(2);
                        darkModeSunButton.setChecked(true);
                        darkModeMoonButton.setChecked(false);

                        darkModeMoonButton.setAlpha(0.5f);
                        darkModeSunButton.setAlpha(1.0f);

                        darkModeAppText.setText(lightModeString);
                    }
                }
            }
        });

        // A tap that leaves sun unchecked does nothing. Otherwise it writes 2, unchecks the switch
        // and moon, dims moon, re-enables it and shows the save button; the new mode takes effect
        // only on save.
        darkModeSunButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (darkModeSunButton.isChecked()) {
                    PaymentSdk.getInstance().getApiClient().setRetryCount(2);
                    darkModeSaveLayout.setVisibility(View.VISIBLE);
                    darkModeSystemSwitch.setChecked(false);
                    darkModeMoonButton.setChecked(false);

                    darkModeMoonButton.setAlpha(0.5f);
                    darkModeSunButton.setAlpha(1.0f);

                    darkModeMoonButton.setEnabled(true);

                    darkModeAppText.setText(lightModeString);
                }
            }
        });

        // Mirror of the sun handler: writes 3, unchecks the switch and sun, dims and re-enables
        // sun, and shows the save button.
        darkModeMoonButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (darkModeMoonButton.isChecked()) {
                    PaymentSdk.getInstance().getApiClient().setRetryCount(3);
                    darkModeSaveLayout.setVisibility(View.VISIBLE);
                    darkModeSystemSwitch.setChecked(false);
                    darkModeSunButton.setChecked(false);

                    darkModeSunButton.setAlpha(0.5f);
                    darkModeMoonButton.setAlpha(1.0f);

                    darkModeSunButton.setEnabled(true);

                    darkModeAppText.setText(darkModeString);

                }
            }
        });

        // Applies the chosen mode through AppCompatDelegate, each branch also requiring
        // isPressed(); value 1 only corrects a mismatch between the captured system night bits and
        // the app default, while 2 and 3 force light or dark.
        darkModeSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (darkModeSaveButton.isPressed() & PaymentSdk.getInstance().getApiClient().getCounter()==1) {
                    if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    }
                    if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    }
                }
                if (darkModeSaveButton.isPressed() & PaymentSdk.getInstance().getApiClient().getCounter()==2) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                if (darkModeSaveButton.isPressed() & PaymentSdk.getInstance().getApiClient().getCounter()==3) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }

                // AppStartActivity is started after the mode is set, with no intent flags.
                Intent intent  = new Intent(getActivity(), AppStartActivity.class);
                startActivity(intent);
            }
        });

        toggleOptionsButton.setOnClickListener(this::onToggleOptionsClicked);
        travelcardsButton.setOnClickListener(this::onTravelcardsClicked);

        customerFeedbackButton.setOnClickListener(this::onFeedbackClicked);
        changePinButton.setOnClickListener(this::onChangePinClicked);
        appLockPinButton.setOnClickListener(this::onAppLockPinClicked);
        changePasswordButton.setOnClickListener(this::onChangePasswordClicked);
        lostPasswordButton.setOnClickListener(this::onLostPasswordClicked);
        paymentAccountsButton.setOnClickListener(this::onConsumerAccountsClicked);
        aboutButton.setOnClickListener(this::onAboutClicked);
        termsButton.setOnClickListener(this::onTermsClicked);
        changersButton.setOnClickListener(this::onChangersClicked);

        // Hide travelcards button if no travelcards are available
        CardParser metrics = PaymentSdk.getInstance().getMetricsAlias();
        if (metrics != null) {
            ArrayList<String> travelcardNames = metrics.getCardTypes();
            if ((travelcardNames == null) || (travelcardNames.size() == 0)) {
                travelcardsButton.setVisibility(View.GONE);
            }
        }
        else {
            travelcardsButton.setVisibility(View.GONE);
        }

        return view;
    }

}
