/*
 * Collects the phone verification code during app start, either typed by the user or filled in
 * from an incoming SMS through the Play Services SMS Retriever, and sends it through the
 * activity-scoped AppStartViewModel. Results come back on the view model's phone response
 * LiveData, observed in onCreateView. Only responses whose view model fragment tag matches this
 * fragment's tag are handled: the loading dialog is closed and a confirmation, message or failure
 * dialog is shown. Whether the typed code must pass validation first depends on the SMS verify
 * options read each time the page becomes visible. The SMS receiver is registered when the view is
 * built or the page becomes visible again, and unregistered when the page is hidden.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import app.binding.RegistrationCodeBinding;

import app.common.EnterKeyListener;
import app.common.PhoneFieldFormatter;

import app.core.PaymentSdk;

import app.dialog.ConfirmDialogFragment;
import app.dialog.MessageDialogFragment;
import app.dialog.ProgressDialogFragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import validation.NotEmptyValidator;

import app.model.ApiResponse;
import app.security.JsonFieldReader;

import app.model.ApiError;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.utils.SmsReceiver;
import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivationCodeFragment extends BaseFragment {
    /**
     * Built in onCreate with the empty-field message, and checks edActivationCode only when
     * smsVerifyRequired is true.
     */
    private NotEmptyValidator validator;
    /**
     * An empty string means no number is known yet; onVisibleChanged and showPhoneChangeDialog
     * fill it only while it is empty, so a number saved through the change dialog is kept across
     * visibility changes.
     */
    private String phoneNumber = "";
    /**
     * Keeps onVisibleChanged from touching binding before onCreateView has inflated it.
     */
    private boolean viewCreated = false;
    /**
     * Used only by handleActivationResult to pull the pending registration array out of the
     * response JSON.
     */
    JsonFieldReader jsonParser = new JsonFieldReader();

    /**
     * Taken from the activity in onAttach, so this fragment shares its LiveData with the other
     * app-start fragments.
     */
    private AppStartViewModel viewModel;

    /**
     * Non-null while registered; hiding the page unregisters it and sets it to null, so that
     * showing the page again registers a new one.
     */
    private SmsReceiver smsReceiver;
    private EditText codeInput;
    private PhoneFieldFormatter phoneFormatter;

    /**
     * At most one progress dialog at a time; showLoadingDialog does nothing while this is set, and
     * dismissLoadingDialog clears it.
     */
    private DialogFragment loadingDialog;

    private RegistrationCodeBinding binding;

    /**
     * Stays false until onVisibleChanged finds "smsverify" in the view model's options, so by
     * default submitCode posts page action 6 directly.
     */
    private boolean smsVerifyRequired;

    /**
     * The "name" argument identifies this page as "activationCode" to the fragments' shared base
     * class.
     */
    public static ActivationCodeFragment newInstance() {
        ActivationCodeFragment fragment = new ActivationCodeFragment();
        Bundle args = new Bundle();
        args.putString("name", "activationCode");

        fragment.setArguments(args);

        return fragment;
    }

    public ActivationCodeFragment() {
    }

    private static void onPhoneChangeCancel(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The outcome of starting the retriever is ignored, and the receiver stays registered whether
     * the start succeeds or fails.
     */
    private static void onSmsSuccess(Void v) {
    }

    private static void onSmsFailure(Exception ex) {
    }

    /**
     * The phone response LiveData is shared, so a response is handled only when the view model's
     * fragment tag equals this fragment's tag; a null value is skipped.
     */
    private void onVmResult(ApiResponse response) {
        if (response != null) {
            if (!viewModel.getFragmentTag().equals(getTag()))
                return;

            handleActivationResult(response);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            // If no activity is attached yet, viewModel stays null, and the later calls that use
            // it depend on it being set here.
            viewModel = new ViewModelProvider(getActivity()).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneFormatter = new PhoneFieldFormatter();
        validator = new NotEmptyValidator(getResources().getString(R.string.text_validator_field_empty));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RegistrationCodeBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        binding.phoneHelp.setOnClickListener(this::onInfoToggleClick);

        // Runs before codeInput is assigned, which is why the SMS listener checks codeInput for
        // null before filling it.
        startSmsRetriever();

        binding.phoneNumberDisplay.setOnClickListener(this::onChangePhoneClick);
        binding.phoneEditButton.setOnClickListener(this::onPhoneEditClick);


        if (binding.edActivationCode.getEditText() != null) {
            codeInput = binding.edActivationCode.getEditText();
        }

        // Pressing Enter in the code field submits in the same way as the Next button.
        codeInput.setOnKeyListener(new EnterKeyListener() {
            @Override
            public void onEnterPressed(View view) {
                submitCode();
            }
        });

        codeInput.requestFocus();
        binding.btnNext.setOnClickListener(this::onSubmitClick);

        LinearLayout help_button = view.findViewById(R.id.help_button);
        if (help_button != null) {
            help_button.setVisibility(View.VISIBLE);
            help_button.setOnClickListener(this::openHelp);
        }

        viewCreated = true;

        // Tied to the view lifecycle, so the observer is removed when the view is destroyed and
        // added again when the view is rebuilt.
        viewModel.getPhoneResponse().observe(getViewLifecycleOwner(), this::onVmResult);

        return view;
    }

    private void onInfoToggleClick(View view) {
        toggleInfoPanel();
    }

    private void onChangePhoneClick(View view) {
        showPhoneChangeDialog();
    }

    private void onPhoneEditClick(View view) {
        showPhoneChangeDialog();
    }

    private void onSubmitClick(View view) {
        submitCode();
    }

    /**
     * Builds an exit confirmation dialog from the message_dialog layout: OK posts page action 17
     * and Cancel only closes the dialog. Any exception while building it is logged, so a back
     * press cannot crash the page.
     */
    private void showCloseDialog() {
        try {
            Dialog dialog = new Dialog(getContext(), R.style.AppCompatDialogStyle);

            try {
                // The window changes sit in their own try block so that a failure leaves the
                // default frame but still shows the dialog; requestFeature has to come before
                // setContentView.
                Window window = dialog.getWindow();

                if (window != null)
                {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                }
            }
            catch (Exception ex) { // ignore
            }

            dialog.setContentView(R.layout.message_dialog);

            TextView title = dialog.findViewById(R.id.text_title);
            title.setText(R.string.registration_dlg_activation_close_title);

            TextView message = dialog.findViewById(R.id.text_message);
            message.setText(R.string.registration_dlg_activation_close_message);

            Button btnCancel = dialog.findViewById(R.id.buttonCancel);
            btnCancel.setOnClickListener(v -> dismissDialog(dialog, v));

            Button btnOk = dialog.findViewById(R.id.buttonOk);

            btnOk.setText(getResources().getString(R.string.dlg_exit_title));
            btnOk.setOnClickListener(v -> onExitConfirmed(dialog, v));

            dialog.show();
        } catch (Exception ex) {
            Log.e("ActivationCodeFragment", "Exception " + ex.getMessage());
        }
    }

    private void onExitConfirmed(Dialog dialog, View v) {
        viewModel.getPageAction().setValue(17);
        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * With SMS verification the code field must pass the not-empty validator, and the loading
     * dialog is shown before the typed code is sent. Otherwise page action 6 is posted with no
     * check and no dialog.
     */
    private void submitCode() {

        if (smsVerifyRequired) {
            if (validator.validate(binding.edActivationCode)) {

                showLoadingDialog();
                // Sends the typed text; the answer arrives through onVmResult, which closes the
                // loading dialog shown above.
                viewModel.checkPhoneStatus(codeInput.getText().toString());
            }
        } else {
            viewModel.getPageAction().setValue(6);
        }
    }

    /**
     * Prefills the edit field with phoneNumber, or with the view model's new number when
     * phoneNumber is empty. Send validates and saves the number, and Cancel only closes the
     * dialog. Nothing is shown when there is no context.
     */
    private void showPhoneChangeDialog() {
        Context context = getContext();

        if (context != null) {
            Dialog dialog = new Dialog(context, R.style.AppCompatDialogStyle);

            try {
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
            } catch (Exception ex) { // ignore
            }

            dialog.setContentView(R.layout.dialog_phone_number_change);


            TextInputLayout inputLayout = dialog.findViewById(R.id.phoneNumberInput);
            EditText editNumber = inputLayout.getEditText();

            if (phoneNumber.isEmpty()) {
                String newPhone = viewModel.getNewPhoneNumber().getValue();
                if (newPhone != null && !newPhone.isEmpty()) {
                    phoneNumber = newPhone;
                }
            }

            if (editNumber != null) {
                editNumber.setText(phoneNumber);
                // Moves the cursor to the end of the prefilled number.
                editNumber.setSelection(editNumber.length());
                editNumber.requestFocus();
            }

            Button btnOk = dialog.findViewById(R.id.buttonSend);
            btnOk.setOnClickListener(v -> savePhoneNumber(inputLayout, dialog, v));

            Button btnCancel = dialog.findViewById(R.id.buttonCancel);
            btnCancel.setOnClickListener(v -> onPhoneChangeCancel(dialog, v));

            dialog.show();
        }
    }

    /**
     * The view model receives the formatted number, while phoneNumber and the on-screen label keep
     * the raw typed text. Invalid input changes nothing, but the dialog is closed either way, so
     * the user has to reopen it to correct the number.
     */
    private void savePhoneNumber(TextInputLayout inputLayout, Dialog dialog, View v) {
        if (phoneFormatter.validate(inputLayout)) {
            if (inputLayout.getEditText() != null) {
                String phone = inputLayout.getEditText().getText().toString();
                viewModel.setNewPhoneNumber(phoneFormatter.formatPhone(phone));
                phoneNumber = phone;
                binding.phoneNumberDisplay.setText(phone);
            }
        }

        dialog.dismiss();
    }


    /**
     * Shows nothing when there is no activity, which leaves loadingDialog null so the next call
     * tries again.
     */
    private void showLoadingDialog() {

        if (loadingDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null)
                loadingDialog = ProgressDialogFragment.showProgress(activity.getSupportFragmentManager());
        }
    }

    /**
     * Goes on with page action 6 (the login), without the validation and loading dialog that
     * submitCode adds.
     */
    private void onRetryClick(DialogInterface dialogInterface, int option) {

        viewModel.getPageAction().setValue(6);
    }

    /**
     * After the error-27 message is dismissed, the user is asked whether to exit.
     */
    private void onActivationFailedOk(DialogInterface iface) {
        showCloseDialog();
    }

    private void dismissLoadingDialog() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        loadingDialog = null;
    }

    /**
     * A code received by SMS is written into the field and passed straight to checkPhoneStatus,
     * skipping the validator and the loading dialog. Receiver errors and timeouts are ignored, as
     * is any exception thrown during setup.
     */
    private void startSmsRetriever() {
        try {
            smsReceiver = new SmsReceiver();
            smsReceiver.setListener(new SmsReceiver.SmsListener() {
                @Override
                public void onCodeReceived(String code) {
                    if (codeInput != null) {
                        codeInput.setText(code);
                    }

                    if (viewModel != null)
                        viewModel.checkPhoneStatus(code);
                }

                @Override
                public void onError(String message) {
                }

                @Override
                public void onTimeout() {
                }
            });

            Context context = getContext();
            if (context != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
                // Play services sends the code holding this permission, from outside the app.
                context.registerReceiver(smsReceiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null, Context.RECEIVER_EXPORTED);

                // The retriever is started only after the receiver is registered, so its broadcast
                // has a listener when it arrives.
                Task<Void> task = SmsRetriever.getClient(getContext()).startSmsRetriever();
                task.addOnSuccessListener(ActivationCodeFragment::onSmsSuccess);
                task.addOnFailureListener(ActivationCodeFragment::onSmsFailure);
            }
        } catch (Exception ex) { // ignore
        }
    }

    private void openHelp(View view) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("HELP_TOPIC", "registration");
        startActivity(intent);
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {

        if (isVisible) {
            if (viewCreated) {
                if (smsReceiver == null)
                    startSmsRetriever();
                ArrayList<String> smsOptions = viewModel.getSmsVerifyOptions().getValue();
                if (smsOptions != null) {
                    smsVerifyRequired = smsOptions.contains("smsverify");
                }

                if (phoneNumber.isEmpty())
                {
                    String newNumber = viewModel.getNewPhoneNumber().getValue();

                    if (newNumber != null && !newNumber.isEmpty()) // use new number
                    {
                        phoneNumber = newNumber;
                    }

                    if (phoneNumber.isEmpty()) {
                        String consumerNumber = PaymentSdk.getInstance().getApiClient().getAccountPhone();
                        if (consumerNumber != null && !consumerNumber.isEmpty()) {

                            phoneNumber = consumerNumber;
                        }
                    }
                }

                binding.phoneNumberDisplay.setText(phoneNumber);
            }
        } else {
            if (smsReceiver != null) {
                try {
                    if (getContext() != null) {

                        // The receiver is set to null only after it unregisters successfully; with
                        // no context it stays set, and so is not registered again on the next
                        // show.
                        getContext().unregisterReceiver(smsReceiver);

                        smsReceiver = null;
                    }
                } catch (Exception ex) { // ignore
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        showCloseDialog();
    }

    /**
     * A success or non-final response is read for its pending registration options. If "smsverify"
     * is still listed, an activation-error confirmation is shown with no follow-up action.
     * Otherwise an OK message is shown whose button posts page action 6 through onRetryClick.
     * Final failures are handled by error code.
     */
    private void handleActivationResult(ApiResponse apiResponse) {
        dismissLoadingDialog();

        if (apiResponse.isSuccess() || !apiResponse.isFinal()) {
             ArrayList<String> options = new ArrayList<>();

            // collect the pending registration options
            try {
                JSONObject result = apiResponse.getJson();
                JSONArray array = jsonParser.getPendingRegistration(result);

                for (int i = 0; i < array.length(); i++) {
                    options.add(array.getString(i));
                }
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }

            if (options.contains("smsverify")) {

                FragmentActivity activity = getActivity();

                if (activity != null)
                    ConfirmDialogFragment.showResources(activity.getSupportFragmentManager(),
                            R.string.registration_dlg_activation_error_title,
                            R.string.registration_dlg_activation_error_message);
            } else {
                FragmentActivity activity = getActivity();
                MessageDialogFragment.showWithText(activity.getSupportFragmentManager(),
                        activity.getString(R.string.sms_verify_ok), this::onRetryClick);
            }
        } else {
            ApiError error = ApiError.from(apiResponse);

            int errCode = error.getCode();

            // Code 27 shows the server's own message, and dismissing it leads to the exit dialog;
            // a 27 with an empty or null message shows nothing. Any other code shows the generic
            // failure text, which also leads to the exit dialog.
            if (errCode == 27) {
                if (error.getMessage() != null && !"".equals(error.getMessage())) {
                    FragmentActivity activity = getActivity();
                    if (activity != null)
                        ConfirmDialogFragment.showText(activity.getSupportFragmentManager(), getString(R.string.registration_dlg_failure_title),
                            error.getMessage()).setDismissListener(this::onActivationFailedOk);
                }
            } else {
                dismissLoadingDialog();
                FragmentActivity activity = getActivity();
                if (activity != null)
                    ConfirmDialogFragment.showResources(activity.getSupportFragmentManager(),
                        R.string.registration_dlg_failure_title,
                        R.string.registration_dlg_failure_message)
                        .setDismissListener(this::onActivationErrorOk);
            }
        }
    }

    /**
     * Switches the phone info panel between VISIBLE and GONE; an INVISIBLE panel counts as shown
     * and becomes GONE.
     */
    private void toggleInfoPanel() {
        if (binding.phoneInfoLayout.getVisibility() == View.GONE) {
            binding.phoneInfoLayout.setVisibility(View.VISIBLE);
        } else {
            binding.phoneInfoLayout.setVisibility(View.GONE);
        }
    }

    private void onActivationErrorOk(DialogInterface dialogInterface) {
        showCloseDialog();
    }
}
