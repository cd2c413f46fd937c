/*
 * Lets the user change their password, in one of two modes chosen once in onCreate from the API
 * client's isBusy() flag. With that flag set, only a new password is asked for and sent; otherwise
 * both the old and the new are. Submitting validates the fields, locks the form and calls
 * updatePassword; handleChangeResponse then unlocks the button and either shows the accepted
 * message or hands the response to showError. After a success, the OK button carries the back
 * label, which onSubmitClick reads as a signal to leave.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.ChangePasswordBinding;

import validation.PasswordValidator;

import app.common.EnterKeyListener;
import app.common.ErrorHelper;
import app.common.LocaleUtils;
import app.common.StatusBarHelper;

import app.core.PaymentSdk;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.vilkku.R;

import app.model.ApiResponse;

public class ChangePasswordActivity extends AppCompatActivity {

    private PasswordValidator validator;
    /**
     * Copy of the API client's isBusy() taken in onCreate. While true, the old-password field is
     * hidden, skipped by validation and sent as null. It is reset to false after a successful
     * change.
     */
    private boolean isTemporaryPassword;
    /**
     * Placed on the OK button after a success; onSubmitClick detects that state by comparing the
     * button text with the same string resource.
     */
    private String backButtonLabel;
    private ChangePasswordBinding binding;

    /**
     * Shows the spinner and disables both fields and the button before the request, so a second
     * submit cannot start while one is pending. handleChangeResponse undoes this when the callback
     * arrives.
     */
    private void changePassword(final String oldPassword, final String newPassword) {
        binding.progressSpinner.progressBar.setVisibility(View.VISIBLE);
        // Disable the text fields
        disableInputs();
        binding.buttonOk.setEnabled(false);
        PaymentSdk.getInstance().getApiClient().updatePassword((response) -> {
            return handleChangeResponse(response);
        }, oldPassword, newPassword, "force_skip_cache");
    }

    /**
     * Both branches re-enable the button, but on success the fields stay disabled, leaving only
     * the back action; on failure showError re-enables them. Always returns true to the callback.
     */
    private boolean handleChangeResponse(ApiResponse response) {
        binding.progressSpinner.progressBar.setVisibility(View.GONE);
        binding.buttonOk.setEnabled(true);
        if (response.isSuccess()) {
            binding.textMessage.setText(R.string.change_password_dlg_accept_message);
            binding.textMessage.setVisibility(View.VISIBLE);
            // Disable the text fields
            binding.oldPasswordInput.setEnabled(false);
            binding.newPasswordInput.setEnabled(false);
            if (isTemporaryPassword) {
                // if temporary password, then unset the temporary password flag.
                PaymentSdk.getInstance().getApiClient().setUpgradeRequired(false);
                isTemporaryPassword = false;
                // The label change below still runs after this call, because startActivity does
                // not end this method.
                navigateToAppStart();
            }
            binding.buttonOk.setText(backButtonLabel);
        } else {
            showError(response);
        }
        return true;
    }

    /**
     * Once a success has put the back label on the button, any further press goes back instead of
     * resubmitting. With both fields in play, && short-circuits, so the new-password field is
     * checked only when the old one passes.
     */
    private void onSubmitClick(View view) {
        String currentText = getResources().getString(R.string.nav_common_button_back);
        if (binding.buttonOk.getText().equals(currentText)) {
            // If button label says "Back" now, the password is already changed, go back.
            onBackPressed();
            return;
        }
        boolean validPass = false;
        if (isTemporaryPassword) {
            // if temporary, validate only new password.
            validPass = validator.validate(binding.newPasswordInput);
        } else {
            validPass = validator.validate(binding.oldPasswordInput) &&
                    validator.validate(binding.newPasswordInput);
        }
        if (validPass) {
            // Stays null in the flag-set mode or when the layout has no EditText; changePassword
            // forwards it to updatePassword unchanged.
            String oldPass = null;
            if (!isTemporaryPassword && binding.oldPasswordInput.getEditText() != null) {
                oldPass = binding.oldPasswordInput.getEditText().getText().toString();
            }
            String newPass = null;
            if (binding.newPasswordInput.getEditText() != null) {
                newPass = binding.newPasswordInput.getEditText().getText().toString();
            }
            binding.textMessage.setText(R.string.app_loading);
            binding.textMessage.setVisibility(View.VISIBLE);
            changePassword(oldPass, newPass);
        }
    }

    private void enableInputs() {
        binding.oldPasswordInput.setEnabled(true);
        binding.newPasswordInput.setEnabled(true);
    }

    private void disableInputs() {
        binding.oldPasswordInput.setEnabled(false);
        binding.newPasswordInput.setEnabled(false);
    }

    private void navigateToAppStart() {
        // navigate to AppStartActivity
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 6);
        // NEW_TASK with CLEAR_TASK empties the current task, so AppStartActivity becomes its new
        // root and back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Re-enables the fields locked by changePassword. The 8193 branch and the fallback differ only
     * in the first string of the message, and both clear both fields. The fallback runs only when
     * ErrorHelper.handleError returns false.
     */
    public void showError(ApiResponse response) {
        enableInputs();
        if (response.getErrorCode() == 8193) {
            // An invalid old password was given. Show the message and clear the inputs
            String message = getResources().getString(R.string.change_password_dlg_invalid_message) + " "
                    + getResources().getString(R.string.startup_no_network_retry_button_text);
            binding.textMessage.setText(message);
            binding.textMessage.setVisibility(View.VISIBLE);
            if (binding.oldPasswordInput.getEditText() != null) {
                binding.oldPasswordInput.getEditText().setText("");
            }
            if (binding.newPasswordInput.getEditText() != null) {
                binding.newPasswordInput.getEditText().setText("");
            }
        } else if (!ErrorHelper.handleError(getSupportFragmentManager(), this, response)) {
            String message = getResources().getString(R.string.change_password_dlg_failed_message) + " "
                    + getResources().getString(R.string.startup_no_network_retry_button_text);
            binding.textMessage.setText(message);
            binding.textMessage.setVisibility(View.VISIBLE);
            if (binding.oldPasswordInput.getEditText() != null) {
                binding.oldPasswordInput.getEditText().setText("");
            }
            if (binding.newPasswordInput.getEditText() != null) {
                binding.newPasswordInput.getEditText().setText("");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ChangePasswordBinding.inflate(getLayoutInflater());
        validator = new PasswordValidator(getApplicationContext().getResources());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);
        backButtonLabel = getResources().getString(R.string.nav_common_button_back);

        binding.progressSpinner.progressBar.setVisibility(View.GONE);

        // Read once here; onStart and every later check use this copy.
        isTemporaryPassword = PaymentSdk.getInstance().getApiClient().isBusy();
        if (isTemporaryPassword) {
            // Hide the old password input completely
            binding.oldPasswordInput.setEnabled(false);
            binding.oldPasswordInput.setVisibility(View.GONE);
            binding.oldPasswordInput.requestFocus();
        } else {
            binding.oldPasswordInput.setVisibility(View.VISIBLE);
        }

        // One listener serves both the OK button and the Enter key in the new-password field, so
        // both paths run onSubmitClick.
        View.OnClickListener listener = (view) -> {
            onSubmitClick(view);
        };
        binding.buttonOk.setOnClickListener(listener);
        binding.newPasswordInput.getEditText().setOnKeyListener(new EnterKeyListener() {
            @Override
            public void onEnterPressed(View v) {
                listener.onClick(v);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on each start, so the notice reappears whenever the screen returns to view, until a
        // successful change clears the flag.
        if (isTemporaryPassword) {
            // Show the temporary password message
            binding.textMessage.setText(R.string.dlg_temp_password_message);
            binding.textMessage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(base));
    }

}
