/*
 * Shows a full-screen PIN pad that unlocks the app with a four-digit PIN or a biometric check, and
 * in set-lock mode then lets the user turn the app lock on or off and pick its timeout. Typed
 * digits go from the PIN field's text watcher into updateDots and, at four characters, into
 * handleResult, which asks PaymentSdk for a permission status; biometric callbacks reach
 * handleResult through onBiometricResult. Success goes to onPinVerified, which either dismisses
 * the dialog or swaps the pad for the lock settings. onCreateDialog builds the dialog, binding and
 * dot views, onStart decides whether biometrics are shown, and onResume restores the lock settings
 * and wires the listeners. A PIN lockout leads through a confirm dialog to logout and the
 * change-PIN screen, whose result reopens a fresh dialog or restarts the app.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.binding.DialogLockAppPinBinding;

import app.common.BiometricHandler;
import app.common.KeyboardUtils;
import app.common.PinLockManager;

import app.core.PaymentSdk;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.payiq.vilkku.R;

/** DialogFragment for displaying and managing PIN-based authentication. */
public class AppPinDialog extends DialogFragment {

 /**
  * Set only in onPinVerified in set-lock mode; onResume reads it to show the lock settings again
  * instead of the PIN pad.
  */
 private boolean pinVerified = false;
 /**
  * When true, a verified PIN reveals the lock settings instead of dismissing, and the back key is
  * not consumed.
  */
 private boolean setLockMode;
 /**
  * Lock timeout in minutes, limited to 0..240 by the picker; 0 is shown as the lock-always text.
  */
 private int timeoutMinutes = 0;
 private Dialog dialog;

 /**
  * Last invalid-PIN message; beforeTextChanged leaves the warning in place while it still equals
  * this value.
  */
 private String lastErrorMessage;
 private String timeoutMessage;
 /**
  * Template whose "[timeout]" placeholder is replaced by the minute count, e.g. 15 gives the
  * template with "15" in its place.
  */
 private String timeoutFromStartMessage;

 private Animation blinkAnimation;
 private FragmentActivity activity;

 /**
  * One handler per instance; its prompt is cancelled in onStop and onDestroy.
  */
 private final BiometricHandler biometricHelper = new BiometricHandler();
 /**
  * Set to true in onCreateDialog and only ever cleared afterwards, by updateBiometricState or
  * disableBiometric.
  */
 private boolean biometricAvailable = false;
 /**
  * Reset to 0 in updateBiometricState; onBiometricResult shows an error as a warning only above 0,
  * and the finger failure message prints it.
  */
 private int attemptCount = 0;
 private DialogLockAppPinBinding binding;

 /**
  * Four entries, matching the four-digit PIN and the loops in resetDots and updateDots that run to
  * 4.
  */
 private static final int[] pinDotIds = {
   R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4
 };

 /**
  * Outline circles; the circle at the next input position blinks to mark where the next digit
  * goes.
  */
 private static final int[] dotCircleIds = {
   R.id.dot1Circle, R.id.dot2Circle, R.id.dot3Circle, R.id.dot4Circle
 };

 /**
  * Assigned in the constructor because registerForActivityResult must be called before the
  * fragment is created.
  */
 private final ActivityResultLauncher<Intent> changePinLauncher;

 /**
  * RESULT_OK builds a new set-lock dialog and dismisses this one, but adds the new one only if
  * this dialog was in set-lock mode; RESULT_CANCELED restarts the app start screen; any other code
  * does nothing.
  */
 private void onPinChangeResult(ActivityResult result) {
   if (result.getResultCode() == Activity.RESULT_OK) {
     if (activity != null && dialog != null) {
       FragmentManager fm = activity.getSupportFragmentManager();
       AppPinDialog d = new AppPinDialog(getActivity(), true);
       dialog.dismiss();
       // Cleared so the null checks in the cancel and close handlers skip the dismissed dialog.
       dialog = null;
       if (setLockMode) {
         d.showDialog(fm, d);
       }
     }
   }

   if (result.getResultCode() == Activity.RESULT_CANCELED) {
     startAppStart();
   }
 }

  /** Suppress closing with the back button unless in set-lock mode */
  private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
    // Returning true consumes the key; every other key returns false and reaches the dialog's
    // default handling.
    boolean consumeBack = !setLockMode && keyCode == KeyEvent.KEYCODE_BACK;
    return consumeBack;
  }

  /**
   * Wired to the save button: the picker and checkbox handlers already write the lock settings, so
   * saving only closes the dialog.
   */
  private void onCancelClicked(View button) {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * Wired to the cancel button; closing does not undo settings already written by the toggle or
   * picker.
   */
  private void onCloseClicked(View button) {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  private View[] pinDots;

  private View[] dotCircles;

  /**
   * Turns all four dots off and hides every circle, then blinks only the first; called at creation
   * and by updateDots once a fourth digit arrives so the pad looks empty while the PIN is checked.
   */
  private void resetDots() {
    for (int i = 0; i < 4; i++) {
      pinDots[i].setBackgroundResource(R.drawable.dot_disable);
      dotCircles[i].clearAnimation();
      dotCircles[i].setVisibility(View.INVISIBLE);
    }
    dotCircles[0].startAnimation(blinkAnimation);
    dotCircles[0].setVisibility(View.VISIBLE);
  }

  /**
   * Each picker change is stored and saved at once; the null check skips everything until
   * onCreateDialog has loaded the template.
   */
  private void onTimeoutChanged(NumberPicker picker, int oldVal, int newVal) {
    timeoutMinutes = newVal;
    if (timeoutFromStartMessage != null) {
      if (newVal == 0) {
        binding.numberPickerText.setText(R.string.use_app_lock_always);
      } else {
        binding.numberPickerText.setText(timeoutFromStartMessage.replace("[timeout]", Integer.toString(newVal)));
      }

      // The changed text is announced so screen-reader users hear the new timeout.
      binding.numberPickerText.announceForAccessibility(binding.numberPickerText.getText());
      PinLockManager.getInstance().setLock(getContext(), timeoutMinutes);
      binding.saveButton.setEnabled(true);
    }
  }

  /**
   * Every toggle resets the timeout to 0, so turning the lock on saves it as lock-always and
   * turning it off clears it in PinLockManager.
   */
  private void onLockToggled(CompoundButton checkBox, boolean isChecked) {
    timeoutMinutes = 0;
    binding.numberPicker.setValue(0);
    if (timeoutMinutes == 0) {
      binding.numberPickerText.setText(R.string.use_app_lock_always);
    } else {
      binding.numberPickerText.setText(timeoutFromStartMessage.replace("[timeout]", Integer.toString(timeoutMinutes)));
    }

    if (isChecked) {
      binding.numberPicker.setEnabled(true);
      binding.numberPickerText.setVisibility(View.VISIBLE);
      binding.saveButton.setEnabled(true);
      PinLockManager.getInstance().setLock(getContext(), timeoutMinutes);
      binding.numberPicker.setVisibility(View.VISIBLE);
    } else {
      binding.numberPicker.setEnabled(false);
      binding.numberPickerText.setVisibility(View.INVISIBLE);
      binding.saveButton.setEnabled(true);
      PinLockManager.getInstance().clearLock(getContext());
      binding.numberPicker.setVisibility(View.GONE);
    }
  }

  // -1 is ignored, -3 switches back to PIN entry, 1 is a successful biometric check
  private void onBiometricResult(int errorCode, String errString) {
    // Any code other than the three listed is treated as an error, shown as a toast and, with
    // attempts recorded, as a warning.
    switch (errorCode) {
      case -1:
        break;

      case -3:
        biometricHelper.cancelAuthentication();
        binding.fingerPrintConfirmArea.setVisibility(View.GONE);
        binding.mainPinTableArea.setVisibility(View.VISIBLE);
        binding.pinDots.setVisibility(View.VISIBLE);
        resetPinInput();
        break;

      case 1:
        biometricHelper.cancelAuthentication();
        // errString is passed as the PIN; handleResult counts it as success only when it equals
        // "biometric_check_success".
        handleResult(errString, "finger");
        break;

      default:
        // On lockout the warning is cleared and biometrics are hidden and switched off; the
        // warning can then be shown again below when attemptCount is above 0.
        if (biometricHelper.isLockedOut()) {
          binding.txtWarning.setText("");
          binding.txtWarning.setVisibility(View.GONE);
          disableBiometric();
        }
        if (attemptCount > 0) {
          binding.txtWarning.setVisibility(View.VISIBLE);
          binding.txtWarning.setText(errString);
        }
        Toast.makeText(activity.getApplicationContext(), errString, Toast.LENGTH_LONG).show();
        break;
    }
  }

  /**
   * Does nothing if biometrics are not available; otherwise hides the keyboard and the PIN table
   * before the prompt, which the -3 case in onBiometricResult restores.
   */
  private void onBiometricClick(BiometricHandler.ResultCallback cb, View button) {
    if (!biometricHelper.checkAvailability(activity)) {
      return;
    }
    final String title = getString(R.string.android_use_biometric_to_unlock);
    final String cancelBtn = getString(R.string.dlg_common_button_cancel);

    KeyboardUtils.hideKeyboard(getActivity(), binding.pinEdit);
    binding.mainPinTableArea.setVisibility(View.INVISIBLE);
    biometricHelper.authenticate2(activity, title, "", cancelBtn, cb);
  }

  /**
   * Focuses the field at once, then 300 ms later posts the keyboard call to the field's queue;
   * exceptions are only logged because the view may be gone by then.
   */
  private void focusPinField() {
    try {
      if (binding.pinEdit != null) {
        binding.pinEdit.requestFocus();
        new Handler(Looper.getMainLooper()).postDelayed(this::requestPinFocus, 300);
      }
    } catch (Exception e) {
      Log.e("AppPinDialog", "Exception when focusing pin, maybe activity has been closed", e);
    }
  }

  private void requestPinFocus() {
    try {
      if (binding.pinEdit != null) {
        binding.pinEdit.post(this::showPinKeyboard);
      }
    } catch (Exception e) {
      Log.e("AppPinDialog", "Exception when focusing pin, maybe activity has been closed", e);
    }
  }

  /**
   * Used below Android R; any exception is ignored, leaving the window's default style.
   */
  private void applyDialogWindowStyle(Dialog dialog) {
    try {
      if (dialog.getWindow() != null) {
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
      }
    } catch (Exception e) {

    }
  }

  /**
   * On Android R and later the status bar is hidden through the insets controller, returning early
   * if the fragment is detached; older versions only get the window styling.
   */
  private void hideStatusBar(Dialog dialog) {
    int sdkVersion = Build.VERSION.SDK_INT;
    if (sdkVersion >= Build.VERSION_CODES.R) {
      if (getActivity() == null) {
        return;
      }
      final WindowInsetsController controller = dialog.getWindow().getInsetsController();
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      if (controller != null) {
        controller.hide(WindowInsets.Type.statusBars());
      }
    } else {
      applyDialogWindowStyle(dialog);
    }
  }

  /**
   * commitAllowingStateLoss lets the dialog be added after the activity saved its state, such as
   * from an activity result; failures are only logged.
   */
  public void showDialog(FragmentManager fragmentManager, DialogFragment frag) {
    try {
      fragmentManager.beginTransaction()
        .add(frag, "AppPinDialog")
        .commitAllowingStateLoss();
    } catch (Exception e) {
      Log.e("AppPinDialog", "Exception", e);
    }
  }

  /**
   * Can only clear biometricAvailable, never set it, so a value turned off earlier stays off.
   * Example: PaymentSdk enabled with a retry count of 2 hides the biometric area.
   */
  private void updateBiometricState() {
    biometricHelper.initialize(activity);

    if (!biometricHelper.checkAvailability(getContext())) {
      biometricAvailable = false;
    } else {
      var isFingerPrintEnabled = false;

      if (PaymentSdk.getInstance().isEnabled()) {
        // Biometrics count as enabled only when the retry count is exactly 1.
        isFingerPrintEnabled = PaymentSdk.getInstance().getRetryCount() == 1 ? true : false;
      } else {
        // When PaymentSdk is not enabled, the retry count is forced to 1 and biometrics count as
        // enabled.
        PaymentSdk.getInstance().setRetryCountValue(1);
        isFingerPrintEnabled = true;
      }

      if (!isFingerPrintEnabled) {
        biometricAvailable = false;
      }
    }

    // The attempt count starts at 0 on every onStart.
    attemptCount = 0;

    if (biometricAvailable) {
      binding.fingerPrintConfirmArea.setVisibility(View.VISIBLE);
    } else {
      binding.fingerPrintConfirmArea.setVisibility(View.GONE);
    }

    // The PIN table and dots are always made visible here, whatever the biometric outcome.
    binding.mainPinTableArea.setVisibility(View.VISIBLE);
    binding.pinDots.setVisibility(View.VISIBLE);
  }

  /**
   * When biometrics are unavailable any running prompt is cancelled and the button is left
   * untouched.
   */
  private void bindBiometricButton() {
    if (!biometricAvailable) {
      biometricHelper.cancelAuthentication();
      return;
    }

    biometricHelper.initialize(activity);
    final BiometricHandler.ResultCallback cb = this::onBiometricResult;

    // Availability is checked again here because the hardware state may have changed since
    // onStart.
    if (biometricHelper.checkAvailability(getContext())) {
      binding.confirmButton.setVisibility(View.VISIBLE);
      binding.confirmButton.setOnClickListener(v -> onBiometricClick(cb, v));
    } else {
      binding.confirmButton.setVisibility(View.GONE);
    }
  }

  private void onResetClicked(View button) {
    resetPinInput();
  }

  /**
   * setText("") already runs the text watcher, which updates the dots; the explicit call and the
   * focus 50 ms later give a known empty state.
   */
  private void resetPinInput() {
    binding.pinEdit.setText("");
    updateDots("");
    binding.mainPinTableArea.setVisibility(View.VISIBLE);

    new Handler(Looper.getMainLooper()).postDelayed(
            () -> focusPinField(), 50);
  }



  /** Used when the fragment manager restores the dialog; setLockMode comes back from the state. */
  public AppPinDialog() {
    // The activity field stays null until onCreateDialog sets it from requireActivity.
    this(null, false);
  }

  /**
   * activity may be null; registering the launcher here is needed before the fragment reaches the
   * created state.
   */
  public AppPinDialog(FragmentActivity activity, boolean setLockMode) {
    super();

    changePinLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      this::onPinChangeResult);

    this.activity = activity;
    this.setLockMode = setLockMode;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps setLockMode and pinVerified across configuration changes;
    // only setLockMode is written to the bundle, for a restore after the process was killed.
    setRetainInstance(true);
    // Without a saved bundle the constructor's setLockMode is kept.
    if (savedInstanceState != null) {
      setLockMode = savedInstanceState.getBoolean("setLockMode", setLockMode);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Inflated without a parent; the root becomes the dialog's content view.
    binding = DialogLockAppPinBinding.inflate(LayoutInflater.from(getContext()));

    var customView = binding.getRoot();
    // The current activity: a retained dialog outlives the one it was created with.
    activity = requireActivity();
    Dialog dialog = new Dialog(activity, R.style.AppCompatDialogStyle);
    dialog.setOnKeyListener(this::onDialogKey);

    dialog.setContentView(customView);

    this.dialog = dialog;

    // With both flags off, only the dismiss calls in this class close the dialog.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);

    hideStatusBar(dialog);

    // The PaymentSdk session is refreshed every time a dialog is built.
    PaymentSdk.getInstance().refreshSession();

    timeoutMinutes = PinLockManager.getInstance().getTimeoutMinutes();
    timeoutMessage = getContext().getResources().getString(R.string.app_lock_timeout_message);
    timeoutFromStartMessage = getContext().getResources().getString(R.string.app_lock_timeout_from_start);

    // Range 0..240 minutes; 0 means the lock applies always.
    binding.numberPicker.setMinValue(0);
    binding.numberPicker.setMaxValue(240);

    // Settings stay hidden and save disabled until the PIN is verified and a setting changes.
    binding.settings.setVisibility(View.GONE);
    binding.saveButton.setEnabled(false);
    binding.saveButton.setOnClickListener(this::onCancelClicked);
    binding.cancelButton.setOnClickListener(this::onCloseClicked);
    binding.buttonsView.setVisibility(View.GONE);
    // Tapping the pad area or the field clears the input and refocuses it.
    binding.mainPinTableArea.setOnClickListener(this::onClearClicked);

    binding.pinEdit.setOnClickListener(this::onResetClicked);

    binding.pinEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        updateDots(s.toString());

        // Checked at four or more characters, so a longer paste is sent whole; failures clear the
        // text, which runs the watcher again with an empty string.
        if (s.length() >= 4) {
          handleResult(s.toString(), "pin");
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Typing clears the warning unless it is the last invalid-PIN message, so the attempt
        // count stays visible while the user retypes.
        if (!binding.txtWarning.getText().toString().equals(lastErrorMessage)) {
          binding.txtWarning.setText("");
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    binding.txtWarning.setVisibility(View.GONE);

    pinDots = new View[pinDotIds.length];
    dotCircles = new View[dotCircleIds.length];

    for (int i = 0; i < pinDotIds.length; i++) {
      // Looked up through the dialog, which works only after setContentView.
      pinDots[i] = dialog.findViewById(pinDotIds[i]);
      dotCircles[i] = dialog.findViewById(dotCircleIds[i]);
    }

    // Assumed available; updateBiometricState in onStart may switch it off.
    biometricAvailable = true;

    blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink_dots);
    // Needs pinDots, dotCircles and blinkAnimation to be set, so it must stay after them.
    resetDots();

    return dialog;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    biometricHelper.cancelAuthentication();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // onCreateDialog sets the activity again if the retained fragment builds a new dialog.
    activity = null;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Checkbox and picker are set from PinLockManager's stored state before their listeners are
    // attached below.
    if (!PinLockManager.getInstance().isLockSet()) {
      binding.lockAppPinCheckbox.setChecked(false);

      binding.numberPicker.setEnabled(false);
      binding.numberPicker.setValue(0);
      binding.numberPickerText.setVisibility(View.INVISIBLE);
      binding.numberPicker.setVisibility(View.GONE);
    } else {
      timeoutMinutes = PinLockManager.getInstance().getTimeoutMinutes();
      binding.lockAppPinCheckbox.setChecked(true);

      binding.numberPicker.setEnabled(true);
      binding.numberPicker.setValue(timeoutMinutes);
      binding.numberPickerText.setVisibility(View.VISIBLE);
      binding.numberPicker.setVisibility(View.VISIBLE);
    }

    // Clearing before setting leaves exactly one listener even after repeated resumes.
    binding.numberPicker.setOnValueChangedListener(null);
    binding.numberPicker.setOnValueChangedListener(this::onTimeoutChanged);

    if (timeoutMinutes == 0) {
      binding.numberPickerText.setText(R.string.use_app_lock_always);
    } else {
      binding.numberPickerText.setText(timeoutFromStartMessage.replace("[timeout]", Integer.toString(timeoutMinutes)));
    }

    // Restores the settings view after recreation, matching what onPinVerified shows.
    if (pinVerified) {
      binding.settings.setVisibility(View.VISIBLE);

      if (binding.txtMessage != null) {
        binding.pinEdit.setVisibility(View.GONE);
        binding.txtMessage.setText(timeoutMessage);
        binding.mainPinTableArea.setVisibility(View.GONE);
        binding.pinDots.setVisibility(View.GONE);
        binding.buttonsView.setVisibility(View.VISIBLE);
        binding.txtWarning.setVisibility(View.GONE);

        try {
          if (dialog.getWindow() != null) {
            // The settings view fills the screen with the keyboard kept hidden.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
          }
        } catch (final Exception e) {

        }
      }
    }

    binding.lockAppPinCheckbox.setOnCheckedChangeListener(null);
    binding.lockAppPinCheckbox.setOnCheckedChangeListener(this::onLockToggled);

    // Runs after onStart's updateBiometricState has decided availability.
    bindBiometricButton();
    // The PIN is cleared and refocused only while still unverified, so the settings view is not
    // disturbed.
    if (!pinVerified) {
      resetPinInput();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Availability is refreshed on each start, before onResume binds the biometric button.
    updateBiometricState();

    if (binding.txtMessage != null) {
      if (setLockMode) {
        binding.txtMessage.setText(R.string.use_app_pin_to_unlock_and_set_lock);
      } else {
        binding.txtMessage.setText(R.string.use_app_pin_to_unlock);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only setLockMode is saved; pinVerified relies on the retained instance.
    outState.putBoolean("setLockMode", setLockMode);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stopping cancels any prompt and hides the keyboard so neither outlives the visible dialog.
    biometricHelper.cancelAuthentication();

    KeyboardUtils.hideKeyboard(getActivity(), binding.pinEdit);
  }

  private void onClearClicked(View button) {
    resetPinInput();
  }

  private void showPinKeyboard() {
    KeyboardUtils.showKeyboard(getActivity(), binding.pinEdit);
  }

  /**
   * Example "12": dots 1 and 2 active, circle 3 blinks, circle 4 hidden. At four characters all
   * dots are active, then resetDots clears them; longer input leaves all active with no blink.
   */
  private void updateDots(String input) {
    for (int i = 0; i < 4; i++) {
      if (i >= input.length()) {
        pinDots[i].setBackgroundResource(R.drawable.dot_disable);
        dotCircles[i].setVisibility(View.INVISIBLE);
        dotCircles[i].clearAnimation();

        if (i == input.length()) {
          dotCircles[i].setVisibility(View.VISIBLE);
          dotCircles[i].startAnimation(blinkAnimation);
        }

      } else {
        pinDots[i].setBackgroundResource(R.drawable.dot_active);
        dotCircles[i].clearAnimation();
        dotCircles[i].setVisibility(View.INVISIBLE);
      }
    }

    if (input.length() == 4) {
      resetDots();
    }
  }

  /**
   * After this, updateBiometricState and bindBiometricButton keep biometrics off until
   * onCreateDialog runs again.
   */
  private void disableBiometric() {
    binding.fingerPrintConfirmArea.setVisibility(View.GONE);
    biometricHelper.cancelAuthentication();
    biometricAvailable = false;
  }

  /**
   * The result returns to onPinChangeResult; both extras are read by the change-PIN screen.
   */
  private void openChangePin() {
    final Intent intent = new Intent(activity, ChangePinActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("EnableBackButton", false);
    intent.putExtra("FromAcceptPurchase", true);
    changePinLauncher.launch(intent);
  }

  private void startAppStart() {
    final Intent intent = new Intent(activity, AppStartActivity.class);
    intent.putExtra("appStartActivityNextStage", 7);
    // NEW_TASK with CLEAR_TASK makes the app start screen the only activity in a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    dialog.dismiss();
  }

  /**
   * source is "pin" or "finger". A failed finger result with biometrics available shows the
   * message with attemptCount. Example: PIN "1234" with status 2 and no lockout shows the message
   * with {attempt} replaced by 2. Exceptions are only logged.
   */
  private synchronized void handleResult(String pin, String source) {

    try {
      boolean isBiometricAuth = pin.equals("biometric_check_success");

      if (!isBiometricAuth && biometricAvailable && source.equals("finger")) {
        final String msg = getString(R.string.dlg_pin_invalid_message)
          .replace("{attempt}", String.valueOf(attemptCount));
        binding.txtWarning.setText(msg);
        binding.txtWarning.setVisibility(View.VISIBLE);

        binding.pinEdit.setText("");
        updateDots("");
        return;
      }

      // 0 means the PIN was accepted
      var permissionStatus = 4;

      if (source.equals("pin")) {
        permissionStatus = PaymentSdk.getInstance().getPermissionStatus(pin);
      }

      if (!isBiometricAuth && permissionStatus != 0) {
        if (permissionStatus != 4) {
          new StringBuilder().append("Pin is not ok. Pin fail count is ")
            .append(permissionStatus);
        }

        // Lockout is asked from the API client after each failure; if set, the logout confirm
        // replaces the count message.
        if (PaymentSdk.getInstance().getApiClient().isLockedOut()) {
          onPinLocked();
        } else {
          // Show count message
          final String msg = getString(R.string.dlg_pin_invalid_message)
            .replace("{attempt}", String.valueOf(permissionStatus));


          binding.txtWarning.setVisibility(View.VISIBLE);
          binding.txtWarning.setText(msg);
          // Saved so the text watcher keeps this warning while the user retypes.
          lastErrorMessage = msg;

          binding.pinEdit.setText("");
          updateDots("");
        }
      } else {
        // Pin ok.
        if (isBiometricAuth) {
          // Storage is flushed only after a biometric success.
          PaymentSdk.getInstance().getApiClient().flushStorage();
          binding.txtWarning.setText("");
          binding.txtWarning.setVisibility(View.GONE);
        }

        onPinVerified();
      }
    } catch (Exception e) {
      Log.e("AppPinDialog", "*** Exception in HandleFinished ***", e);
    }
  }

  private synchronized void onPinLocked() {
    showLogoutConfirm();
  }

  /**
   * Failures to show the confirm dialog are only logged, leaving the PIN dialog as it is.
   */
  private void showLogoutConfirm() {
    try {
      ConfirmDialogFragment dialog = ConfirmDialogFragment
        .showResources(
          activity.getSupportFragmentManager(),
          0, R.string.dlg_pin_logout_message);
      // The consumer is logged out and the change-PIN screen opens however the confirm dialog is
      // dismissed.
      dialog.setDismissListener(this::onLogoutConfirmed);
    } catch (Exception e) {
      Log.e("AppPinDialog", "Exception " + e.getMessage());
    }
  }

  /**
   * The logout callback opens the change-PIN screen and returns true.
   */
  private void onLogoutConfirmed(DialogInterface dlg) {
    PaymentSdk.getInstance().logoutShop(() -> { openChangePin(); return true; });
  }

  /**
   * The unlock timestamp is updated in both modes, before either dismissing or showing the
   * settings.
   */
  private synchronized void onPinVerified() {
    PinLockManager.getInstance().updateTimestamp();

    KeyboardUtils.hideKeyboard(getActivity(), binding.pinEdit);
    if (setLockMode) {
      pinVerified = true;
      binding.settings.setVisibility(View.VISIBLE);

      if (binding.txtMessage != null) {
        binding.pinEdit.setVisibility(View.GONE);
        binding.txtMessage.setText(timeoutMessage);
        binding.mainPinTableArea.setVisibility(View.GONE);
        binding.pinDots.setVisibility(View.GONE);
        binding.buttonsView.setVisibility(View.VISIBLE);
        binding.numberPicker.requestFocus();
        // The second request wins, so the cancel button ends up focused.
        binding.cancelButton.requestFocus();
        binding.txtWarning.setVisibility(View.GONE);

        try {
          if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
          }
        } catch (final Exception e) {

        }
      }
    } else {
      dialog.dismiss();
    }
  }
}
