/*
 * Collects a new phone number, checks and formats it with the phone field helper, and hands it to
 * a listener set by the host, either on Enter or through the Next button. It shares the
 * activity-scoped view model. When the state becomes -1, an error dialog is built from the last
 * server response, and the view model's error text appears on the input field. Each resume resets
 * the input to the phone prefix and opens the keyboard.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.binding.PhoneChangeFragmentBinding;
import app.common.ErrorHelper;
import app.common.ImageLoader;
import app.common.KeyboardUtils;
import app.common.PhoneFieldFormatter;
import app.dialog.MessageDialogFragment;
import app.model.ApiResponse;

import com.squareup.picasso.NetworkPolicy;

import net.payiq.vilkku.R;
import app.model.ApiError;

public class PhoneNumberFragment extends Fragment {

    /// Callback for new phone
    public interface PhoneNumberListener {
        /**
         * Receives the formatted number.
         */
        void onPhoneNumberEntered(String phone);
    }

    /**
     * Held only as a field, not in arguments, so it exists only for the instance the host set it
     * on.
     */
    private PhoneNumberListener listener;


    private PhoneChangeViewModel viewModel;
    /// Binding object
    private PhoneChangeFragmentBinding binding;
    /// Current input
    private String phoneNumber = "";
    /// Editable phone field
    private EditText phoneInput;
    /// Phone helper
    private PhoneFieldFormatter phoneHelper;

    private void showErrorDialog()
    {
        Integer phoneState = viewModel.getState().getValue();

        if (phoneState == null) return;

        // Only the failed state -1 leads to a dialog.
        if (phoneState != -1) return;

        ApiResponse response = viewModel.getLastResult();
        if (response == null)
            return;

        ApiError error = response.getError();
        if (error == null)
            return;

        // Error code 31 shows its validation message, and closing the dialog puts focus back on
        // the input; any other error goes to the shared error handler.
        if (error.getCode() == 31) {

            String message = ErrorHelper.getValidationMessage(error, getActivity());
            MessageDialogFragment.showWithText(
                    getParentFragmentManager(), message,
                    this::focusInput);
        } else {

            ErrorHelper.handleError(getParentFragmentManager(), getActivity(), response);
        }
    }

    /// Confirmation dialog closed, focus phone input
    private void focusInput(DialogInterface dialog, int which) {

        View view = binding.phoneInputLayout.getEditText();
        if(view != null)
            view.requestFocus();
    }

    private boolean onEnterKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_ENTER)
        {
            // Only the key release submits, so one Enter press sends the number once and not on
            // both down and up.
            if(event.getAction() == KeyEvent.ACTION_UP)
            {
                if(binding.phoneInputLayout != null && phoneHelper.validate(binding.phoneInputLayout)) {

                    if(binding.phoneInputLayout.getEditText() == null)
                        return false;

                    String newphone = phoneHelper.formatPhone(binding.phoneInputLayout.getEditText().getText().toString());

                    phoneNumber = newphone;
                    notifyListener();
                    // Returning true consumes the key; invalid input falls through to false, and
                    // default handling runs.
                    return true;
                }
            }
        }

        return false;
    }

    private void onNextClick(View v){
        /// Query phone
        if(phoneInput != null && phoneHelper.validate(binding.phoneInputLayout)) {
            // The Next button validates and formats the number like the Enter path.
            phoneNumber = phoneHelper.formatPhone(phoneInput.getText().toString());
            notifyListener();
        }
    }

    private void notifyListener() {
        if(listener != null) {
            listener.onPhoneNumberEntered(phoneNumber);
        }
    }

    public static PhoneNumberFragment newInstance() {

        PhoneNumberFragment fragment = new PhoneNumberFragment();
        return fragment;
    }

    public void setListener(PhoneNumberListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this fragment sees the same view model as the code fragment
        // and the host.
        if(getActivity() != null)
            viewModel = new ViewModelProvider(getActivity()).get(PhoneChangeViewModel.class);

        phoneHelper = new PhoneFieldFormatter();
    }

    private void onStateChanged(Integer state) {
        showErrorDialog();
    }

    /// Show error message
    private void showError(ApiError error)
    {
        if(error!=null) {

            int code = error.getCode();
            String message = error.getMessage();

            // The message becomes the field error, and only when it is non-empty.
            if(!message.isEmpty()) {
                message = error.getMessage();

                // The message appears as the input layout's error under the field.
                binding.phoneInputLayout.setError(message);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        binding = PhoneChangeFragmentBinding.inflate(inflater, container, false);

        View view = binding.getRoot();

        phoneInput = binding.phoneInputLayout.getEditText();
        // The offline network policy loads the background image from cache only.
        ImageLoader.loadImage(getContext(), binding.phoneBackgroundImage, "background_main", NetworkPolicy.OFFLINE);

        /// Change observer
        viewModel.getState().observe(getViewLifecycleOwner(), this::onStateChanged);

        /// Change observer
        viewModel.getError().observe(getViewLifecycleOwner(), this::showError);

        // Enter submits through onEnterKey with the same checks and formatting as the Next button.
        phoneInput.setOnKeyListener(this::onEnterKey);

        binding.nextButton.setOnClickListener(this::onNextClick);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so any typed text is replaced by the prefix.
        String prefix = phoneHelper.getPhonePrefix();
        binding.nextButton.setText(R.string.registration_btn_next);
        phoneInput.setText(prefix);
        // Puts the cursor after the prefix so typing continues from there.
        phoneInput.setSelection(phoneInput.getText().length());
        phoneInput.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), phoneInput);
    }

}
