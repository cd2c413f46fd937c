/*
 * Checks the current PIN, either typed into an edit field and shown as four dots, or confirmed
 * with biometrics, and reports the result through the shared view model's pinCheckResult. A
 * TextWatcher calls handlePinFinished once four characters are in; the biometric callback calls it
 * with sender "finger". Success flushes API client storage and posts TRUE, which makes the
 * activity show the new-PIN step. A wrong PIN shows its fail count, and a locked-out client posts
 * FALSE. Biometric state is rechecked in onStart and onResume, and authentication is cancelled in
 * onStop and onDestroy.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.binding.ChangePinOldPinBinding;

import app.common.BiometricHandler;
import app.common.KeyboardUtils;

import app.core.PaymentSdk;

import net.payiq.vilkku.R;

public class EnterOldPinFragment extends Fragment {


    /**
     * Filled in onCreateView from PIN_DOT_IDS; updatePinDots reads indexes 0 to 3, so it must not
     * run before onCreateView.
     */
    private View[] dotViews;

    private final int mode = 0;
    private final BiometricHandler biometricHandler = new BiometricHandler();
    /**
     * Turned on in onCreateView, then possibly off in refreshBiometricState, resetToPinEntry or
     * onForgotPinClicked. While on, a "finger" result without the success token is ignored.
     */
    private boolean biometricEnabled = false;
    private ChangePinOldPinBinding binding;
    private ChangePinViewModel viewModel;

    /**
     * The array order is the dot order: index 0 lights up for the first entered character.
     */
    private static final int[] PIN_DOT_IDS = {
            R.id.pinDot1,
            R.id.pinDot2,
            R.id.pinDot3,
            R.id.pinDot4
    };

    public EnterOldPinFragment() {
    }

    /**
     * Posting FALSE makes the activity open its logout dialog.
     */
    private synchronized void clearPinVerified() {
        viewModel.getPinCheckResult().setValue(Boolean.FALSE);
    }


    /**
     * Flushes the API client's storage and then posts TRUE, which the activity answers with the
     * new-PIN fragment.
     */
    private synchronized void onPinVerified() {
        PaymentSdk.getInstance().getApiClient().flushStorage();
        viewModel.getPinCheckResult().setValue(Boolean.TRUE);
    }

    /**
     * Calls showKeyboard on pinEdit. It runs delayed from clearPinInput, so it returns early if
     * the field or the activity is gone by then.
     */
    private void hideKeyboard() {
        if ((binding.pinEdit == null) || (getActivity() == null)) {
            return;
        }

        KeyboardUtils.showKeyboard(getActivity(), binding.pinEdit);

    }

    /**
     * Returns the screen to PIN entry, cancels any running prompt and turns biometrics off for
     * this fragment, the same steps resetToPinEntry takes.
     */
    private void onForgotPinClicked(View view) {


        binding.fingerPrintConfirmArea.setVisibility(View.GONE);

        binding.mainPinTableArea.setVisibility(View.VISIBLE);


        binding.pinDots.setVisibility(View.VISIBLE);

        binding.txtMessage.setVisibility(View.VISIBLE);

        biometricHandler.cancelAuthentication();
        biometricEnabled = false;
        clearPinInput();


    }

    /**
     * Handles taps on the PIN table area: it does nothing while biometrics are on, and otherwise
     * clears the input.
     */
    private void onFingerprintButtonClicked(View view) {
        if (biometricEnabled == true) {
            return;
        }

        clearPinInput();

        return;
    }

    /**
     * Results that arrive after the fragment is detached or being removed are dropped, since the
     * handling below touches binding and the activity.
     */
    private void onBiometricResult(int result, String data) {
        boolean active = isFragmentActive();
        if (active == false)
            return;

        switch (result) {


            // Result 1 passes data as the PIN, and handlePinFinished accepts it only when it
            // equals "biometric_check_success".
            case 1:
                biometricHandler.cancelAuthentication();


                handlePinFinished(data, "finger");
                break;


            // Result -3 returns to PIN entry but leaves biometricEnabled as it is.
            case -3:
                biometricHandler.cancelAuthentication();

                binding.fingerPrintConfirmArea.setVisibility(View.GONE);

                binding.mainPinTableArea.setVisibility(View.VISIBLE);

                binding.pinDots.setVisibility(View.VISIBLE);

                clearPinInput();

                break;


            case -1:
                break;


            // Any other result shows data in a toast. If the handler reports a lockout, the
            // warning is cleared, the fingerprint button is hidden and the screen goes back to PIN
            // entry first.
            default:
                boolean lockedOut = biometricHandler.isLockedOut();
                if (lockedOut) {
                    binding.txtWarning.setText("");

                    binding.fingerprintButton.setVisibility(View.GONE);
                    resetToPinEntry();

                }

                Activity activity = getActivity();
                Toast toast = Toast.makeText(activity, data, Toast.LENGTH_LONG);
                toast.show();

                break;


        }


    }


    /**
     * Starts authentication with the confirm string, an empty string and the cancel string; the
     * handler delivers the outcome to resultCallback.
     */
    private void showBiometricPrompt(BiometricHandler.ResultCallback resultCallback, View view) {
        String string = getString(R.string.confirm);
        String string2 = getString(R.string.dlg_common_button_cancel);

        biometricHandler.authenticate2(getActivity(), string, "", string2, resultCallback);
    }

    public static EnterOldPinFragment newInstance() {
        EnterOldPinFragment fragment = new EnterOldPinFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With biometrics off, it only cancels a running prompt. Otherwise it initializes the handler
     * and, if biometrics are available, shows the fingerprint button and wires it to the prompt,
     * replacing the listener set in onCreateView.
     */
    public void updateBiometricPrompt() {
        if (biometricEnabled == false) {
            biometricHandler.cancelAuthentication();
            return;

        }

        biometricHandler.initialize(getActivity());

        BiometricHandler.ResultCallback resultCallback = this::onBiometricResult;

        boolean available = biometricHandler.checkAvailability(getActivity());

        if (available) {
            binding.fingerprintButton.setVisibility(View.VISIBLE);

            binding.fingerprintButton.setOnClickListener((View view) -> {
                showBiometricPrompt(resultCallback, view);
            });
        } else {
            binding.fingerprintButton.setVisibility(View.GONE);
        }

        return;
    }

    public void resetToPinEntry() {

        binding.fingerPrintConfirmArea.setVisibility(View.GONE);

        binding.mainPinTableArea.setVisibility(View.VISIBLE);


        binding.pinDots.setVisibility(View.VISIBLE);

        binding.txtMessage.setVisibility(View.VISIBLE);
        biometricHandler.cancelAuthentication();
        biometricEnabled = false;
        clearPinInput();
    }

    /**
     * Empties the field and all four dots, then posts hideKeyboard to the main looper with a 300
     * ms delay.
     */
    public void clearPinInput() {


        binding.pinEdit.setText("");
        updatePinDots("");
        Handler pinClearHandler = new Handler(Looper.getMainLooper());
        pinClearHandler.postDelayed(() -> hideKeyboard(), 300);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



        // The view model comes from the activity, not this fragment, so it is the one
        // ChangePinActivity observes; it stays null if no activity is attached.
        Activity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(getActivity()).get(ChangePinViewModel.class);
        }

    }

    /**
     * Marks the first length dots active and the rest disabled, and fades in only the newest dot
     * over 100 ms. Example: "12" makes dots 0 and 1 active, animates dot 1, and disables dots 2
     * and 3. A length above 4 marks all four dots active with no animation.
     */
    private void updatePinDots(String pin) {
        int length = pin.length();

        for (int i = 0; i < 4; i++) {
            if (i < length) {
                if (i == length - 1) {
                    View v = dotViews[i];
                    ObjectAnimator ObjectAnimator = android.animation.ObjectAnimator.ofFloat(v, "alpha", 0, 1.0f);
                    ObjectAnimator.setDuration(100);
                    ObjectAnimator.start();
                }

                dotViews[i].setBackgroundResource(R.drawable.dot_active);

            } else {
                if (i == length - 1) {
                    View v = dotViews[i];
                    ObjectAnimator ObjectAnimator = android.animation.ObjectAnimator.ofFloat(v, "alpha", 0, 1.0f);
                    ObjectAnimator.setDuration(500);
                    ObjectAnimator.start();
                }

                dotViews[i].setBackgroundResource(R.drawable.dot_disable);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        binding = ChangePinOldPinBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        PaymentSdk.getInstance().refreshSession();

        binding.mainPinTableArea.setOnClickListener(this::onFingerprintButtonClicked);


        binding.pinEdit.setOnClickListener(this::onPinFieldClicked);

        TextWatcher cw = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable text) {
                String str = text.toString();
                updatePinDots(str);
                int length = text.length();
                // This runs on every change once the length reaches 4; only a failed check clears
                // the field.
                if (length >= 4) {
                    String str2 = text.toString();
                    handlePinFinished(str2, "pin");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

        };

        binding.pinEdit.addTextChangedListener(cw);

        dotViews = new View[4];

        // Tapping any dot opens the keyboard on the fragment's root view.
        for (int i = 0; i < PIN_DOT_IDS.length; i++) {
            dotViews[i] = view.findViewById(PIN_DOT_IDS[i]);
            View v = dotViews[i];
            v.setOnClickListener((View v2) -> onPinDotClicked(view, v2));
        }

        // Set before refreshBiometricState, which may turn it off again.
        biometricEnabled = true;

        binding.cancelFingerPrintButton.setVisibility(View.VISIBLE);

        refreshBiometricState();

        // onSecondaryClick does nothing; updateBiometricPrompt in onResume replaces this listener
        // when biometrics are available.
        binding.fingerprintButton.setOnClickListener(EnterOldPinFragment::onSecondaryClick);
        return view;
    }

    private static void onSecondaryClick(View v) {

    }

    private void onPinDotClicked(View view, View noname) {

        KeyboardUtils.showKeyboard(getActivity(), view);

    }

    private void onPinFieldClicked(View view) {

        clearPinInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        biometricHandler.cancelAuthentication();
    }

    /**
     * True only while the fragment is added, not detached and not being removed.
     */
    public boolean isFragmentActive() {
        boolean added = isAdded();
        boolean removing = isRemoving();
        boolean detached = isDetached();
        return added && !detached && !removing;
    }

    @Override
    public void onResume() {


        super.onResume();
        // onStart has already run refreshBiometricState, so the button reflects the current
        // biometricEnabled before the input is cleared.
        updateBiometricPrompt();

        clearPinInput();


    }

    /**
     * The PIN is accepted when biometrics succeeded or when getPermissionStatus returns 0
     * failures. A non-"pin" sender gets a count of 4, so it passes only through the biometric
     * token. Exceptions are logged and swallowed, and the input is cleared.
     */
    private synchronized void handlePinFinished(String pin, String sender) {
        try {


            boolean fingerAccess = false;
            boolean condition;

            fingerAccess = pin.equals("biometric_check_success");

            // While biometrics are on, a "finger" call without the success token returns with no
            // UI change.
            if ((fingerAccess == false) && (biometricEnabled == true)) {
                condition = sender.equals("finger");
                if (condition) {
                    return;
                }
            }

            int pinFailCount = 0;
            condition = sender.equals("pin");
            if (!condition) {

                pinFailCount = 4;
            } else {
                pinFailCount = PaymentSdk.getInstance().getPermissionStatus(pin);
            }


            if (fingerAccess || (pinFailCount == 0)) {
                onPinVerified();

            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder = stringBuilder.append("Pin is not ok. Pin fail count is ");
                stringBuilder = stringBuilder.append(pinFailCount);


                // A locked-out client gets no warning text. Instead FALSE is posted, and the
                // activity offers a logout.
                boolean otpInvalid = PaymentSdk.getInstance().getApiClient().isLockedOut();
                if (otpInvalid) {
                    clearPinVerified();
                } else {
                    Resources resources = getResources();
                    String sMsg = resources.getString(R.string.dlg_pin_invalid_message);
                    // Example: a fail count of 2 turns "{attempt}" in dlg_pin_invalid_message into
                    // "2".
                    String sMsg2 = sMsg.replace("{attempt}", String.valueOf(pinFailCount));

                    binding.txtWarning.setVisibility(View.VISIBLE);
                    binding.txtWarning.setText(sMsg2);

                    // The field is cleared directly, so unlike clearPinInput no delayed keyboard
                    // call is scheduled.
                    binding.pinEdit.setText("");
                    updatePinDots("");

                }

            }


        } catch (Exception ex) {
            Log.e("EnterPinAFragment", "*** Exception in HandlePinFinished ***", ex);
            binding.pinEdit.setText("");
            updatePinDots("");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        refreshBiometricState();

    }

    @Override
    public void onStop() {
        super.onStop();
        biometricHandler.cancelAuthentication();
    }

    /**
     * Biometrics stay on only when the hardware initializes and the retry count equals 1. When
     * PaymentSdk.isEnabled is false, the count is forced to 1 and stored, which keeps biometrics on.
     */
    private void refreshBiometricState() {


        boolean hasHardwareSupport = biometricHandler.initialize(getActivity());
        if (hasHardwareSupport == false) {
            biometricEnabled = false;
        } else {
            boolean permission = PaymentSdk.getInstance().isEnabled();
            int retryCount = 0;
            if (permission) {
                retryCount = PaymentSdk.getInstance().getRetryCount();
            } else {
                retryCount = 1;
                PaymentSdk.getInstance().setRetryCountValue(1);
            }

            boolean ok = retryCount == 1;
            if (!ok) {
                biometricEnabled = false;
            }

        }

        // Whatever the biometric result, the PIN table, dots and warning are shown and the
        // fingerprint confirm area is hidden.
        binding.fingerPrintConfirmArea.setVisibility(View.GONE);

        binding.mainPinTableArea.setVisibility(View.VISIBLE);


        binding.pinDots.setVisibility(View.VISIBLE);

        binding.txtWarning.setVisibility(View.VISIBLE);

        // When biometrics end up off, the input is cleared and the fingerprint button is hidden.
        if (biometricEnabled == false) {
            clearPinInput();
            binding.fingerprintButton.setVisibility(View.GONE);
        }

        binding.cancelFingerPrintButton.setOnClickListener(this::onForgotPinClicked);

    }
}
