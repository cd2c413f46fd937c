/*
 * Runs the email-and-password page of registration. It wires editor, key and button listeners onto
 * the two inputs, validates them, and on a valid Next copies the values into the activity-scoped
 * RegistrationViewModel before asking the register listener to advance. Validated text is cached
 * in the email and password fields. onCreate fills them from the view model and onStart writes
 * them back into the inputs, so entries survive the view being rebuilt. The empty-field validator
 * is built in onAttach and has to exist before onCreateView calls setupValidators, which puts it
 * into the email chain.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.binding.RegistrationEmailBinding;
import app.common.KeyboardUtils;

import validation.EmailValidator;
import validation.NotEmptyValidator;
import validation.PasswordValidator;
import validation.ValidatorChain;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.payiq.vilkku.R;

public class RegisterLoginFragment extends RegistrationFragment {

    /**
     * Shared with RegistrationActivity: both take it from the host activity's ViewModelProvider,
     * so they see the same email, password and message data.
     */
    private RegistrationViewModel viewModel;

    private EditText emailField;
    private EditText passwordField;

    /**
     * Email checks run in the order added: format first, then non-empty; the chain is built once
     * in setupValidators.
     */
    private ValidatorChain validators;

    private NotEmptyValidator emptyValidator;
    private EmailValidator emailValidator;
    private PasswordValidator passwordValidator;

    /**
     * Set by the activity to move the pager to the next page; submitIfValid calls it without a
     * null check, so it must be set before Next can be pressed.
     */
    private RegisterRequestListener registerListener;
    protected LoginFragmentCallback loginCallback;

    /**
     * Last validated values; they start as empty strings so onStart's isEmpty checks never meet
     * null, and a field only overwrites its value when it passes validation.
     */
    private String email = "";
    private String password = "";

    private RegistrationEmailBinding binding;

    public void setRegisterListener(RegisterRequestListener registerListener) {
        this.registerListener = registerListener;
    }

    public interface RegisterRequestListener {
        void onRegisterRequested();
    }

    private boolean isFormValid() {
        // Both checks run before they are combined, rather than short-circuiting, so the password
        // field still shows its own error when the email has already failed.
        boolean emailValid = isEmailValid();
        boolean passwordValid = isPasswordValid();
        return emailValid && passwordValid;
    }

    private boolean isPasswordValid() {
        // A missing input view counts as invalid.
        if (binding.edRegistrationPassword != null && binding.edRegistrationPassword.getEditText() != null) {
            // On success the current text is cached; on failure the previously cached password
            // stays as it was.
            if (passwordValidator.validate(binding.edRegistrationPassword)) {
                password = passwordField.getText().toString();
                return true;
            }
        }
        return false;
    }

    private void setupValidators() {
        // The null check keeps the chain from being rebuilt, and from collecting duplicate
        // validators, when onCreateView runs again for a recreated view.
        if (emailValidator == null) {
            emailValidator = new EmailValidator(getResources().getString(R.string.text_validator_invalid_email));
            validators = new ValidatorChain();
            validators.add(emailValidator);
            // emptyValidator comes from onAttach, which runs before onCreateView, so the chain
            // holds the instance created for the current attach.
            validators.add(emptyValidator);
        }
        if (passwordValidator == null) {
            passwordValidator = new PasswordValidator(getResources());
        }
        // Undoes the GONE set in onCreateView just before this call, so the email section ends up
        // visible.
        binding.emailView.setVisibility(View.VISIBLE);
    }

    private void submitIfValid() {
        if (isFormValid()) {
            // Values go into the view model before the listener advances, so later pages can read
            // them.
            saveInputs();
            registerListener.onRegisterRequested();
        }
    }

    private void openHelp(View view) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "registration");
        startActivity(intent);
    }

    private void openHelpFromIcon(View view) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "registration");
        startActivity(intent);
    }

    private boolean onEmailEditorAction(TextView view, int actionId, KeyEvent event) {
        // Done on the soft keyboard closes it and validates only the email, so its error shows;
        // returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(getActivity(), emailField);
            isEmailValid();
            return true;
        }
        return false;
    }

    private boolean onEmailKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Only the key release validates and is consumed; the press returns false and passes
            // on, so one Enter stroke validates once.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                isEmailValid();
                return true;
            }
        }
        return false;
    }

    private boolean onPasswordEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(getActivity(), binding.edRegistrationPassword);
            isPasswordValid();
            return true;
        }
        return false;
    }

    private boolean onPasswordKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                isPasswordValid();
                return true;
            }
        }
        return false;
    }

    private void restoreEmail(String value) {
        if (emailField != null && value != null && !value.isEmpty()) {
            emailField.setText(value);
        }
    }

    private void focusEmptyField() {
        // Reads the keyboard type, not the orientation; focus moves only when the device has no
        // hardware keys and the soft keyboard is therefore needed.
        int orientation = getResources().getConfiguration().keyboard;
        if (orientation == Configuration.KEYBOARD_NOKEYS) {
            // An empty email gets focus; otherwise the cursor goes to the password, so a restored
            // email sends the user straight to the password.
            if (emailField.getText().toString().isEmpty()) {
                emailField.requestFocus();
                KeyboardUtils.showKeyboard(getActivity(), emailField);
            }
            else {
                passwordField.requestFocus();
                KeyboardUtils.showKeyboard(getActivity(), passwordField);
            }
        }
    }

    private void restorePassword(String value) {
        if (passwordField != null && value != null && !value.isEmpty()) {
            passwordField.setText(value);
        }
    }

    private void saveInputs() {
        // Posts the cached validated values, not the raw text currently in the inputs.
        viewModel.getEmail().setValue(email);
        viewModel.getPassword().setValue(password);
    }

    private boolean isEmailValid() {
        if (binding.edRegistrationEmail != null && binding.edRegistrationEmail.getEditText() != null) {
            EditText emailField = binding.edRegistrationEmail.getEditText();
            if (validators.validate(binding.edRegistrationEmail)) {
                email = emailField.getText().toString();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        emptyValidator = new NotEmptyValidator(getResources().getString(R.string.text_validator_field_empty));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the host activity, so values saved by saveInputs from an earlier view are read
        // back here.
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(RegistrationViewModel.class);
        }
        // Only non-empty stored values replace the empty-string defaults.
        String email = viewModel.getEmail().getValue();
        if (email != null && !email.isEmpty()) {
            this.email = email;
        }
        String password = viewModel.getPassword().getValue();
        if (password != null && !password.isEmpty()) {
            this.password = password;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = RegistrationEmailBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        String title = getResources().getString(R.string.registration_p_email_title);
        // The page title travels through the view model; RegistrationPagerAdapter.getPageTitle
        // reads it back.
        viewModel.getMessage().setValue(title);

        binding.emailView.setVisibility(View.GONE);
        binding.registrationEmailGdpr.setVisibility(View.VISIBLE);

        // Has to run after inflation, since it writes binding.emailView.
        setupValidators();

        if (binding.appbar.helpButton != null) {
            binding.appbar.helpButton.setVisibility(View.VISIBLE);
            binding.appbar.helpButton.setOnClickListener(
                    v -> openHelp(v)
            );
            binding.appbar.helpButton.setContentDescription(
                    getString(R.string.accessibility_help_registration)
            );
        }
        if (binding.payiqHelp != null) {
            binding.payiqHelp.setOnClickListener(
                    v -> openHelpFromIcon(v)
            );
        }

        // emailField is only assigned here, so focusEmptyField and restoreEmail depend on this
        // view having been created first.
        if (binding.edRegistrationEmail.getEditText() != null) {
            emailField = binding.edRegistrationEmail.getEditText();
            emailField.setOnEditorActionListener((view1, i, keyEvent) -> {
                return onEmailEditorAction(view1, i, keyEvent);
            });
            binding.edRegistrationEmail.setOnKeyListener((v, keyCode, event) -> {
                return onEmailKey(v, keyCode, event);
            });
        }

        if (binding.edRegistrationPassword != null && binding.edRegistrationPassword.getEditText() != null) {
            passwordField = binding.edRegistrationPassword.getEditText();
            passwordField.setOnEditorActionListener((view1, i, keyEvent) -> {
                return onPasswordEditorAction(view1, i, keyEvent);
            });
            binding.edRegistrationPassword.setOnKeyListener((v, keyCode, event) -> {
                return onPasswordKey(v, keyCode, event);
            });
        }

        binding.btnNext.setText(R.string.registration_btn_next);
        binding.btnNext.setOnClickListener(
                v -> onNextClick(v)
        );

        return view;
    }

    private void onNextClick(View view) {
        submitIfValid();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard tied to the password input whenever the page leaves the foreground.
        KeyboardUtils.hideKeyboard(getActivity(), binding.edRegistrationPassword);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager adapter resumes only the page on screen, so this focuses a field and raises
        // the keyboard only when this page is the current one.
        focusEmptyField();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so the inputs exist; cached values are written back into the
        // rebuilt fields.
        if (!email.isEmpty()) {
            restoreEmail(email);
        }
        if (!password.isEmpty()) {
            restorePassword(password);
        }
    }

    /**
     * Stores the callback; nothing on this page calls it.
     */
    void setLoginCallback(LoginFragmentCallback registrationActivity) {
        this.loginCallback = registrationActivity;
    }

    /**
     * Declares no methods; ActivityLoginCallback implements it only to carry the activity
     * reference.
     */
    interface LoginFragmentCallback {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Builds the same empty-field validator as onAttach(Context).
        emptyValidator = new NotEmptyValidator(getResources().getString(R.string.text_validator_field_empty));
    }

}
