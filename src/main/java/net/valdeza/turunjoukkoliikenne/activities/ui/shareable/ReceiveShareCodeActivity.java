/*
 * Screen for redeeming a share code, either typed in or passed in the "SHARECODE" extra. Text
 * edits are validated to enable the submit button, and submitting asks ShareableViewModel for the
 * code. The view model's status LiveData drives updateState, which shows loading, success or error
 * states. The submit button's text decides what the next click does. The activity result stays
 * RESULT_CANCELED unless a success status sets RESULT_OK, and the stored share code is cleared on
 * back and after most outcomes.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.model.ApiError;

import app.binding.CodeShareBinding;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.ErrorHelper;
import app.common.LocaleUtils;
import app.common.StatusBarHelper;
import app.common.ToastHelper;

import app.core.PaymentSdk;

import app.model.ApiResponse;

import net.payiq.vilkku.R;

import app.share.ShareableViewModel;

import validation.InputValidator;

public class ReceiveShareCodeActivity extends AppCompatActivity {
	private EditText shareCodeInput;
	private CodeShareBinding binding;
	private InputValidator validator;
	// Set once the email verification state has been handled.
	private boolean emailVerifyHandled = false;
	private String shareCode = "";
	private ShareableViewModel viewModel;

	@Override
	public void onBackPressed() {
		// Clear the stored share code.
		PaymentSdk.getInstance().getApiClient().setShareCode("");
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = CodeShareBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null when the extra is absent, which is why later checks test
			// shareCode for null.
			shareCode = intent.getStringExtra("SHARECODE");
		}

		validator = new InputValidator(getString(R.string.invalid_share_code), 3);

		if (binding.couponTextlayout.getEditText() != null) {
			this.shareCodeInput = binding.couponTextlayout.getEditText();
		}

		ImageView logo = findViewById(R.id.logo);

		binding.progressBar.progressBar.setVisibility(View.GONE);


		// make the text to be all capital letters
		shareCodeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

		binding.waitForLoading.setVisibility(View.GONE);
		binding.submitCodeButton.setEnabled(false);

		// Check if email not yet verified, show message and disable controls
		// if emailverify is found.
		if (!emailVerifyHandled) {
			final String email = PaymentSdk.getInstance().getApiClient().getEmail();
			// A pending verification disables input and shows the message as both a toast and the
			// error text. Setting the flag also stops the prefilled code below from enabling
			// submit.
			if (!email.isEmpty() && email.contains("emailverify")) {
				shareCodeInput.setEnabled(false);
				final String verifyMsg = getString(R.string.common_emailverify_pending);
				showMessage(verifyMsg);
				showError(verifyMsg);
				emailVerifyHandled = true;
			}
		} else {
			shareCodeInput.setEnabled(true);
		}

		// If shareCode was given when starting the activity, fill it up in
		// the text field.
		if (shareCode != null && !shareCode.isEmpty()) {
			if (shareCodeInput != null) {
				shareCodeInput.setText(shareCode);
				// A prefilled code enables submit only when it passes validation and no email
				// check blocked input.
				if (!emailVerifyHandled && validator.validate(binding.couponTextlayout)) {
					binding.codeFailedTextview.setVisibility(View.GONE);
					binding.submitCodeButton.setEnabled(true);
				}
			}
		}

		binding.submitCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public synchronized void onClick(View view) {
				// The action is chosen by the button's current text.
				final String showTicketText = getResources().getString(R.string.show_ticket);
				// Dispatch order: "show ticket" closes the screen, the exit title goes through
				// onBackPressed so the stored code is cleared, and any other text validates and
				// requests the code.
				if (binding.submitCodeButton.getText().equals(showTicketText)) {
					finish();
				} else if (binding.submitCodeButton.getText().equals(getResources().getString(R.string.dlg_exit_title))) {
					onBackPressed();
				} else if (validator.validate(binding.couponTextlayout)) {
					binding.codeFailedTextview.setVisibility(View.GONE);
					showLoading();
					// The outcome arrives through the status LiveData observed below, not as a
					// return value.
					viewModel.requestCode(shareCodeInput.getText().toString());

				}

			}
		});

		shareCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Revalidates on every edit. A valid code also resets the button to "fetch
				// ticket", which cancels a previous "exit" or "show ticket" action.
				if (validator.validate(binding.couponTextlayout)) {
					binding.submitCodeButton.setEnabled(true);
					binding.submitCodeButton.setText(R.string.share_code_fetch_ticket);
				} else {
					binding.submitCodeButton.setEnabled(false);
					binding.codeSuccessTextview.setVisibility(View.GONE);
				}

			}
		});

		viewModel = new ViewModelProvider(this).get(ShareableViewModel.class);
		// The activity is the lifecycle owner, so updates arrive only while it is active, and a
		// new observer receives the latest value already set.
		viewModel.getStatusCode().observe(this, this::onStateChanged);

		// The default result, so leaving without a success reports a cancel.
		setResult(RESULT_CANCELED);
	}

	private void updateState() {
		// Each update first hides the spinner, and only status 3 shows it again.
		hideStatus();

		Integer result = viewModel.getStatusCode().getValue();
		if (result == null) {
			return;
		}
		// Status 3 shows loading, 4 handles success, -1 handles a failed request, and -2 handles a
		// rejected code. Any other value leaves only the spinner hidden.
		switch (result) {
			case 3:
				binding.codeFailedTextview.setVisibility(View.GONE);
				if (shareCodeInput != null) {
					shareCodeInput.setEnabled(false);
				}
				showLoading();
				break;

			case 4:
				hideStatus();
				showTicketState();
				setResult(RESULT_OK);
				binding.submitCodeButton.setEnabled(true);
				binding.submitCodeButton.setText(R.string.show_ticket);
				// A code passed in the intent is cleared from storage and its label hidden. An
				// empty code shows the label, and a null code changes nothing.
				if (shareCode != null) {
					if (!shareCode.isEmpty()) {
						// Clear the stored share code.
						PaymentSdk.getInstance().getApiClient().setShareCode("");
						binding.textShareCode.setVisibility(View.GONE);
					} else {
						binding.textShareCode.setVisibility(View.VISIBLE);
					}
				}
				// Notify that the purchase was completed.
				Intent onPurchaseCompleted = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
				onPurchaseCompleted.putExtra(
						"WebShopFragment.PURCHASE_INTENT_ID", "WebShopFragment.PURCHASE_ID");
				LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).sendBroadcast(onPurchaseCompleted);
				shareCodeInput.setEnabled(true);
				// Closes the screen 1500 ms later, so the success state is visible briefly before
				// the result is returned.
				new Handler(Looper.getMainLooper()).postDelayed(this::finish, 1500);
				break;

			case -1:
				ApiResponse response = viewModel.getLastResponse();
				hideStatus();
				shareCodeInput.setEnabled(true);
				if (response != null) {
					// Error code 1 takes the branch logged as no network. It keeps the button
					// usable as "fetch ticket" so the user can retry.
					if (response.getErrorCode() == 1) {
						Log.e("ShareableAct", "onComplete. no net");
						String msg = getResources().getString(R.string.web_page_error);
						binding.submitCodeButton.setEnabled(true);
						binding.submitCodeButton.setText(R.string.share_code_fetch_ticket);
						showError(msg);
						if (shareCode != null && !shareCode.isEmpty()) {
							PaymentSdk.getInstance().getApiClient().setShareCode("");
						}
					} else {
						ApiError error = response.getError();

						// When there is no validation message, showError("") falls back to the
						// generic invalid-code text.
						String msg = ErrorHelper.getValidationMessage(error, this);
						if (msg != null && !msg.isEmpty()) {
							showError(msg);
						} else {
							showError("");
						}
						ErrorHelper.handleError(getSupportFragmentManager(), this, response);
					}
				}
				break;


			case -2:
				binding.submitCodeButton.setText(R.string.invalid_share_code);
				// This branch reads getError() without a null check, so it relies on the view
				// model having stored a response before reporting -2.
				response = viewModel.getLastResponse();
				ApiError error = response.getError();
				hideStatus();
				String msg;
				// For error code 2118 the message comes straight from the API error rather than
				// the validation helper.
				if (response.getErrorCode() == 2118) {
					msg = error.getMessage();
				} else {
					msg = ErrorHelper.getValidationMessage(error, this);
				}
				if (msg != null && !msg.isEmpty()) {
					showError(msg);
				} else {
					showError("");
				}
				if (shareCode != null && !shareCode.isEmpty()) {
					PaymentSdk.getInstance().getApiClient().setShareCode("");
				}
				shareCodeInput.setEnabled(true);
				binding.submitCodeButton.setEnabled(true);
				// The next click now matches the exit title and goes through onBackPressed.
				binding.submitCodeButton.setText(R.string.dlg_exit_title);
				break;
		}
	}

	private void showTicketState() {
		binding.codeFailedTextview.setVisibility(View.GONE);
		binding.codeSuccessTextview.setVisibility(View.VISIBLE);
	}

	private void hideStatus() {
		binding.progressBar.progressBar.setVisibility(View.GONE);
		binding.waitForLoading.setVisibility(View.GONE);
	}

	/**
	 * A null or empty message falls back to the invalid_share_code string, so the error view is
	 * never blank.
	 */
	private void showError(String errMsg) {
		if (errMsg != null && !errMsg.isEmpty()) {
			binding.codeFailedTextview.setText(errMsg);
		} else {
			binding.codeFailedTextview.setText(R.string.invalid_share_code);
		}
		binding.codeFailedTextview.setVisibility(View.VISIBLE);
		binding.codeSuccessTextview.setVisibility(View.GONE);
	}

	private void showLoading() {
		binding.progressBar.progressBar.setVisibility(View.VISIBLE);
		binding.waitForLoading.setVisibility(View.VISIBLE);
	}

	private void onStateChanged(Integer integer) {
		updateState();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped with the current language before attaching, so this
		// activity's resources resolve in that locale.
		Context context = LocaleUtils.wrapWithCurrentLanguage(newBase);
		super.attachBaseContext(context);
	}

	public void showMessage(String msg) {
		ToastHelper.getInstance().showToast(this, msg, -1, -1);
	}

}
