/*
 * Runs the email-and-password login page of the app-start flow and talks to the other start pages
 * only through the activity-scoped AppStartViewModel. onAttach gets the view model, onCreateView
 * builds the fields, validators and listeners, and onVisibleChanged refills the form each time the
 * page is shown. A valid submit posts a LoginData to the view model and picks a shop config from
 * region assets matched by email. The SDK result then reaches handleLoginResult, which moves on or
 * shows an error. Pages change by writing integer codes to the view model's page action.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.binding.LoginBinding;
import app.common.AssetsPropertyReader;
import app.common.EnterKeyListener;
import app.common.FormatUtils;
import app.common.KeyboardUtils;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.user.UserSession;

import app.config.FeatureFlags;

import validation.EmailValidator;
import validation.NotEmptyValidator;
import validation.PasswordValidator;
import validation.ValidatorChain;

import java.util.ArrayList;
import java.util.Properties;

import base.BaseFragment;
import base.LoginData;


import app.common.ErrorHelper;
import app.dialog.ConfirmDialogFragment;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;

public class LoginFragment extends BaseFragment {
    private LoginBinding binding;
    private ValidatorChain formValidator;
    private PasswordValidator passwordValidator;
    private ImageView logoView;
    private AppStartViewModel viewModel;
    /**
     * Region file name, used only to look up the country label. It starts empty and is replaced by
     * the SDK consumer secret when that is non-empty, then by the single region's or the default
     * properties' filename when at most one region exists.
     */
    private String fileName = "";
    private EditText emailField;
    private EditText passwordField;
    /**
     * Set true as the last step of onCreateView and false in onDestroy, so onVisibleChanged never
     * touches views or fields before they are bound.
     */
    private boolean viewCreated = false;

    /**
     * Shared exit to page 6, used both after a successful SDK response and when no region file
     * matched the email.
     */
    private void hideKeyboardAndSetPage() {
        KeyboardUtils.hideKeyboard(getActivity(), binding.passwordInput);
        viewModel.getPageAction().setValue(6);
    }

    /**
     * Reads api_url, shop_id and shop_password from the region properties and hands them to the
     * SDK shop. Absent keys come back null from getProperty and are passed on as is. The fetch
     * passes force_skip_cache, and its callback is handleLoginResult, so the page only advances
     * once that response arrives.
     */
    private void applyShopConfig(Properties properties) {
        AssetsPropertyReader.getInstance().logProperties(properties);
        String apiUrl = properties.getProperty("api_url");
        String shopId = properties.getProperty("shop_id");
        String shopPassword = properties.getProperty("shop_password");
        PaymentSdk.getInstance().initShop(apiUrl, shopId, shopPassword);
        PaymentSdk.getInstance().fetchServerAndShopInfo(this::handleLoginResult, "force_skip_cache");
    }

    /**
     * Three cases. When logged in, the SDK login identity replaces the field only if it is
     * non-empty. When a virtual session is active, the relogin message is shown and the API
     * client's identity is used. Otherwise the message is hidden and loadSavedEmail chooses the
     * value. Comparing with Boolean.TRUE makes a null LiveData value count as not active.
     */
    private void prefillEmail() {
        if (UserSession.getInstance().isLoggedIn()) {
            String savedEmail = PaymentSdk.getInstance().getLoginIdentity();
            if (savedEmail != null && !savedEmail.isEmpty()) {
                emailField.setText(savedEmail);
            }
        } else if (viewModel.getVirtualActive().getValue() == Boolean.TRUE) {
            binding.reloginMessageText.setVisibility(View.VISIBLE);
            String savedEmail = PaymentSdk.getInstance().getApiClient().getLoginIdentity();
            if (!savedEmail.isEmpty()) {
                emailField.setText(savedEmail);
            }


        } else {
            binding.reloginMessageText.setVisibility(View.GONE);
            loadSavedEmail();
        }
    }

    /**
     * Response code 5 gets the fixed login-failed dialog, and every other code goes to
     * ErrorHelper. Nothing is shown once the fragment is detached and getActivity returns null.
     */
    private void showLoginError(ApiResponse response) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (response.getCode() == 5) {
                ConfirmDialogFragment.showResources(
                        activity.getSupportFragmentManager(),
                        R.string.dlg_login_failed_title,
                        R.string.dlg_login_failed_message);
            } else {
                ErrorHelper.handleError(
                        activity.getSupportFragmentManager(),
                        activity,
                        response);
            }
        }
    }

    /**
     * An accepted response leads to page 6. Any other response is shown as an error. The method
     * always returns false.
     */
    private boolean handleLoginResult(ApiResponse response) {
        if (response.isSuccess()) {
            hideKeyboardAndSetPage();
        } else {
            showLoginError(response);
        }
        return false;
    }

    // Hide the logo when the layout gets shorter than before.
    private void openHelpFromButton(View v) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "login");
        startActivity(intent);
    }

    /**
     * Same intent as openHelpFromButton, wired to the help image in the binding.
     */
    private void openHelpFromLink(View v) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "login");
        startActivity(intent);
    }

    /**
     * Started through the host activity, so result code 819 comes back to the activity's
     * onActivityResult, not this fragment's. The typed email is forwarded as the email extra only
     * when non-empty.
     */
    private void openLostPassword(View view) {
        final int RC_LOST_PASSWORD_ACTIVITY = 819;
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(getContext(), LostPasswordActivity.class);
            if (binding.loginInput.getEditText() != null) {
                String email = emailField.getText().toString();
                if (!email.isEmpty()) {
                    intent.putExtra("email", email);
                }
            }
            activity.startActivityForResult(intent, RC_LOST_PASSWORD_ACTIVITY);
        }
    }

    /**
     * Listener on the logo itself: compares the new height with the old one (oldBottom - oldTop).
     * For example, 600 shrinking to 300 while the keyboard opens hides the logo.
     */
    private void hideLogoWhenShrunk(View v, int left, int top, int right, int bottom,
                                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v.getHeight() < oldBottom - oldTop) {
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * Listener on the root layout, which still lays out after the logo is gone. Growing back, for
     * example from 1000 to 1800, makes the logo visible again.
     */
    private void showLogoWhenExpanded(View v, int left, int top, int right, int bottom,
                                      int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v.getHeight() > oldBottom - oldTop) {
            logoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tags the fragment with the argument name "login".
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", "login");
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Disables the button first so repeated taps or Enter presses cannot submit twice. It is
     * re-enabled only here on failed validation or in onVisibleChanged, so a null context leaves
     * it disabled after the request is posted.
     */
    private synchronized void attemptLogin(View view) {
        binding.loginButton.setEnabled(false);
        // Short-circuit: the password validator runs only when the email chain passes, so only one
        // field's error is shown at a time.
        boolean isValid = formValidator.validate(binding.loginInput)
                && passwordValidator.validate(binding.passwordInput);
        if (isValid) {
            String email = "";
            if (emailField != null) {
                email = emailField.getText().toString();
            }
            String password = "";
            if (passwordField != null) {
                password = passwordField.getText().toString();
            }
            LoginData data = LoginData.create(email, password, 1);
            viewModel.getLoginRequest().setValue(data);
            Context context = getContext();
            if (context != null) {
                // The email selects the region properties from assets. With no match the page
                // advances at once without configuring a shop.
                Properties regionProps = (AssetsPropertyReader.getInstance()
                        .loadRegion(context.getAssets(), email));
                if (regionProps != null) {
                    applyShopConfig(regionProps);
                } else {
                    hideKeyboardAndSetPage();
                }
            }
        } else {
            binding.loginButton.setEnabled(true);
        }
    }

    private synchronized void openRegistration(View view) {
        viewModel.getPageAction().setValue(9);
    }

    private void loadSavedEmail() {
        String savedEmail = viewModel.getLastPhone();
        if (savedEmail == null || savedEmail.isEmpty()) {
            savedEmail = PaymentSdk.getInstance().getLoginIdentity();
            String lastUsername = PaymentSdk.getInstance().getApiClient().getPhone();
            if (lastUsername != null) {
                if (!UserSession.getInstance().isValidEmail(lastUsername)) {
                    savedEmail = lastUsername;
                }
                else if (savedEmail == null)
                    savedEmail = "";
            }
        }
        emailField.setText(savedEmail);
    }

    /**
     * Puts focus and the keyboard on the email field when it is empty, otherwise on the password
     * field.
     */
    private void focusEmptyField() {
        String username = emailField.getText().toString();
        if (username.isEmpty()) {
            emailField.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), emailField);
        } else {
            passwordField.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), passwordField);
        }
    }

    /**
     * Each time the page is shown it clears busy, wipes the password and re-enables the button.
     * The email is filled twice: first by loadSavedEmail, then by prefillEmail, which may
     * overwrite it. Focus is chosen again last so it matches the final email.
     */
    @Override
    public void onVisibleChanged(boolean enable) {
        if (enable && viewCreated) {
            viewModel.getBusy().setValue(false);
            passwordField.getText().clear();
            binding.loginButton.setEnabled(true);
            loadSavedEmail();
            focusEmptyField();
            prefillEmail();
            focusEmptyField();
        }
    }

    /**
     * Back navigation clears the server session and the virtual flag. It then goes to page 18
     * after a virtual login, -2 when the activity intent carries loginLostPasswordUsed, and 7
     * otherwise.
     */
    @Override
    public void onBackPressed() {
        if (FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN")) {
            if (viewModel != null) {
                viewModel.getBusy().setValue(true);
            }
        }
        viewModel.getHasServerSession().setValue(false);
        // Read before the reset on the next line, otherwise the choice of page 18 would always be
        // lost.
        boolean didVirtualLogin = viewModel.getVirtualActive().getValue() == Boolean.TRUE;
        viewModel.getVirtualActive().setValue(false);
        int targetPage;
        if (didVirtualLogin) {
            targetPage = 18;
        } else {
            Activity activity = getActivity();
            if (activity != null && activity.getIntent() != null) {
                Bundle bundle =  activity.getIntent().getExtras();
                if (bundle != null && bundle.containsKey("loginLostPasswordUsed")) {
                    targetPage = -2;
                } else {
                    targetPage = 7;
                }
            } else {
                targetPage = 7;
            }
        }
        viewModel.getPageAction().setValue(targetPage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so this fragment and the other start fragments share one
            // view model instance.
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LoginBinding.inflate(inflater, container, false);


        View view = binding.getRoot();

        Context context = getContext();
        if (context != null) {
            passwordValidator =  new PasswordValidator(context.getResources());
        }

        this.formValidator = new ValidatorChain();
        // Chain order: email format first, then non-empty.
        formValidator.add(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        formValidator.add(new NotEmptyValidator(getResources().getString(R.string.text_validator_field_empty)));

        boolean loggedIn = UserSession.getInstance().isLoggedIn();
        String region = PaymentSdk.getInstance().getConsumerSecret();
        if (region.length() > 0) {
            fileName = region;
        }

        binding.lostPasswordButton.setOnClickListener(this::openLostPassword);
        binding.loginButton.setOnClickListener(this::attemptLogin);
        binding.registrationButton.setOnClickListener(this::openRegistration);

        if (context != null) {
            FormatUtils.tintDrawables(
                    binding.lostPasswordButton.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(context, R.color.app_button_icon_color));
            FormatUtils.tintDrawables(
                    binding.loginButton.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(context, R.color.app_button_icon_color));
            FormatUtils.tintDrawables(
                    binding.registrationButton.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(context, R.color.app_button_icon_color));
        }
        emailField = binding.loginInput.getEditText();
        passwordField = binding.passwordInput.getEditText();
        // The logo hides while the keyboard makes the page short; a layout without one skips this.
        logoView = view.findViewById(R.id.imageView);
        if (logoView != null) {
            logoView.addOnLayoutChangeListener(this::hideLogoWhenShrunk);
            binding.rootLayout.addOnLayoutChangeListener(this::showLogoWhenExpanded);
        }

        LinearLayout helpButtonButton = view.findViewById(R.id.help_button);
        if (helpButtonButton != null) {
            helpButtonButton.setVisibility(View.VISIBLE);
            helpButtonButton.setOnClickListener(this::openHelpFromButton);
        }
        View helpLink = binding.helpImage;
        if (helpLink != null) {
            helpLink.setOnClickListener(this::openHelpFromLink);
        }
        binding.lostPasswordButton.setEnabled(true);
        String accountLabel = getResources().getString(R.string.login_title_password);
        binding.passwordInput.setHint(accountLabel);
        emailField.setEnabled(true);
        emailField.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryTextColor));
        // Enter in the password field goes through the same attemptLogin path as the button,
        // including its disable step.
        passwordField.setOnKeyListener(new EnterKeyListener() {
            @Override
            public void onEnterPressed(View view) {
                attemptLogin(view);
            }
        });

        // At most one region: the region label is hidden and fileName comes from that region or
        // the default properties. With several regions, the label shows the country for fileName
        // in the SDK's current language, and only when fileName is non-empty.
        ArrayList<Properties> list = AssetsPropertyReader.getInstance().getRegionList();
        if (list.size() <= 1) {
            binding.regionText.setVisibility(View.GONE);
            if (list.size() == 1) {
                fileName = list.get(0).getProperty("filename");
            } else {
                Properties props = AssetsPropertyReader.getInstance().getProperties();
                if (props != null) {
                    fileName = props.getProperty("filename");
                }
            }
        } else {
            String language = PaymentSdk.getInstance().getCurrentLanguage();
            if (fileName.length() > 0) {
                String country = AssetsPropertyReader.getInstance().getCountryName(
                        getContext(), fileName, language);
                binding.regionText.setText(country);
            }
        }
        // A logged-in user never sees the region label, whatever the region count.
        if (loggedIn) {
            binding.regionText.setVisibility(View.GONE);
        }
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
