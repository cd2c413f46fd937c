/*
 * Collects a four-digit PIN typed into four single-character fields and hands it to the payment
 * SDK's API client. Each field has a PinTextWatcher, which keeps one character, moves focus
 * forward or back, and checks whether all four fields hold a value. Each field also has a
 * PinKeyListener, which moves focus back when delete is pressed in an empty field. Once all fields
 * are filled, the joined code is stored as the consumer id and the OK button is enabled.
 * Submitting posts page action 16, but only when the account is ready. Each time the fragment
 * becomes visible it shows the PIN description dialog, wires the OK button and the fingerprint
 * switch, and brings up the keyboard; hiding it removes those listeners again.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.binding.EnterNewPinFragmentBinding;

import app.dialog.ConfirmDialogFragment;

import app.common.BiometricHandler;
import app.common.KeyboardUtils;

import app.core.PaymentSdk;

import app.user.UserSession;

import base.BaseFragment;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.payiq.vilkku.R;

public class PinEntryFragment extends BaseFragment {
  private EnterNewPinFragmentBinding binding;
  private AppStartViewModel viewModel;

  /**
   * Holds the four PIN fields in the order of the indexes given to the watchers and key listeners;
   * built in onCreateView.
   */
  private EditText[] pinFields;
  private final BiometricHandler pinHelper = new BiometricHandler();

  /**
   * Set by the text watchers: true only while all four fields hold a non-blank value.
   */
  private boolean pinValid = false;
  /**
   * Filled in onAttach; stays empty if the string lookup fails, and an empty description means no
   * dialog is shown.
   */
  private String pinDescription = "";

  private boolean viewCreated = false;
  /**
   * Static, so this flag is shared by every instance of the fragment and outlives a single view.
   */
  private static boolean dialogShowing = false;
  // Password visibility toggle
  private int passwordVisibility = 1;

  /**
   * Hide the fingerprint switch if the device doesn't support it, else restore its state.
   */
  private void setupCheckbox() {
    // When biometrics are available, a retry-count value of 1 means the switch is on. If the SDK
    // is not enabled yet, the value is set to 1 first, so the switch starts checked.
    pinHelper.initialize(getActivity());
    if (!pinHelper.checkAvailability(getActivity())) {
      binding.fingerprintSwitch.setVisibility(View.GONE);
    }
    else {
      boolean pinEnabled;
      if (PaymentSdk.getInstance().isEnabled()) {
        pinEnabled = PaymentSdk.getInstance().getRetryCount() == 1;
      }
      else {
        PaymentSdk.getInstance().setRetryCountValue(1);
        pinEnabled = true;
      }
      binding.fingerprintSwitch.setChecked(pinEnabled);
    }
    // The listener is attached after setChecked, so restoring the switch state does not fire
    // onCheckboxChanged. On hide, onVisibleChanged removes the listener again.
    binding.fingerprintSwitch.setOnCheckedChangeListener((b, checked) ->
      onCheckboxChanged(b, checked)
    );
  }

  /**
   * Checked stores a retry-count value of 1 and unchecked stores 0, the same values setupCheckbox
   * reads back.
   */
  private static void onCheckboxChanged(CompoundButton b, boolean isChecked) {
    if (isChecked) {
      PaymentSdk.getInstance().setRetryCountValue(1);
    }
    else {
      PaymentSdk.getInstance().setRetryCountValue(0);
    }
  }

  public static PinEntryFragment newInstance() {
    PinEntryFragment fragment = new PinEntryFragment();
    Bundle args = new Bundle();
    // Stores the fixed name "newPin" under the "name" argument.
    args.putString("name", "newPin");
    fragment.setArguments(args);
    return fragment;
  }


  /**
   * Submits on an Enter key event or on the IME Done action. Returning false leaves the event
   * unconsumed, so the default editor handling still runs.
   */
  private boolean onEditorAction(View view, TextView v, int actionId, KeyEvent event) {
    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
      (actionId == EditorInfo.IME_ACTION_DONE)) {
      // submit pin code
      submitPin(view);
    }
    return false;
  }


  private void submitPin(View view) {
    // Does nothing until all four fields are filled. If the account is not ready, it only logs and
    // the user stays on this page.
    if (pinValid) {
      if (PaymentSdk.getInstance().getApiClient().isAccountReady()) {
        PaymentSdk.getInstance().setDebugMode(true);
        KeyboardUtils.hideKeyboard(getActivity(), getView());
        viewModel.getPageAction().setValue(16);
      }
      else {
        Log.e("EnterNewPinFragment", "Login user missing. getting pin failed.");
      }
    }
  }

  private void openHelp() {
    Intent intent = new Intent(getActivity(), HelpActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // Passes the topic "pin" to the help screen under the HELP_TOPIC extra.
    intent.putExtra("HELP_TOPIC", "pin");
    startActivity(intent);
  }

  private void togglePinVisibility(View view) {
    // Switches between plain number input with the slashed-eye icon and number-password input with
    // the open-eye icon, applying the same type to all four fields.
    if (passwordVisibility == 1) {
      binding.visibilityToggle.setImageResource(R.drawable.ic_eye_slash_solid);
      binding.pinEditBox1.setInputType(InputType.TYPE_CLASS_NUMBER);
      binding.pinEditBox2.setInputType(InputType.TYPE_CLASS_NUMBER);
      binding.pinEditBox3.setInputType(InputType.TYPE_CLASS_NUMBER);
      binding.pinEditBox4.setInputType(InputType.TYPE_CLASS_NUMBER);
      this.passwordVisibility = 0;
    }
    else {
      binding.visibilityToggle.setImageResource(R.drawable.ic_eye_solid);
      binding.pinEditBox1.setInputType(InputType.TYPE_CLASS_NUMBER |
        InputType.TYPE_NUMBER_VARIATION_PASSWORD);
      binding.pinEditBox2.setInputType(InputType.TYPE_CLASS_NUMBER |
        InputType.TYPE_NUMBER_VARIATION_PASSWORD);
      binding.pinEditBox3.setInputType(InputType.TYPE_CLASS_NUMBER |
        InputType.TYPE_NUMBER_VARIATION_PASSWORD);
      binding.pinEditBox4.setInputType(InputType.TYPE_CLASS_NUMBER |
        InputType.TYPE_NUMBER_VARIATION_PASSWORD);
      this.passwordVisibility = 1;
    }
    binding.pinEditBox1.setSelected(true);
    binding.pinEditBox2.setSelected(true);
    binding.pinEditBox3.setSelected(true);
    binding.pinEditBox4.setSelected(true);
  }

  private void hideKeyboard() {
    // Checks the view and the activity, because it runs from a delayed callback after the fragment
    // may already have lost them.
    if (getView() != null && getActivity() != null) {
      KeyboardUtils.showKeyboard(getActivity(), getView());
    }
  }
  /**
   * Show the keyboard for the focused field
   */
  private void hideKeyboardFromFocus() {
    View v = binding.newPinLayout.findFocus();
    KeyboardUtils.showKeyboard(getActivity(), v);
  }

  /**
   * Relayout the view and show the keyboard after a short delay.
   */
  private void refreshLayout() {
    if (getView() != null) {
      getView().requestLayout();
    }
    dialogShowing = false;
    // Posts to the main looper so the keyboard call runs 300 ms later, after the relayout request
    // has had time to take effect.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        hideKeyboard();
      }
    }, 300);
  }

  private void onDialogDismissed(DialogInterface dialog) {
    refreshLayout();
  }

  private void onHelpClicked(View view) {
    openHelp();
  }

  public class PinKeyListener implements View.OnKeyListener {
    private final int index;

    PinKeyListener(int index) {
      this.index = index;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Acts only on key-down of delete. In an empty field focus moves to the previous field, so
      // in "1","2","","" delete in field 2 focuses field 1 without removing its digit. Returning
      // false lets the field still handle the key itself.
      if (keyCode == KeyEvent.KEYCODE_DEL
        && event.getAction() == KeyEvent.ACTION_DOWN) {
        if (pinFields[index].getText().toString().isEmpty()) {
          if (index == 0) {
            return false;
          }
          pinFields[(index - 1)].requestFocus();
        }
        return false;
      }
      return false;
    }
  }

  private void onKeyboardDismissClicked(View v) {
    hideKeyboardFromFocus();
  }

  @Override
  public void onBackPressed() {
    // Back posts page action 18.
    viewModel.getPageAction().setValue(18);
  }

  public class PinTextWatcher implements TextWatcher {
    private boolean isFirstField = false;
    private boolean isLastField = false;
    private String lastText = "";
    private int index;

    /**
     * Initialize the field watcher.
     *
     * @param index of the field.
     */
    PinTextWatcher(int index) {
      // Index 0 marks the first field and index pinFields.length - 1 the last. This needs
      // pinFields to be set before the watchers are created, as onCreateView does.
      this.index = index;
      if (index == 0) {
        isFirstField = true;
      }
      else if (index == pinFields.length - 1) {
        isLastField = true;
      }
    }

    /**
     * A field that holds only whitespace counts as empty.
     */
    private boolean allFieldsFilled() {
      for (EditText f : pinFields) {
        String str = f.getText().toString();
        if (str.trim().length() == 0) {
          return false;
        }
      }
      return true;
    }

    private void focusNextField() {
      if (!isLastField) {
        pinFields[(index + 1)].requestFocus();
      }
    }

    private void focusPreviousField() {
      if (!isFirstField) {
        pinFields[(index - 1)].requestFocus();
      }
    }

    @Override
    public void afterTextChanged(Editable cur) {
      // Rewrites the field from lastText, which onTextChanged set to the characters just inserted.
      // For example, typing "5" into a field holding "4" leaves just "5" there, and pasting "123"
      // leaves "1".
      String newText = lastText;
      String curStr = cur.toString();
      if (allFieldsFilled()) {
        // Reads fields 0 to 3 directly, so the PIN is always built from exactly four fields.
        String code = pinFields[0].getText().toString() +
          pinFields[1].getText().toString() + pinFields[2].getText().toString() +
          pinFields[3].getText().toString();
        pinValid = true;
        PaymentSdk.getInstance().getApiClient().setConsumerId(code);
        Log.e("EnterNewPinFragment", "Pin created!");
        binding.okButton.setVisibility(View.VISIBLE);
        binding.okButton.setEnabled(true);
      }
      else {
        pinValid = false;
        Log.e("EnterNewPinFragment", "Pin false!");
        binding.okButton.setEnabled(false);
      }

      if (newText.length() > 1) {
        newText = String.valueOf(newText.charAt(0));
      }
      // The watcher is removed around setText; otherwise setText would trigger afterTextChanged
      // again on the same field.
      pinFields[index].removeTextChangedListener(this);
      pinFields[index].setText(newText);
      pinFields[index].setSelection(newText.length());
      pinFields[index].addTextChangedListener(this);
      // One character moves focus to the next field and an empty field moves focus back. For
      // example, typing "7" into field 0 focuses field 1, and the first and last fields stop at
      // the ends.
      if (newText.length() == 1) {
        focusNextField();
      }
      else if (newText.length() == 0) {
        focusPreviousField();
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Keeps only the inserted range, trimmed; a deletion has count 0 and so gives "".
      lastText = s.subSequence(start, start + count).toString().trim();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    FragmentActivity activity = getActivity();
    if (activity != null) {
      viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
      try {
        // In email mode the receipt-email text is added after a space. If the string lookup
        // throws, the description stays empty.
        String desc = getString(R.string.registration_p_pin_desc);
        String emailDesc = getString(R.string.email_for_receipt_app_settings);
        pinDescription = UserSession.getInstance().isEmailMode() ? desc + " " + emailDesc : desc;
      }
      catch (Exception ex) {

      }
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = EnterNewPinFragmentBinding.inflate(inflater, container, false);
    View view = binding.getRoot();

    binding.pinLayout.setOnClickListener(v -> onKeyboardDismissClicked(v));
    // Only the fourth field submits from the keyboard's Done or Enter.
    binding.pinEditBox4.setOnEditorActionListener((v, actionId, event) -> onEditorAction(view, v, actionId, event));
    binding.pinHelp.setOnClickListener(v -> onHelpClicked(v));
    binding.visibilityToggle.setOnClickListener(v -> togglePinVisibility(v));


    pinFields = new EditText[]{binding.pinEditBox1, binding.pinEditBox2,
      binding.pinEditBox3, binding.pinEditBox4};

    binding.pinEditBox1.addTextChangedListener(new PinTextWatcher(0));
    binding.pinEditBox2.addTextChangedListener(new PinTextWatcher(1));
    binding.pinEditBox3.addTextChangedListener(new PinTextWatcher(2));
    binding.pinEditBox4.addTextChangedListener(new PinTextWatcher(3));

    binding.pinEditBox1.setOnKeyListener(new PinKeyListener(0));
    binding.pinEditBox2.setOnKeyListener(new PinKeyListener(1));
    binding.pinEditBox3.setOnKeyListener(new PinKeyListener(2));
    binding.pinEditBox4.setOnKeyListener(new PinKeyListener(3));

    // Marks that the views exist, so onVisibleChanged can wire the buttons and the switch only
    // after this point.
    viewCreated = true;

    return view;
  }


  /**
   * Show the pin description once and fingerprint availability option if devices is capable.
   * Activate the fragment. Show the keyboard.
   */
  @Override
  public void onVisibleChanged(boolean active) {
    if (active) {
      if (viewCreated) {
        // The dialog is shown only when there is a description and no dialog is already marked as
        // showing; dismissing it calls refreshLayout.
        if (pinDescription != null && !pinDescription.isEmpty() && !dialogShowing) {
          dialogShowing = true;
          ConfirmDialogFragment.showText(getParentFragmentManager(), null, pinDescription)
            .setDismissListener(d -> onDialogDismissed(d));
        }
        // OK starts disabled each time the page is shown and is enabled again only by the text
        // watchers.
        binding.okButton.setEnabled(false);
        binding.okButton.setOnClickListener(v -> submitPin(v));
        setupCheckbox();

        refreshLayout();
      }
    }
    else {
      // Hiding removes the OK and switch listeners, so taps on a hidden page do nothing and the
      // next setupCheckbox does not fire the old listener.
      KeyboardUtils.hideKeyboard(getActivity(), getView());
      binding.okButton.setOnClickListener(null);
      binding.fingerprintSwitch.setOnCheckedChangeListener(null);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
