/*
 * Shows the account's login identity, phone number, app version and, when present, a consumer
 * number that can be copied, along with buttons for changing the phone number and deleting the
 * account. onCreate wires the buttons and hides the consumer number rows. refreshUi runs on every
 * onResume and reloads the account fields from the payment SDK's API client, so a change made on
 * the phone change screen shows on return. changePhonePending keeps a second phone change screen
 * from opening until the first one returns.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import app.binding.SettingsUserInfoBinding;

import app.common.LocaleUtils;
import app.common.StatusBarHelper;

import androidx.activity.result.contract.ActivityResultContracts;

import app.core.PaymentSdk;

import app.dialog.DeleteAccountDialog;

import java.util.Locale;

import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;
import net.payiq.vilkku.R;

public class SettingsUserInfoActivity extends AppCompatActivity {

    private SettingsUserInfoBinding binding;
    private boolean changePhonePending = false;
    /**
     * Registered as a field initializer, before the Activity is created, as the Activity Result
     * API requires. Any result, whatever its code, clears changePhonePending.
     */
    private final ActivityResultLauncher<Intent> phoneChangeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onPhoneChangeResult
    );

    private void copyConsumerNumber() {
        if (!binding.consumerNumber.getText().equals("")) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Consumer_number", binding.consumerNumber.getText().toString().replace(" ", "")));
            Toast.makeText(getApplicationContext(), R.string.consumer_number_copied, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only shows rows and never hides them. onCreate hides them first, so a null or empty number
     * leaves them hidden.
     */
    private void loadConsumerInfo(){
        final String consumerNumber = PaymentSdk.getInstance().getApiClient().getOtpKey();
        if (consumerNumber != null && consumerNumber.length() > 0) {
            binding.consumerNumber.setText(consumerNumber);
            binding.consumerNumberHeading.setVisibility(View.VISIBLE);
            binding.consumerNumber.setVisibility(View.VISIBLE);
            binding.copyConsumerNumberIcon.setVisibility(View.VISIBLE);
        }
    }

    private void onChangePhoneClick(View v) {
        if (!changePhonePending) {
            changePhonePending = true;
            Intent intent = new Intent(this, PhoneChangeActivity.class);
            phoneChangeLauncher.launch(intent);
        }
    }

    private void showInfoDialog() {
        // The dialog is shown with no tag, so repeated taps can stack several instances.
        new DeleteAccountDialog().show(getSupportFragmentManager(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SettingsUserInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        findViewById(R.id.btnDeleteAccount).setOnClickListener(view -> onDeleteAccountClick(view));
        binding.copyConsumerNumberIcon.setOnClickListener(view -> onCopyClick(view));

        // A fixed version name and build number, formatted as "name (number)" with the default
        // locale.
        String version = String.format(Locale.getDefault(), "%s (%d)", "3.4.0", Integer.valueOf(329));
        binding.versionNumber.setText(version);
        // The phone field is display-only; changes go through the phone change screen.
        binding.phoneNumberEdit.setEnabled(false);

        binding.consumerNumberHeading.setVisibility(View.GONE);
        binding.consumerNumber.setVisibility(View.GONE);
        binding.copyConsumerNumberIcon.setVisibility(View.GONE);

        // Update button text based on whether phone is set
        if (PaymentSdk.getInstance().getApiClient().getAccountPhone().isEmpty()) {
            binding.phoneEditIcon.setText(R.string.add_button_text);
        } else {
            binding.phoneEditIcon.setText(R.string.button_change);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUi();
    }

    public void refreshUi() {
        if (binding.phoneEditIcon.getText() != null) {
            // Update button text based on whether phone is set
            if (PaymentSdk.getInstance().getApiClient().getAccountPhone().isEmpty()) {
                binding.phoneEditIcon.setText(R.string.add_button_text);
            } else {
                binding.phoneEditIcon.setText(R.string.button_change);
            }
            // Always open the phone change screen
            binding.phoneEditIcon.setOnClickListener(v -> onChangePhoneClick(v));
        }
        binding.userLoginEdit.setText(PaymentSdk.getInstance().getApiClient().getLoginIdentity());
        binding.phoneNumberEdit.setText(PaymentSdk.getInstance().getApiClient().getAccountPhone());
        loadConsumerInfo();
    }

    private void onPhoneChangeResult(ActivityResult result) {
        changePhonePending = false;
    }

    private void onDeleteAccountClick(View view) {
        showInfoDialog();
    }

    private void onCopyClick(View view) {
        copyConsumerNumber();
    }

    /**
     * Wraps the base context with the current app language before resources are read.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(base));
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
