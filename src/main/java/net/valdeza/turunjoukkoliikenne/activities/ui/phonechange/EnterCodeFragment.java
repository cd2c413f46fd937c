/*
 * Lets the user enter the SMS activation code for a new phone number and submits it through the
 * activity-scoped view model shared with the other phone change screens. A code can come from
 * pressing Enter, from the Next button, or from an SMS retriever receiver that fills the field and
 * submits by itself. The view model's state decides whether the error message is visible, and its
 * error supplies the text. The receiver is created in onCreateView or onResume and unregistered in
 * onPause; a non-null smsReceiver stops onResume from creating another.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.binding.PhoneActivationBinding;
import app.common.EnterKeyListener;
import app.core.PaymentSdk;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;

import net.valdeza.turunjoukkoliikenne.utils.SmsReceiver;
import app.model.ApiError;

public class EnterCodeFragment extends Fragment {

    /// ViewModel
    private PhoneChangeViewModel viewModel;

    /// Helper class for layout access
    private PhoneActivationBinding binding;

    /// Referenced edit text component
    private EditText codeInput;

    /// Referenced sms receiver
    private SmsReceiver smsReceiver;

    /// Required empty public constructor
    public EnterCodeFragment() {
    }

    /// Show phone number
    private void showPhoneNumber(String telephoneNumber) {

        // A null or empty number leaves the display unchanged. Only shown: the number was posted
        // when it was entered.
        if(telephoneNumber==null || telephoneNumber.isEmpty())
            return;

        binding.phoneNumberDisplay.setText(telephoneNumber );
    }

    /// Submit entered activation code
    private void onNextClick(View v) {

        // If the layout's input has no edit text, nothing is submitted.
        if(binding.edActivationCode.getEditText() == null)
            return;

        String phone = binding.edActivationCode.getEditText().getText().toString();

        // Empty input is ignored; the view model also drops null and empty codes.
        if(!phone.isEmpty()) {
            viewModel.submitActivationCode(phone);
        }
    }

    /**
     * The arguments bundle stays empty and this fragment reads nothing from it.
     */
    public static EnterCodeFragment newInstance() {

        EnterCodeFragment fragment = new EnterCodeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       if(getActivity() == null)
           return;

        // Scoping to the activity gives this fragment the same view model instance as the host and
        // the number entry fragment, so the state and the entered number are shared.
        viewModel = new ViewModelProvider(getActivity()).get(PhoneChangeViewModel.class);
    }

    /// Change of activation state
    private void onStateChanged(Integer state) {
        // The argument is not used; updateErrorVisibility reads the current value back from the
        // view model.
        updateErrorVisibility();
    }

    private String getPhoneNumber() {
        return viewModel.getPhoneNumber();
    }

    /// Process error response
    private void showError(ApiError error) {
        if(error!=null) {

            int code = error.getCode();
            String message = error.getMessage();

            // The text shown is the message. An error with an empty message leaves the previous
            // text in place.
            if(!message.isEmpty()) {
                message = error.getMessage();
                binding.phoneErrorMessage.setText(message);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        binding = PhoneActivationBinding.inflate(inflater, container, false);

        View view = binding.getRoot();

        /// Change observer
        viewModel.getState().observe(getViewLifecycleOwner(), this::onStateChanged);
        viewModel.getError().observe(getViewLifecycleOwner(), this::showError);
        // The receiver is registered on each view creation and on resume, and unregistered in
        // onPause.
        startSmsRetriever2();

        // The view model holds the pending number from the server or the one just submitted; it
        // starts empty, and then the account's current phone is shown instead.
        String phone = getPhoneNumber();
        if(phone.isEmpty()) {
            // load existing phone
            phone = PaymentSdk.getInstance().getApiClient().getAccountPhone();
        }
        showPhoneNumber(phone);

        /// Prepare error message field
        binding.phoneErrorMessage.setText("");
        // Cleared and hidden on each view creation, so no text from an earlier view remains; the
        // state observer shows it again when needed.
        binding.phoneErrorMessage.setVisibility(View.GONE);

        // codeInput is kept so the SMS listener can write a received code into it.
        if(binding.edActivationCode.getEditText() != null)
            codeInput = binding.edActivationCode.getEditText();

        // Enter submits exactly as the Next button does.
        codeInput.setOnKeyListener(new EnterKeyListener() {
            @Override
            public void onEnterPressed(View v) {
                if(binding.edActivationCode.getEditText() == null)
                    return;

                String phone = binding.edActivationCode.getEditText().getText().toString();

                if(!phone.isEmpty()) {
                    viewModel.submitActivationCode(phone);
                }
            }
        });

        codeInput.requestFocus();

        binding.btnNext.setOnClickListener(this::onNextClick);

        return view;
    }

    /**
     * sms retriever
     */
    private void startSmsRetriever2() {
        try {
            // A new receiver is created on each call; onPause unregisters it and sets the field to
            // null.
            smsReceiver = new SmsReceiver();
            smsReceiver.setListener(new SmsReceiver.SmsListener() {
                @Override
                public void onCodeReceived(String code) {
                    // A received code is shown in the field and submitted with no user action.
                    if(codeInput != null)
                        codeInput.setText(code);

                    if(viewModel != null)
                        viewModel.submitActivationCode(code);
                }

                @Override
                public void onError(String error) {
                }

                @Override
                public void onTimeout() {
                }
            });

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            // With no host activity nothing is registered, but smsReceiver stays non-null, so
            // onResume does not try again.
            if(getActivity() != null) {
                // Play services sends the code holding this permission, from outside the app.
                getActivity().registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null, Context.RECEIVER_EXPORTED);

                // 1. Get an instance of SmsRetrieverClient
                SmsRetrieverClient client = SmsRetriever.getClient(getActivity());

                // 2. Start listening for an SMS with a specific format
                Task<Void> task = client.startSmsRetriever();

                // Both task callbacks do nothing; the code itself arrives only through the
                // registered receiver's broadcast.
                task.addOnSuccessListener(EnterCodeFragment::onSmsRetrieved);

                task.addOnFailureListener(EnterCodeFragment::onSmsRetrieveFailed);
            }

        } catch (Exception e) {
        }
    }

    ///Failure
    private static void onSmsRetrieveFailed(Exception e) {}

    ///Success
    private static void onSmsRetrieved(Void aVoid) {
    }


    @Override
    public void onAttach(Context context) {
        if(getActivity() == null)
            return;

        super.onAttach(context);
    }

    private void updateErrorVisibility() {
        Integer phoneState = viewModel.getState().getValue();

        if (phoneState == null) return;

        // Error visibility by state: 3 (a pending number awaits its code) and -1 (request failed)
        // show the message, 2 and 5 (verified) hide it, and any other value leaves it unchanged.
        switch (phoneState) {
            case 2:
                binding.phoneErrorMessage.setVisibility(View.GONE);
                break;
            case 3:
                binding.phoneErrorMessage.setVisibility(View.VISIBLE);
                break;
            case 5:
                binding.phoneErrorMessage.setVisibility(View.GONE);
                break;
            case -1:
                binding.phoneErrorMessage.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers again only after onPause has cleared the receiver, and only while the view
        // exists; on first start onCreateView has already created it.
        if (smsReceiver == null && getView() != null)
            startSmsRetriever2();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (smsReceiver != null) {
            try {
                // With no activity the receiver keeps its reference and is not unregistered.
                if(getActivity() == null)
                    return;

                getActivity().unregisterReceiver(smsReceiver);
                // Clearing the field lets the next onResume register a fresh receiver.
                smsReceiver = null;
            } catch (Exception e) {
            }
        }
    }
}
