/*
 * Takes a coupon code, converted to upper case as it is typed, and submits it as the
 * consumer_str_coupon field through the API client. The submit button is enabled only while
 * InputValidator accepts the current text. Submitting hides the input and shows a progress bar and
 * waiting text. handleCouponResponse then either shows the success text, sets RESULT_OK and turns
 * the button into a back button, or brings the input back with the response's validation message.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.CodeCouponBinding;

import validation.InputValidator;

import app.common.ErrorHelper;
import app.common.KeyboardUtils;
import app.common.LocaleUtils;
import app.common.StatusBarHelper;

import app.core.PaymentSdk;

import net.payiq.vilkku.R;

import app.model.ApiResponse;

/**
 * Activity for entering a coupon code.
 */
public class CouponCodeActivity extends AppCompatActivity {
    private CodeCouponBinding binding;
    /**
     * The layout's EditText, taken in onCreate; the filter, the text watcher and the editor
     * listener are all attached to it.
     */
    private EditText couponInput;
    private InputValidator couponValidator;


    private void showResultView() {
        binding.couponTextLayout.setVisibility(View.GONE);
        binding.successText.setVisibility(View.VISIBLE);
    }

    private void hideLoadingViews() {
        binding.couponProgress.progressBar.setVisibility(View.GONE);
        binding.waitingText.setVisibility(View.GONE);
    }

    /**
     * After a success, the button shows the back label, so a press goes back rather than
     * submitting the same code again. The validator runs again here even though the watcher only
     * enables the button for valid text.
     */
    private void onSubmitClick(View view) {
        String currentText = getResources().getString(R.string.nav_common_button_back);
        if (binding.couponCodeButton.getText().equals(currentText)) {
            // If button label says "Back" now, the coupon has already been submitted, go back.
            onBackPressed();
            return;
        }
        boolean validPass = couponValidator.validate(binding.couponTextLayout);
        if (validPass) {
            String newCoupon = couponInput.getText().toString();
            submitCoupon(newCoupon);
        }
    }

    /**
     * Only hides the keyboard and consumes the action; it does not submit. The event is read only
     * when the action is neither DONE nor NEXT, because the || chain stops at the first match.
     */
    private boolean onEditorAction(TextView textInput, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
            KeyboardUtils.hideKeyboard( this, couponInput );
            return true;
        }
        return false;
    }

    /**
     * On failure the button stays disabled until a later edit passes validation in
     * afterTextChanged. The error text is set on the layout before ErrorHelper receives the
     * response. Always returns true.
     */
    private boolean handleCouponResponse(ApiResponse response) {
        hideLoadingViews();
        if (response.isSuccess()) {
            showResultView();
            setResult(RESULT_OK);
            binding.couponCodeButton.setEnabled(true);
            // Change the button text to "Back".
            binding.couponCodeButton.setText(R.string.nav_common_button_back);
        } else {
            showInputView();
            binding.couponTextLayout.setError(ErrorHelper.getValidationMessage(response.getError(), this));
            ErrorHelper.handleError(getSupportFragmentManager(), this, response);
        }
        return true;
    }

    private void showInputView() {
        binding.couponTextLayout.setVisibility(View.VISIBLE);
        binding.successText.setVisibility(View.GONE);
    }

    private void showLoadingViews() {
        binding.couponProgress.progressBar.setVisibility(View.VISIBLE);
        binding.waitingText.setVisibility(View.VISIBLE);
    }

    private void submitCoupon(String coupon) {
        // Trimming happens after validation, so for input " ABC1 " the validator saw the spaces
        // but "ABC1" is sent.
        coupon = coupon.trim();
        binding.couponCodeButton.setEnabled(false);
        binding.successText.setVisibility(View.GONE);
        binding.couponTextLayout.setVisibility(View.GONE);
        showLoadingViews();
        PaymentSdk.getInstance().getApiClient().updateField("consumer_str_coupon", coupon,
                (response) -> {
                    return handleCouponResponse(response);
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CodeCouponBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);
        if (binding.couponTextLayout.getEditText() != null) {
            couponInput = binding.couponTextLayout.getEditText();
        }
        couponValidator = new InputValidator(getString(R.string.invalid_coupon_code),
                3);
        binding.waitingText.setVisibility(View.GONE);
        binding.couponProgress.progressBar.setVisibility(View.GONE);
        // AllCaps converts letters as they enter the field, so both validation and submission see
        // upper case.
        couponInput.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        // Starts disabled; the first edit that passes validation enables it.
        binding.couponCodeButton.setEnabled(false);
        binding.couponCodeButton.setOnClickListener((view) -> {
            onSubmitClick(view);
        });
        couponInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Runs after every edit; invalid text also hides any leftover success text.
                if (couponValidator.validate(binding.couponTextLayout)) {
                    binding.couponCodeButton.setEnabled(true);
                } else {
                    binding.couponCodeButton.setEnabled(false);
                    binding.successText.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {}

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
            }
        });
        couponInput.setOnEditorActionListener((view, actionId, event) -> {
            return onEditorAction(view, actionId, event);
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(base));
    }



}
