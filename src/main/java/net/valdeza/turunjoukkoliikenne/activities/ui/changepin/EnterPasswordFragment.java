/*
 * Password or Google sign-in screen for the PIN change flow. A typed password is validated, stored
 * in the shared view model and sent through its submitPassword; a Google account is packed into
 * LoginData and passed to onGoogleLogin. Which sections are shown depends on the API client's
 * login options and the SHOW_GOOGLE_LOGIN feature flag. Error text from the view model's
 * errorMessage appears under the form.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.binding.EnterPasswordBinding;

import app.dialog.ConfirmDialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputLayout;

import validation.PasswordValidator;

import base.LoginData;

import app.common.KeyboardUtils;

import app.core.PaymentSdk;

import app.config.FeatureFlags;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;

public class EnterPasswordFragment extends Fragment {

    private EnterPasswordBinding binding;
    private ChangePinViewModel viewModel;
    /**
     * Created in onAttach, before any view exists, so validateInput can use it from the first
     * submit.
     */
    private PasswordValidator validator;
    /**
     * Taken from the password TextInputLayout in onCreateView; the key listener and onResume use
     * it.
     */
    private EditText passwordEdit;

    /**
     * A null account opens a login-failed dialog. Otherwise the email and ID token go into
     * LoginData.create with 2 as the third argument, and the view model starts the sign-in.
     */
    private void handleGoogleAccount(GoogleSignInAccount account) {
        if (account != null) {
            String email = account.getEmail();
            String idToken = account.getIdToken();
            LoginData credentials = LoginData.create(email, idToken, 2);
            viewModel.onGoogleLogin(credentials);
        } else {
            FragmentActivity fragmentActivity = getActivity();
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            int titleRes = R.string.dlg_login_failed_title;
            int messageRes = R.string.dlg_login_failed_message;

            ConfirmDialogFragment.showResources(fragmentManager, titleRes, messageRes);
        }

    }


    /**
     * A null message leaves the label unchanged. An empty one clears the text and hides the label.
     */
    private void showMessage(String message) {
        boolean nonNull = message != null;
        if (nonNull) {
            binding.errorMessage.setText(message);
            boolean isEmpty = message.isEmpty();
            if (isEmpty == false) {
                binding.errorMessage.setVisibility(View.VISIBLE);
            } else {
                binding.errorMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The password reaches the view model only when the validator accepts the input layout; the
     * view model then sets step 3.
     */
    private void submitPassword() {

        ValidatorTextInputLayout til = binding.passwordInput;
        boolean passOK = false;
        if (til != null) {
            passOK = validateInput(til);
            if (passOK) {

                EditText et = passwordEdit;
                String pass = et.getText().toString();
                viewModel.getPassword().setValue(pass);
                viewModel.submitPassword();
            }
        }

    }

    /**
     * Enter is consumed on both key down and key up so the edit text never gets it, but submission
     * happens only on ACTION_UP, once per press.
     */
    private boolean onKeyPressed(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                submitPassword();
            }
            return true;
        }
        return false;
    }

    public static EnterPasswordFragment newInstance() {
        EnterPasswordFragment fragment = new EnterPasswordFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Resources resources = getResources();
        validator = new PasswordValidator(resources);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity context = getActivity();
        if (context != null) {
            viewModel = new ViewModelProvider(context).get(ChangePinViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = EnterPasswordBinding.inflate(inflater, container, false);
        CardView view = binding.getRoot();


        // Bound to the view lifecycle, so the observer goes away with the view; a message already
        // stored is shown when the view starts.
        viewModel.getErrorMessage().observe(getViewLifecycleOwner(), this::showMessage);
        Boolean bFromPurchase = viewModel.getFromPurchase().getValue();
        boolean fromPurchase = bFromPurchase == Boolean.TRUE;

        // The info message appears only when the flow came from a purchase.
        if (fromPurchase) {
            View tv = binding.infoMessage;
            tv.setVisibility(View.VISIBLE);

        } else {
            View tv = binding.infoMessage;
            tv.setVisibility(View.GONE);
        }

        TextInputLayout til = binding.passwordInput;
        if (til != null) {
            EditText editText = til.getEditText();
            passwordEdit = editText;
            passwordEdit.setOnKeyListener(this::onKeyPressed);
        }

        binding.nextButton.setOnClickListener(this::onSubmitClicked);

        boolean accountExistsAndLoadedBefore = PaymentSdk.getInstance().getApiClient().getLoginOptions().isPasswordLoginEnabled();
        boolean googleLoginForUserEnabled = PaymentSdk.getInstance().getApiClient().getLoginOptions().isGoogleLoginEnabled();


        // The "or" label is shown only when both password and Google login are enabled, and in
        // that case both headings are shown too.
        if (accountExistsAndLoadedBefore && googleLoginForUserEnabled) {
            View v = binding.orLabel;
            v.setVisibility(View.VISIBLE);
            View heading = binding.passwordHeading;
            heading.setVisibility(View.VISIBLE);
            View googleHeading = binding.googleLoginTitle;
            googleHeading.setVisibility(View.VISIBLE);
        } else {
            View v = binding.orLabel;
            v.setVisibility(View.GONE);
        }

        // Without password login, the password heading and input are hidden, leaving only Google
        // sign-in if that is enabled.
        if (accountExistsAndLoadedBefore == false) {
            View heading = binding.passwordHeading;
            heading.setVisibility(View.GONE);
            View linear = binding.enterPasswordLayout;
            linear.setVisibility(View.GONE);

        }


        // Google sign-in needs both the global feature flag and the per-user option. The
        // activity's result registry is set before initialize.
        boolean googleSignInGlobal = (FeatureFlags.getInstance().isEnabled("SHOW_GOOGLE_LOGIN"));
        if ((googleSignInGlobal) && (googleLoginForUserEnabled)) {
            binding.googleSignInView.setOnGoogleSignInCompleteListener(this::handleGoogleAccount);
            binding.googleSignInView.setResultRegistry(requireActivity().getActivityResultRegistry());
            binding.googleSignInView.initialize();
            binding.googleSignInView.setVisibility(View.VISIBLE);
        } else {

            binding.googleSignInView.setVisibility(View.GONE);
            binding.googleLoginTitle.setVisibility(View.GONE);

        }

        return view;
    }

    private void onSubmitClicked(View w) {
        submitPassword();
    }

    /**
     * Delegates to PasswordValidator; submitPassword only goes ahead when this returns true.
     */
    public boolean validateInput(TextInputLayout view) {
        return (validator.validate(view));
    }

    @Override
    public void onResume() {

        super.onResume();
        // Only on devices without a hardware keyboard is the cursor moved to the end, the field
        // focused and the soft keyboard opened.
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS) {
            passwordEdit.setSelection(passwordEdit.getText().length());
            passwordEdit.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), passwordEdit);
        }
    }
}
