/*
 * Shows the settings screen for a virtual user. It inflates the settings layout, wires each row
 * either to a screen launch or to the language spinner, and fills that spinner with the supported
 * languages, each shown in its own name. Picking a different language asks for confirmation.
 * saveLanguage then sends consumer_str_language through the shared ApiClient, stores the returned
 * consumer JSON and restarts AppStartActivity under the new locale. Actions that need the server
 * first pass ensureLoggedIn, which checks PaymentSdk for a network and otherwise shows a toast and
 * schedules a single delayed server ping. The visible and attached flags gate spinner refreshes,
 * while requestPending and progressDialog keep one save and one progress dialog at a time.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import app.binding.NativeSettingsForVirtualUserBinding;

import app.net.CacheRegistry;

import app.common.ErrorHelper;
import app.common.LocaleUtils;
import app.common.ToastHelper;

import app.config.FeatureFlags;

import app.core.PaymentSdk;

import app.dialog.ConfirmDialogFragment;
import app.dialog.ProgressDialogFragment;

import app.model.ApiClient;
import app.model.ApiResponse;

import app.callback.ApiCallback;

import app.security.AccountParser;

import app.user.TrafficItemFilter;
import app.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.valdeza.turunjoukkoliikenne.activities.AboutActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerMultiFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsAddVirtuEmailActivity;
import net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.payiq.vilkku.R;

import org.json.JSONObject;

public class SettingsFragment extends BaseFragment {
    /**
     * Non-null only while a dialog opened by showLoading is up. dismissLoading and onDestroy null
     * it, so the next showLoading creates a fresh one.
     */
    private DialogFragment progressDialog;
    /**
     * Set when saveLanguage sends its request and cleared in onLanguageSaved. While it is true,
     * further saves are dropped.
     */
    private boolean requestPending = false;
    private NativeSettingsForVirtualUserBinding binding;
    /**
     * Holds the last visibility reported by onVisibilityChanged, onResume (true) or onStop
     * (false). populateLanguages does nothing while it is false.
     */
    private boolean visible = false;
    /**
     * True between onAttach and onDetach. updateSpinnerIfReady needs it together with visible.
     */
    private boolean attached = false;
    /**
     * Filled from the web_page_error string in onCreateView and shown as a toast by ensureLoggedIn
     * when there is no network.
     */
    private String errorMessage = "";
    /**
     * Guards scheduleRefresh so that at most one ping is pending. Either callback from
     * createCallback clears it.
     */
    private boolean redirectScheduled = false;

    /**
     * Attaches an empty argument bundle, so no values are passed in this way.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The flag is stored first so that updateSpinnerIfReady sees the new value. The spinner is
        // rebuilt only when the fragment is also attached.
        this.visible = visible;
        updateSpinnerIfReady();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Replace a stored dark or battery-saver mode with light mode and apply the current system night setting
        int nightMode = PaymentSdk.getInstance().getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Only virtual users get this reset. The same steps run when the stored value equals
        // MODE_NIGHT_YES (2) or MODE_NIGHT_AUTO_BATTERY (3): it is set to MODE_NIGHT_NO (1), and
        // the default follows the system. A system uiMode that is neither night yes nor night no
        // leaves the default unchanged.
        if (UserSession.getInstance().isVirtualUser()) {
            if (PaymentSdk.getInstance().getApiClient().getCounter() == AppCompatDelegate.MODE_NIGHT_YES) {
                PaymentSdk.getInstance().getApiClient().setRetryCount(AppCompatDelegate.MODE_NIGHT_NO);

                if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
            if (PaymentSdk.getInstance().getApiClient().getCounter() == AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY) {
                PaymentSdk.getInstance().getApiClient().setRetryCount(AppCompatDelegate.MODE_NIGHT_NO);
                if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read on each view creation so that ensureLoggedIn has the localized text ready.
        errorMessage = getActivity().getResources().getString(R.string.web_page_error);

        binding = NativeSettingsForVirtualUserBinding.inflate(inflater, container, false);        // Inflate the layout for this fragment
        ScrollView view = binding.getRoot();

        // The logo is hidden unless the feature flag is enabled.
        if (!FeatureFlags.getInstance().isEnabled("SHOW_PAYIQ_LOGO_IN_SETTINGS")) {
            binding.viewLogo.setVisibility(View.GONE);
        }

        // Registered features note
        if (getActivity().getResources().getString(R.string.registered_user_features_message).isEmpty()) {
            // An empty resource string hides the note; any other text shows it.
            binding.registeredFeatures.setVisibility(View.GONE);
        } else {
            binding.registeredFeatures.setVisibility(View.VISIBLE);
        }

        binding.settingsVirtualUserOptions.changeUserRow.setOnClickListener(this::onSwitchUserClick);

        // The email fields start hidden. showEmail shows them only when the client has a non-empty
        // email.
        binding.settingsVirtualUserOtherOptions.consumerNumberHeading.setVisibility(View.GONE);
        binding.settingsVirtualUserOtherOptions.consumerNumber.setVisibility(View.GONE);

        // Every selection the spinner reports goes to onLanguageChosen. When the pick equals the
        // stored language, it only sets the spinner back, so reselecting the current language
        // sends no request.
        binding.settingsVirtualUserOptions.languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                onLanguageChosen(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // Feedback, change PIN and add email check the network through ensureLoggedIn. About and
        // terms open directly.
        binding.settingsVirtualUserOtherOptions.settingsFeedbackButton.setOnClickListener(this::onFeedbackClick);
        binding.settingsVirtualUserOptions.changePinButton.setOnClickListener(this::onChangePinClick);
        binding.settingsVirtualUserOptions.addEmailRow.setOnClickListener(this::onAddEmailClick);
        binding.settingsVirtualUserOtherOptions.settingsAppInfoButton.setOnClickListener(this::onAboutClick);
        binding.settingsVirtualUserOtherOptions.settingsTermsOfUseButton.setOnClickListener(this::onTermsClick);


        return view;
    }

    private void onSwitchUserClick(View view) {
        openUserSwitch();
    }

    private void onFeedbackClick(View view) {
        openFeedback();
    }

    private void onChangePinClick(View view) {
        openChangePin();
    }

    private void onAddEmailClick(View view) {
        openAddEmail();
    }

    private void onAboutClick(View view) {
        openAbout();
    }

    private void onTermsClick(View view) {
        openTerms();
    }


    @Override
    public void onDestroy() {
        // Only the reference is dropped here. The dialog itself is dismissed in onPause.
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog on leaving the screen. requestPending is left as it is until
        // the save callback runs.
        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network, a server ping is scheduled on resume before the spinner is refreshed.
        if (!PaymentSdk.getInstance().hasNetwork()) {
            scheduleRefresh();
        }


        // Set before populateLanguages, which returns early while visible is false.
        visible = true;
        populateLanguages();
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;
    }

    /**
     * Returns true when PaymentSdk reports a network. Otherwise it shows errorMessage, schedules a
     * ping and returns false, so the caller skips its action.
     */
    private boolean ensureLoggedIn() {
        if (!PaymentSdk.getInstance().hasNetwork()) {

            ToastHelper.getInstance().showToast(getActivity(), errorMessage, -1, 0);
            scheduleRefresh();
            return false;
        } else {
            return true;
        }
    }

    public void scheduleRefresh() {


        // A call made while a ping is scheduled or running returns here. The flag is cleared only
        // by the ping's callback, so several quick taps post a single ping.
        if (redirectScheduled) {
            return;
        }

        redirectScheduled = true;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The ping runs on the main thread 500 ms later.
        mainHandler.postDelayed(this::refreshSession, 500);

    }

    private void refreshSession() {
        // The callback only clears redirectScheduled; the ping's result is not read here.
        PaymentSdk.getInstance().pingServerOnline(createCallback());
    }

    private ApiCallback createCallback() {
        return new ApiCallback() {
            @Override
            public void onError(ApiResponse response) {
                redirectScheduled = false;
            }

            @Override
            public void onComplete() {
                redirectScheduled = false;
            }
        };
    }

    private void openUserSwitch() {
        // Sends extras appStartActivityNextStage 7 and changeUser 0 and clears the task. Unlike
        // the other server-related actions, it does not check the network first.
        Intent userSwitch = new Intent(getActivity(), net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity.class);

        userSwitch.putExtra("appStartActivityNextStage", 7);
        userSwitch.putExtra("changeUser", 0);
        userSwitch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        userSwitch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(userSwitch
        );

    }

    public void openAddEmail() {
        if (ensureLoggedIn()) {
            Intent addEmailScreen = new Intent(getActivity(), SettingsAddVirtuEmailActivity.class);
            addEmailScreen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(addEmailScreen);
        }
    }

    public void openChangePin() {
        if (ensureLoggedIn()) {
            Intent changePinScreen = new Intent();
            changePinScreen.setClass(getActivity(), ChangePinActivity.class);
            changePinScreen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(changePinScreen);

        }
    }


    /**
     * Applies the locale to the activity before starting AppStartActivity in a new, cleared task
     * with virtualAutoLogin set, so the app comes back up in the chosen language. The response is
     * not read, and the method always returns true.
     */
    private boolean restartApp(String language, ApiResponse response) {
        LocaleUtils.applyLanguage(getActivity(), language);
        Intent userSwitch = new Intent(getActivity(), AppStartActivity.class);
        userSwitch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        userSwitch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        userSwitch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        userSwitch.putExtra("virtualAutoLogin", true);
        startActivity(userSwitch);
        return true;
    }

    /**
     * Runs when updateField answers, and clears requestPending and the dialog in both branches. On
     * success, the returned JSON replaces the stored consumer data before the handler runs; from
     * onLanguageConfirmed that handler is restartApp. On failure, ErrorHelper shows the error and
     * the spinner keeps the new pick. Both branches return false.
     */
    private boolean onLanguageSaved(TrafficItemFilter handler, ApiResponse response) {
        requestPending = false;
        dismissLoading();

        if (response.isSuccess()) {
            JSONObject resume = response.getJson();
            PaymentSdk.getInstance().getApiClient().storeConsumerJson(resume);
            handler.matches(response);
            return false;
        } else {
            ErrorHelper.handleError(getParentFragmentManager(), getActivity(), response);
            return false;
        }
    }

    /**
     * Picks the screen from the cached client's account data. If url and description are both
     * present and there is not a single feedback, the multi-feedback screen gets both. A single
     * feedback gets only the url. A null map or a missing key opens the single screen with no
     * extras. Any exception is swallowed, so the tap then does nothing.
     */
    public void openFeedback() {
        if (ensureLoggedIn()) {
            try {
                Intent feedbackActivity = new Intent(getContext(), CustomerFeedbackActivity.class);
                feedbackActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


                ApiClient apiClient = CacheRegistry.getClient();
                String currentLanguage = PaymentSdk.getInstance().getCurrentLanguage();
                boolean singleFeedback = AccountParser.hasSingleFeedback(apiClient);
                HashMap<String, String> map = AccountParser.getFeedbackInfo(apiClient, currentLanguage);
                if (map != null && map.containsKey("url") && map.containsKey("description")) {
                    if (!singleFeedback) {
                        feedbackActivity = new Intent(getContext(), CustomerMultiFeedbackActivity.class);
                        feedbackActivity.putExtra("ext_url", map.get("url"));
                        feedbackActivity.putExtra("ext_description", map.get("description"));
                    } else {
                        feedbackActivity.putExtra("ext_url", map.get("url"));
                    }
                }
                startActivity(feedbackActivity);

            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Opens without a network check, reusing an instance already on top because of SINGLE_TOP.
     */
    public void openAbout() {
        Intent aboutActivity = new Intent(getActivity(), AboutActivity.class);
        aboutActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


        startActivity(aboutActivity);

    }

    public void openTerms() {
        Intent termsActivity = new Intent(getActivity(), TermsOfUseActivity.class);
        termsActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(termsActivity);
    }


    /**
     * Example: supported [fi, sv, en] and stored fi. Picking position 2 gives en, which differs,
     * so the restart dialog is shown. Picking 0 matches fi, so the spinner is set back to 0. With
     * an empty stored language, no dialog appears, and indexOf returns -1, so the spinner is left
     * alone. Without a network, the method returns before any of this, leaving the spinner on the
     * new pick.
     */
    private void onLanguageChosen(int position) {
        if (!ensureLoggedIn()) {
            return;
        }

        ArrayList<String> languages = PaymentSdk.getInstance().getSupportedLanguages();
        if (languages != null) {

            // Positions outside the list are ignored.
            if (languages != null && position >= 0 && position < languages.size()) {
                String language = languages.get(position);
                String current = PaymentSdk.getInstance().getApiClient().getConsumerLanguage();
                if (!current.isEmpty() && !current.equals(language)) {
                    ConfirmDialogFragment.showWithResources(
                            getActivity().getSupportFragmentManager(),
                            R.string.app_name,
                            R.string.change_reboot_txt,
                            (dialog, which) -> this.onLanguageConfirmed(language, languages, current, dialog, which)
                    );
                } else {
                    int currentLanguagePosition = languages.indexOf(current);
                    if (currentLanguagePosition >= 0 && currentLanguagePosition < languages.size()) {
                        binding.settingsVirtualUserOptions.languageSpinner.setSelection(currentLanguagePosition);
                    }
                }
            }
        }
    }

    /**
     * The positive button saves and then restarts through restartApp. Any other button puts the
     * spinner back on the stored language, and nothing is sent.
     */
    private void onLanguageConfirmed(String language, ArrayList<String> languages, String current, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            saveLanguage(response -> restartApp(language, response), language);
        } else {
            int currentLanguagePosition = languages.indexOf(current);
            if (currentLanguagePosition >= 0 && currentLanguagePosition < languages.size()) {
                binding.settingsVirtualUserOptions.languageSpinner.setSelection(currentLanguagePosition);
            }
        }
    }

    /**
     * Both conditions are needed, since onVisibilityChanged can fire before onAttach or after
     * onDetach.
     */
    private void updateSpinnerIfReady() {
        if (this.visible && this.attached) {
            this.populateLanguages();
        }
    }

    /**
     * Rebuilds the adapter on every call, naming each code in its own language; for example "fi"
     * shows as "suomi". It then selects the stored consumer language if it is in the list, and
     * refreshes the email row.
     */
    private void populateLanguages() {
        if (!visible) {
            return;
        }
        ArrayList<String> languages = PaymentSdk.getInstance().getSupportedLanguages();
        if (binding.settingsVirtualUserOptions.languageSpinner != null) {
            ArrayList<String> list = new ArrayList<>();
            for (String language : languages) {
                Locale locale = new Locale(language);
                String languageName = locale.getDisplayLanguage(locale);
                list.add(languageName);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    getActivity(),
                    R.layout.spinner_layout_item,
                    list
            );
            binding.settingsVirtualUserOptions.languageSpinner.setAdapter(adapter);


        }

        // With one language or none, the spinner is fixed at position 0 and disabled, so the user
        // cannot change it.
        if (languages.size() <= 1) {
            binding.settingsVirtualUserOptions.languageSpinner.setSelection(0);
            binding.settingsVirtualUserOptions.languageSpinner.setEnabled(false);

        }

        int currentLanguagePosition = languages.indexOf(PaymentSdk.getInstance().getApiClient().getConsumerLanguage());
        if (currentLanguagePosition >= 0 && currentLanguagePosition < languages.size()) {
            binding.settingsVirtualUserOptions.languageSpinner.setSelection(currentLanguagePosition);
        }
        showEmail();
    }

    /**
     * Calls made while a save is pending are ignored. The progress dialog is shown before the
     * request, and the handler runs only after a successful response.
     */
    private void saveLanguage(TrafficItemFilter handler, String language) {
        if (requestPending) return;
        showLoading();
        requestPending = true;
        PaymentSdk.getInstance().getApiClient().updateField("consumer_str_language", language,
                response -> onLanguageSaved(handler, response)
        );
    }

    /**
     * A null or empty email leaves both fields in whatever state they already had.
     */
    private void showEmail() {
        String email = PaymentSdk.getInstance().getApiClient().getEmail();
        if (email != null && email.length() > 0) {
            binding.settingsVirtualUserOtherOptions.consumerNumber.setText(email);
            binding.settingsVirtualUserOtherOptions.consumerNumberHeading.setVisibility(View.VISIBLE);
            binding.settingsVirtualUserOtherOptions.consumerNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the child fragment manager. A call made while a dialog is up keeps the existing one.
     */
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.showProgress(getChildFragmentManager());
        }
    }

    /**
     * Safe to call with no dialog open; the reference is cleared either way.
     */
    public void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

}
