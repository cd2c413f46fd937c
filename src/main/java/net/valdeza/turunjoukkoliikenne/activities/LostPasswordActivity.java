/*
 * Lets the user request a password reset by email through PaymentSdk, with progress and the
 * outcome shown in place of the form. onCreate builds the validator chain, fills the field from
 * the "email" extra and wires both buttons. submitForm validates and hands the text to
 * requestPasswordReset, which hides the form, records the address in pendingEmail and starts the
 * call. The response callback replaces the form with a message; on success it rebinds the
 * remaining button so it either opens the login flow (when "goto_login" was passed) or returns the
 * address as a RESULT_OK extra.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.ActivityLostPasswordBinding;

import app.common.ErrorHelper;
import app.common.ImageLoader;
import app.common.LocaleUtils;
import app.common.StatusBarHelper;

import app.core.PaymentSdk;

import app.model.ApiResponse;

import app.callback.ResponseCallback;

import validation.EmailValidator;
import validation.NotEmptyValidator;
import validation.ValidatorChain;

import com.squareup.picasso.NetworkPolicy;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.vilkku.R;

public class LostPasswordActivity extends AppCompatActivity {

    private String email = "";
    private Boolean gotoLogin = false;

    private ValidatorChain validators;

    /**
     * Holds the address sent by the latest reset request, so a successful finish returns exactly
     * what was submitted.
     */
    private String pendingEmail = "";

    private ActivityLostPasswordBinding binding;

    /**
     * Both buttons and the input are hidden before the call starts, so a second request cannot be
     * sent until a callback shows the cancel button again.
     */
    private void requestPasswordReset(String email) {
        binding.spinner.progressBar.setVisibility(View.VISIBLE);

        binding.buttonCancel.setVisibility(View.GONE);
        binding.buttonOk.setVisibility(View.GONE);
        binding.emailInputLayout.setVisibility(View.GONE);
        binding.lostPasswordDesc.setVisibility(View.GONE);

        showLoadingMessage(getResources().getString(R.string.app_loading));

        pendingEmail = email;
        PaymentSdk.getInstance().resetPassword(createResponseCallback(), pendingEmail, null);
    }

    private void showLoadingMessage(String message) {
        binding.messageText.setText(message);
        binding.messageText.setVisibility(View.VISIBLE);
    }

    /**
     * Also used for the success text: afterwards only the cancel button remains, relabelled OK,
     * and it still runs goBack unless onSuccess replaces its listener.
     */
    private void showErrorMessage(String message) {
        showLoadingMessage(message);
        binding.buttonCancel.setText(R.string.dlg_common_button_ok);
        binding.buttonCancel.setVisibility(View.VISIBLE);

        binding.buttonOk.setVisibility(View.GONE);

        binding.emailInputLayout.setVisibility(View.GONE);

        binding.lostPasswordDesc.setVisibility(View.GONE);
    }

    /**
     * Starts the start screen at stage 13 with a flag telling it the lost-password path was used;
     * it does not finish this activity, which finishWithResult does right after.
     */
    public synchronized void openLogin() {
        Intent lostPasswordError = new Intent(this, AppStartActivity.class);
        lostPasswordError.putExtra("appStartActivityNextStage", 13);
        lostPasswordError.putExtra("loginLostPasswordUsed", true);
        startActivity(lostPasswordError);
    }

    public void goBack() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLostPasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);


        validators = new ValidatorChain();
        validators.add(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        validators.add(new NotEmptyValidator(getResources().getString(R.string.text_validator_field_empty)));

        ImageLoader.init(this);
        ImageLoader.loadImage(this, binding.appStartBackgroundImage, "background_login", NetworkPolicy.OFFLINE);

        binding.spinner.progressBar.setVisibility(View.GONE);
        binding.messageText.setVisibility(View.GONE);

        binding.buttonCancel.setOnClickListener(view -> onBackButtonClick(view));
        binding.buttonOk.setOnClickListener(view -> onSubmitButtonClick(view));

        // getExtras() returns null when the activity is started without extras; the exception is
        // swallowed and the defaults "" and false stay.
        try {
            email = getIntent().getExtras().getString("email", "");
            gotoLogin = getIntent().getExtras().getBoolean("goto_login", false);
        } catch (Exception ignore) {
        }

        if (binding.emailInputLayout.getEditText() != null) {
            binding.emailInputLayout.getEditText().setText(email);
        }

        // When returning to login, the address is locked and the OK button is relabelled, so the
        // prefilled value is what gets submitted.
        if (gotoLogin) {
            binding.buttonOk.setText(R.string.relogin);
            binding.emailInputLayout.setEnabled(false);
        }

    }

    /**
     * Nothing is sent while the validator chain rejects the field; the email check was added
     * before the not-empty check.
     */
    public void submitForm() {
        if (!validators.validate(binding.emailInputLayout)) {
            return;
        }
        if (binding.emailInputLayout.getEditText() != null) {
            requestPasswordReset(binding.emailInputLayout.getEditText().getText().toString());
        }
    }

    private ResponseCallback createResponseCallback() {
        return new ResponseCallback() {
            @Override
            public boolean onSuccess(ApiResponse response) {
                binding.spinner.progressBar.setVisibility(View.GONE);
                // A response reaching onSuccess can still be unsuccessful, so that case is routed
                // through the failure handling.
                if (response.isSuccess()) {
                    final String message = getResources().getString(R.string.lost_password_dlg_success_message);
                    showErrorMessage(message);
                    // After success, the OK button completes the flow instead of cancelling it.
                    binding.buttonCancel.setOnClickListener(view -> finishWithResult(view));
                } else {
                    // Failures share onFailure, which always reports the response as handled.
                    return onFailure(response);
                }
                return true;
            }

            private void finishWithResult(View view) {
                if (gotoLogin) {
                    openLogin();
                } else {
                    // For a plain caller the submitted address goes back with RESULT_OK, e.g. to
                    // prefill a login field.
                    Intent ret = new Intent();
                    ret.putExtra("email", pendingEmail);
                    setResult(RESULT_OK, ret);
                }

                finish();
            }

            @Override
            public boolean onFailure(ApiResponse response) {
                binding.spinner.progressBar.setVisibility(View.GONE);
                final int code = response.getCode();

                // Code 5 shows the account-not-found message and code 1 the connection message;
                // any other code is first passed to ErrorHelper and then the generic failure text
                // is shown. In every branch the OK button keeps its cancel behaviour and returns
                // RESULT_CANCELED.
                if (code == 5) {
                    final String message = getResources().getString(R.string.dlg_account_not_found_message);
                    showErrorMessage(message);
                } else if (code == 1) {
                    final String message = getResources().getString(R.string.dlg_bad_connection_message);
                    showErrorMessage(message);
                } else {
                    ErrorHelper.handleError(getSupportFragmentManager(), LostPasswordActivity.this, response);

                    final String message = getResources().getString(R.string.lost_password_dlg_failed_message);
                    showErrorMessage(message);
                }
                return true;
            }
        };
    }

    private void onBackButtonClick(View clickedView) {
        goBack();
    }

    private void onSubmitButtonClick(View clickedView) {
        submitForm();
    }

    /**
     * Wrapping the base context applies the app's chosen language, so every getString call here
     * resolves in that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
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

}
