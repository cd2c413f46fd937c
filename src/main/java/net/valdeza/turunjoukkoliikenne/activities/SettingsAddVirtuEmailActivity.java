/*
 * Lets the user set the email address for receipts and turn receipt sending on or off, keeping the
 * field, the switch and its row in step with the server. onResume fills the field and switch from
 * the stored profile. The editor action, the send button and the back key each validate the field
 * before a confirm dialog leads to submitEmail. Email saves and receipt toggles share one progress
 * dialog and report back through handleSaveResponse or handleReceiptResponse, which may broadcast
 * RELOAD_PERILLE. savedEmail, enterPressed and saveConfirmed decide whether leaving the screen
 * asks about unsaved changes.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.binding.VirtuAddEmailBinding;

import app.common.ErrorHelper;
import app.common.KeyboardUtils;
import app.common.LocaleUtils;
import app.common.StatusBarHelper;

import app.config.FeatureFlags;

import app.core.PaymentSdk;

import app.dialog.ConfirmDialogFragment;
import app.dialog.ProgressDialogFragment;

import app.model.ApiResponse;

import app.user.UserSession;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import validation.EmailValidator;
import validation.NotEmptyValidator;
import validation.ValidatorChain;

import java.util.HashMap;

import net.payiq.vilkku.R;

import org.json.JSONObject;

/**
 * Screen for entering the email address that receipts go to and for switching receipt sending on
 * or off. The address is saved with updateDict and the receipt flag with
 * updateSetting("consumer_bool_receipt", ...).
 */
public class SettingsAddVirtuEmailActivity extends AppCompatActivity {
    private VirtuAddEmailBinding binding;

    /**
     * Created in onCreate and attached to the email field on every onResume.
     */
    private TextView.OnEditorActionListener editorActionListener;

    /**
     * Built in onCreate with an email-format check followed by a non-empty check. Each save path
     * validates the email field first, and a failed check stops the save.
     */
    private ValidatorChain validators;

    /**
     * Holds at most one progress dialog. showLoading creates one only when this is null and
     * dismissLoading resets it, so overlapping calls share a single dialog.
     */
    private DialogFragment loadingDialog = null;

    /**
     * The address loaded in onResume or last saved with success. It is compared with the field so
     * an unchanged address is not resent and back can leave without asking.
     */
    private String savedEmail = "";
    /** Receipt setting request in flight; further requests are ignored until it returns. */
    private boolean requestPending = false;
    /** true when an editor action on the email field passed validation */
    private boolean enterPressed = false;
    /**
     * Set when the save dialog's positive button passes validation, even if the address was
     * unchanged and nothing was sent. Together with enterPressed it lets back leave without a
     * prompt.
     */
    private boolean saveConfirmed = false;

    /**
     * A single instance, so handleReceiptResponse can detach and reattach the same listener around
     * its own setChecked calls.
     */
    private final CompoundButton.OnCheckedChangeListener receiptCheckedListener =
            (button, z) -> onReceiptToggled(button, z);


    /**
     * Sends only the email key. The progress dialog stays up until handleSaveResponse dismisses
     * it, and the Activity is captured as the context for the broadcast sent on success.
     */
    private void submitEmail(String userEmail) {
        showLoading();
        final Context context = this;
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("email", userEmail);
        PaymentSdk.getInstance().getApiClient().updateDict(response -> handleSaveResponse(context, response),
                fields, "force_skip_cache"
        );
    }

    /**
     * A null response shows nothing. Any other response goes to ErrorHelper with this Activity's
     * fragment manager.
     */
    private synchronized void showError(ApiResponse error) {
        if (error != null) {
            ErrorHelper.handleError(getSupportFragmentManager(), this, error);
        }
    }

    /**
     * Status 1 (accepted) counts as success. The switch is already listening, so setChecked(true) sends a
     * receipt request whenever the switch was off, and finish() runs before that reply arrives.
     * Always returns true.
     */
    private boolean handleSaveResponse(Context context, ApiResponse response) {
        dismissLoading();

        if (response.getStatus() == 1) {
            if (validators != null) {
                PaymentSdk.getInstance().setDebugMode(true);

                if (binding.settingsAddVirtuEmail.getEditText() != null) {
                    // savedEmail takes the field text, so later comparisons use the address just
                    // stored.
                    savedEmail = binding.settingsAddVirtuEmail.getEditText().getText().toString();
                }
                binding.settingsSendReceiptButton.setEnabled(true);
                binding.settingsSendReceiptSwitch.setEnabled(true);
                binding.settingsSendReceiptSwitch.setChecked(true);

                //Send broadcast event
                Intent reloadPerilleIntent = new Intent("RELOAD_PERILLE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(reloadPerilleIntent);

                finish();
            }
        } else {
            showError(response);
        }

        return true;
    }

    /**
     * Ids 6 and 5 are IME_ACTION_DONE and IME_ACTION_NEXT, key 66 is KEYCODE_ENTER and action 1 is
     * ACTION_UP. The event, null for an IME action, is read only when the action is neither Done
     * nor Next.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == 6) || (actionId == 5) || ((event != null && event.getKeyCode() == 66) && (event.getAction() == 1))) {

            // Both controls are disabled before validating and re-enabled only when the address
            // passes, so an invalid entry leaves the receipt controls off.
            binding.settingsSendReceiptSwitch.setEnabled(false);
            binding.settingsSendReceiptButton.setEnabled(false);

            if (validators != null && validators.validate(binding.settingsAddVirtuEmail)) {
                enterPressed = true;
                binding.settingsSendReceiptSwitch.setEnabled(true);
                binding.settingsSendReceiptButton.setEnabled(true);
                binding.settingsSendReceiptButton.setClickable(true);
                KeyboardUtils.hideKeyboard(this, binding.settingsAddVirtuEmail);
            }
            // Consumes the action even when validation fails. hideKeyboard runs only on success.
            return true;
        }
        return false;
    }

    /**
     * Handles the unsaved-changes dialog opened by onBackPressed. The negative button leaves
     * without saving. The positive button validates and submits, and the screen stays open until
     * the save reply calls finish. Any other button does nothing.
     */
    private void onUnsavedChangesDialogClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (validators != null && validators.validate(binding.settingsAddVirtuEmail)) {
                    EditText editText = binding.settingsAddVirtuEmail.getEditText();
                    if (editText != null) {
                        submitEmail(binding.settingsAddVirtuEmail.getEditText().getText().toString());
                    }
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the save dialog opened by the send button, and only the positive button acts. When
     * the field text equals savedEmail, submitEmail is skipped but saveConfirmed is still set.
     */
    private void onSaveDialogClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        if (validators != null && validators.validate(binding.settingsAddVirtuEmail)) {
            EditText editText = binding.settingsAddVirtuEmail.getEditText();
            if (editText != null && (savedEmail == null || !savedEmail.equals(editText.getText().toString()))) {
                submitEmail(editText.getText().toString());
            }
            saveConfirmed = true;
        }
    }

    /**
     * requestPending is cleared first so the next toggle can be sent. On success the switch is set
     * to the server's value, on failure back to the stored one, with the listener detached, so this
     * setChecked does not send another request. RELOAD_PERILLE is broadcast only when that value
     * differs from the one read before the request.
     */
    private boolean handleReceiptResponse(boolean oldState, Context context, ApiResponse response) {
        requestPending = false;
        dismissLoading();
        if (response.isSuccess()) {
            JSONObject contact = response.getJson();
            // The reply's JSON is stored as the consumer profile. The switch state is then read
            // through isInitialized() instead of being taken from the requested value.
            PaymentSdk.getInstance().getApiClient().storeConsumerJson(contact);

            boolean newState = PaymentSdk.getInstance().getApiClient().isInitialized();

            binding.settingsSendReceiptSwitch.setOnCheckedChangeListener(null);
            binding.settingsSendReceiptSwitch.setChecked(newState);
            binding.settingsSendReceiptSwitch.setOnCheckedChangeListener(receiptCheckedListener);

            if (newState != oldState) {
                Intent reloadPerilleIntent = new Intent("RELOAD_PERILLE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(reloadPerilleIntent);
            }
        } else {
            ErrorHelper.handleError(this.getSupportFragmentManager(), this, response);
            binding.settingsSendReceiptSwitch.setOnCheckedChangeListener(null);
            binding.settingsSendReceiptSwitch.setChecked(PaymentSdk.getInstance().getApiClient().isInitialized());
            binding.settingsSendReceiptSwitch.setOnCheckedChangeListener(receiptCheckedListener);
        }

        return false;
    }

    /**
     * Drops the toggle while another receipt request is in flight. The value before sending is
     * captured so the reply can tell whether it changed. z is "true" or "false" from
     * String.valueOf.
     */
    private void sendReceiptSetting(String z) {
        if (requestPending) {
            return;
        }
        showLoading();
        requestPending = true;
        final Context context = this;
        boolean oldValue = PaymentSdk.getInstance().getApiClient().isInitialized();
        PaymentSdk.getInstance().getApiClient().updateField("consumer_bool_receipt", z, response -> handleReceiptResponse(oldValue, context, response));
    }

    private void setReceiptState(boolean z) {
        sendReceiptSetting(String.valueOf(z));
    }

    /**
     * Works with no dialog showing, and always leaves loadingDialog null so the next showLoading
     * creates a fresh one.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onBackPressed() {
        // A missing EditText counts as empty input.
        String input = binding.settingsAddVirtuEmail.getEditText() != null ?
                binding.settingsAddVirtuEmail.getEditText().getText().toString() : "";

        // Editor action passed validation and saving was confirmed: leave without asking
        if (enterPressed && saveConfirmed) {
            super.onBackPressed();
            return;
        }
        // An address equal to the saved one leaves without a prompt.
        if (savedEmail != null && savedEmail.equals(input)) {
            super.onBackPressed();
            return;
        }
        // Input that fails validation is discarded without asking, since it could not be saved.
        if (!validators.validate(binding.settingsAddVirtuEmail)) {
            super.onBackPressed();
            return;
        }
        // Only a valid, changed address reaches this prompt. An exception while showing it is
        // logged and the screen stays open.
        try {
            final DialogInterface.OnClickListener l =  (d, w) -> onUnsavedChangesDialogClick(d, w);

            ConfirmDialogFragment.showWithButtons(getSupportFragmentManager(),
                    R.string.settings_do_you_want_to_save_changes,
                    0,
                    R.string.dlg_common_button_yes,
                    R.string.dlg_common_button_cancel,
                    l);
        } catch (Exception error) {
            Log.e("SettingsAddEmailAct", "Exception " + error.getMessage());
        }
    }

    /**
     * Asks for confirmation only when the field validates. An exception while showing the dialog
     * is logged and nothing else happens.
     */
    public void onClickSendVirtuEmail(View view) {
        if (validators != null && validators.validate(binding.settingsAddVirtuEmail)) {
            try {
                final DialogInterface.OnClickListener l = (d, w) -> onSaveDialogClick(d, w);
                ConfirmDialogFragment.showWithButtons(getSupportFragmentManager(),
                        0,
                        R.string.settings_do_you_want_to_save_changes,
                        R.string.dlg_common_button_yes,
                        R.string.dlg_common_button_cancel,
                        l);
            } catch (Exception error) {
                Log.e("SettingsAddEmailAct", "Exception " + error.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = VirtuAddEmailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        // The logo is hidden unless the SHOW_PAYIQ_LOGO_IN_SETTINGS flag is on.
        if (!FeatureFlags.getInstance().isEnabled("SHOW_PAYIQ_LOGO_IN_SETTINGS")) {
            binding.viewLogo.setVisibility(View.GONE);
        }

        // Attached before onResume runs. Its setChecked there therefore sends a receipt request
        // whenever the stored value differs from the switch's current state.
        binding.settingsSendReceiptSwitch.setOnCheckedChangeListener(receiptCheckedListener);

        validators = new ValidatorChain();
        validators.add(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        validators.add(new NotEmptyValidator(getResources().getString(R.string.text_validator_field_empty)));
        binding.settingsSendReceiptSwitch.setOnClickListener(v -> onToggleClick(v));
       editorActionListener = createEditorActionListener();
    }

    @Override
    public void onResume() {
        EditText editText;
        super.onResume();
        editText = binding.settingsAddVirtuEmail.getEditText();
        // Field and switch are filled only for a logged-in user; otherwise they keep their current
        // contents.
        if (UserSession.getInstance().isLoggedIn()) {
            savedEmail = PaymentSdk.getInstance().getApiClient().getEncryptedValue("email");

            boolean sendReceipt = PaymentSdk.getInstance().getApiClient().isInitialized();
            binding.settingsSendReceiptSwitch.setChecked(sendReceipt);

            if (savedEmail == null || savedEmail.isEmpty() || editText == null) {
                editText.setText( "");
            } else {
                editText.setText(savedEmail);
            }
        }

        // If edit text is empty, disable toggle switch and button
        if (editText != null && editText.getText().length() <= 0) {
            binding.settingsSendReceiptSwitch.setEnabled(false);
            binding.settingsSendReceiptButton.setClickable(false);
        } else {
            binding.settingsSendReceiptSwitch.setEnabled(true);
            binding.settingsSendReceiptButton.setClickable(true);
        }

        if (editText != null) {
            editText.setOnEditorActionListener(editorActionListener);
        }
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogFragment.showProgress(getSupportFragmentManager());
        }
    }

    private TextView.OnEditorActionListener createEditorActionListener() {
        return (v, actionId, event) -> onEditorAction(v, actionId, event);
    }

    private void onReceiptToggled(CompoundButton button, boolean z) {
        setReceiptState(z);
    }

    /**
     * Sets the switch to the opposite of its current state. The checked-change listener then sends
     * the new value.
     */
    private void onToggleClick(View v) {
        binding.settingsSendReceiptSwitch.setChecked(!binding.settingsSendReceiptSwitch.isChecked());
    }

    /**
     * Wraps the base context with the current app language before the Activity reads resources.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(context));
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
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
