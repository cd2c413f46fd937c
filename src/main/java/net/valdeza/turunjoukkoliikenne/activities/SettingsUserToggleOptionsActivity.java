/*
 * Holds two switches, receipt sending and alert notifications, and keeps each in step with the
 * account state held by the payment SDK. The receipt switch sends consumer_bool_receipt to the
 * server one request at a time, shows a progress dialog, and re-syncs from the stored profile when
 * the reply arrives. The notification switch is applied locally through setPrivacyAccepted. Each
 * listener acts only when the new checked state differs from the stored value, so setting a switch
 * from that value sends nothing. When onResume finds no network, it queues one delayed server
 * ping.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.binding.UserToggleOptionsBinding;

import app.common.ErrorHelper;
import app.common.LocaleUtils;

import app.config.FeatureFlags;

import app.core.PaymentSdk;

import app.dialog.ProgressDialogFragment;

import app.model.ApiResponse;

import app.callback.ApiCallback;

import org.json.JSONObject;

public class SettingsUserToggleOptionsActivity extends AppCompatActivity {

    private UserToggleOptionsBinding binding;
    private DialogFragment loadingDialog;
    /**
     * Set while a consumer setting update is in flight. sendConsumerSetting drops new requests
     * until handleReceiptResponse clears it.
     */
    private boolean requestPending = false;
    /**
     * Keeps a single delayed server ping queued. It is cleared by the ping's onError or
     * onComplete.
     */
    private boolean registrationPending = false;

    /**
     * Works with no dialog showing, and always leaves the field null for the next showLoading.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogFragment.showProgress(getSupportFragmentManager());
        }
    }

    /**
     * Acts only on a real change. For example, if the stored value is true and updateContent
     * checks the switch, the values match and nothing is sent; if the user then unchecks it, false
     * differs and a request goes out.
     */
    private void onReceiptToggled(CompoundButton button, boolean checked) {
        final boolean currentlyEnabled = PaymentSdk.getInstance().getApiClient().isInitialized();
        if (currentlyEnabled != checked) {
            setReceiptState(checked);
        }
    }

    /**
     * Attached to the notifications row, and flips the notifications switch so that its listener
     * decides whether to act.
     */
    private void onReceiptRowClick(View view) {
        binding.notificationsSwitch.setChecked(!binding.notificationsSwitch.isChecked());
    }

    /**
     * Attached to the receipt row, and flips the receipt switch so that its listener decides
     * whether to send.
     */
    private void onNotificationRowClick(View view) {
        binding.sendReceiptSwitch.setChecked(!binding.sendReceiptSwitch.isChecked());
    }

    /**
     * Acts only when the checked state differs from isBackupEnabled(). No server request is made;
     * only setPrivacyAccepted is called.
     */
    private void onNotificationToggled(CompoundButton button, boolean checked) {
        final boolean currentlyEnabled = PaymentSdk.getInstance().getApiClient().isBackupEnabled();
        if (currentlyEnabled != checked) {
            setNotificationState(checked);
        }
    }

    /**
     * On success the profile is updated; either way the switch is re-synced from it. Always returns false.
     */
    private boolean handleReceiptResponse(ApiResponse response) {
        requestPending = false;
        dismissLoading();
        if (response.isSuccess()) {
            JSONObject contact = response.getJson();
            PaymentSdk.getInstance().getApiClient().storeConsumerJson(contact);
            updateContent();
        } else {
            ErrorHelper.handleError(this.getSupportFragmentManager(), this, response);
            // Re-syncing after a failure restores the stored value. For example, a switch the user
            // unchecked while the stored value is still true is checked again, and because the
            // values now match, no new request follows.
            updateContent();
        }
        return false;
    }

    private void scheduleRegistration() {
        if (registrationPending) {
            return;
        }
        registrationPending = true;
        // Posted to the main looper, so the ping starts on the UI thread half a second later.
        new Handler(Looper.getMainLooper()).postDelayed(() -> this.registerNotificationListener(), 500L);
    }

    /**
     * A toggle made while a request is pending is dropped without reverting the switch. The switch
     * is corrected when the reply calls updateContent.
     */
    private void sendConsumerSetting(String key, String value) {
        if (requestPending) {
            return;
        }
        showLoading();
        requestPending = true;
        PaymentSdk.getInstance().getApiClient().updateField(key, value,
                response -> this.handleReceiptResponse(response));
    }

    private void setNotificationState(boolean enabled) {
        PaymentSdk.getInstance().getApiClient().setPrivacyAccepted(enabled);
    }

    private void setReceiptState(boolean enabled) {
        sendConsumerSetting("consumer_bool_receipt", String.valueOf(enabled));
    }

    /**
     * The listener stays attached, but onReceiptToggled sees equal values and sends nothing.
     */
    private void updateContent() {
        boolean enabled = PaymentSdk.getInstance().getApiClient().isInitialized();
        binding.sendReceiptSwitch.setChecked(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = UserToggleOptionsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The notifications row appears only when the SHOW_ALERT_NOTIFICATIONS_TOGGLE flag is on.
        if (FeatureFlags.getInstance().isEnabled("SHOW_ALERT_NOTIFICATIONS_TOGGLE")) {
            binding.notificationsButton.setVisibility(View.VISIBLE);
        } else {
            binding.notificationsButton.setVisibility(View.GONE);
        }

        // Set before any listener is attached, so this initial state triggers nothing.
        boolean notificationsEnabled = PaymentSdk.getInstance().getApiClient().isBackupEnabled();
        binding.notificationsSwitch.setChecked(notificationsEnabled);

        binding.sendReceiptSwitch.setOnCheckedChangeListener((button, z) -> onReceiptToggled(button, z));
        binding.notificationsButton.setOnClickListener(v -> onReceiptRowClick(v));
        binding.sendReceiptButton.setOnClickListener(v -> onNotificationRowClick(v));
        binding.notificationsSwitch.setOnCheckedChangeListener((button, z) -> onNotificationToggled(button, z));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an offline resume queues the ping. The receipt switch is refreshed either way.
        if (!PaymentSdk.getInstance().hasNetwork()) {
            scheduleRegistration();
        }
        updateContent();
    }

    private void registerNotificationListener() {
        PaymentSdk.getInstance().pingServerOnline(createNotificationListener());
    }

    private ApiCallback createNotificationListener() {
        // Both outcomes clear registrationPending, so a later offline resume can queue another
        // ping.
        return new ApiCallback() {
            @Override // app.network.ApiCallback
            public void onError(ApiResponse apiResponse) {
                registrationPending = false;
            }

            @Override // app.network.ApiCallback
            public void onComplete() {
                registrationPending = false;
            }
        };
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the current app language before resources are read.
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(base));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
