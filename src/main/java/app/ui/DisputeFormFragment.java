/*
 * Collects a written dispute for one transaction, an optional category and, for some users, an
 * email address, and sends them through the PaymentSdk singleton. onCreateView reads the
 * transaction id from the arguments, decides whether the email field is shown and required, and
 * fills the category spinner from parsed category data. A submit click validates the fields, may
 * first send an email update, and then calls submitDispute. submitDispute locks the form and shows
 * progress until handleDisputeResult unlocks it and shows the outcome dialog, so the submitting
 * flag, the disabled OK button and the progress dialog together mark one request in flight.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.binding.FragmentAppCustomerFeedbackBinding;

import app.dialog.MessageDialogFragment;
import app.dialog.ProgressDialogFragment;

import app.common.ErrorHelper;
import app.common.KeyboardUtils;

import app.core.PaymentSdk;

import app.model.ApiClient;
import app.model.ApiResponse;

import app.security.AccountParser;

import app.user.TrafficItemFilter;
import app.user.UserSession;

import validation.EmailValidator;
import validation.NotEmptyValidator;
import validation.ValidatorChain;

import app.net.CacheRegistry;

import java.util.ArrayList;
import java.util.HashMap;

import net.payiq.vilkku.R;

public class DisputeFormFragment extends Fragment {
    /**
     * Read from the "id" argument written by newInstance; stays empty when the fragment has no
     * arguments.
     */
    private String disputeId = "";
    /**
     * Category code sent with the dispute: the first category's code when more than one category
     * is listed, then whatever the spinner selects.
     */
    private String selectedCategory = "";
    private DialogFragment progressDialog;
    /**
     * True from submitDispute until handleDisputeResult runs; submit clicks in between send
     * nothing.
     */
    private boolean submitting = false;

    /**
     * Non-null only for a logged-in user without a PIN, and its presence is what makes the email
     * field visible and required.
     */
    private ValidatorChain formValidator;
    private NotEmptyValidator disputeValidator;

    private FragmentAppCustomerFeedbackBinding binding;

    /**
     * Each row is read by its "description" and "category" keys, and spinner positions index this
     * list in the same order.
     */
    private ArrayList<HashMap<String, String>> categories;
    private void sendEmailRequest(String email) {
        HashMap<String, Object> emailArgs = new HashMap<String, Object>();
        emailArgs.put("email", email);
        // The email update skips the cache and replies to handleResponse, separately from the
        // dispute request.
        PaymentSdk.getInstance().getApiClient().updateDict(DisputeFormFragment.this::handleResponse,
                emailArgs, "force_skip_cache");
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clearing the field lets showProgress create a fresh dialog for the next submission.
        progressDialog = null;
    }

    /**
     * The synchronized check on submitting means repeated clicks before the reply send one
     * dispute. The button and flag are set before the request starts, so both are in place
     * whenever the reply arrives.
     */
    private synchronized void submitDispute(String disputeMessage) {
        if (!submitting) {
            PaymentSdk core = PaymentSdk.getInstance();
            TrafficItemFilter handler = this::handleDisputeResult;
            binding.buttonOk.setEnabled(false);
            submitting = true;
            showProgress();

            core.disputeTransaction(handler, disputeId, disputeMessage, selectedCategory, "force_skip_cache");
        }
    }

    private synchronized void handleError(ApiResponse response) {
        if (response != null) {
            new StringBuilder().append("handleError : +  ").append(response.getMessage());
        } else {
            // Logs only when no response object was passed at all.
            Log.e("SettingsFF", "NO ERROR!");
        }
    }

    /**
     * Reply to the email update: status 1 is success and anything else goes to handleError; the
     * result is always true.
     */
    private boolean handleResponse(ApiResponse response) {
        if (response.getStatus() == 1) {
            if (formValidator != null) {
                PaymentSdk.getInstance().setDebugMode(true);
            }
        } else {
            handleError(response);
        }
        return true;
    }

    /**
     * The lock is released before the activity check, so the button works again even when the
     * fragment is detached; then false is returned and no dialog is shown.
     */
    private boolean handleDisputeResult(ApiResponse response) {
        dismissProgress();
        binding.buttonOk.setEnabled(true);
        submitting = false;
        FragmentActivity activity = DisputeFormFragment.this.getActivity();
        if (activity == null) {
            return false;
        }

        if (response.isSuccess()) {
            // Accepting this dialog finishes the host activity through onDialogAccepted.
            MessageDialogFragment.showWithResources(
                    getActivity().getSupportFragmentManager(),
                    0, R.string.dispute_dlg_accept_message,
                    this::onDialogAccepted);
        } else if (ErrorHelper.handleError(getActivity().getSupportFragmentManager(), activity, response)) {
            MessageDialogFragment.showResources(getActivity().getSupportFragmentManager(), 0,
                    R.string.dispute_dlg_failed_message);
        }

        return true;
    }

    /**
     * Empty feedback does nothing. Without formValidator, the dispute is sent once
     * disputeValidator accepts the text. With it, a valid email is sent first and the dispute
     * follows in the same click without waiting for the email reply. If the email passes but the
     * feedback fails, only the email is sent.
     */
    private void onSubmitClicked(View view) {
        if (binding.feedback.getText().toString().isEmpty()) {
            return;
        }

        boolean emailSent = false;


        if (formValidator != null) {
            if (formValidator.validate(binding.feedbackEmailLayout)) {
                EditText emailEditText = binding.feedbackEmailLayout.getEditText();
                if (emailEditText != null) {
                    sendEmailRequest(emailEditText.getText().toString());
                    emailSent = true;
                }
            }
        }
        if (formValidator == null) {
            if (disputeValidator.isValid(binding.feedback)) {
                submitDispute(binding.feedback.getText().toString());
            }
        } else if (disputeValidator.isValid(binding.feedback) && emailSent) {
            submitDispute(binding.feedback.getText().toString());
        } else if (!emailSent) {
            formValidator.validate(binding.feedbackEmailLayout);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void onBackClicked(View view) {
        // Cancel acts as the back button; any exception it throws is swallowed.
        try {
            Activity activity = DisputeFormFragment.this.getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DisputeFormFragment.
     */
    public static DisputeFormFragment newInstance(String transactionId) {
        DisputeFormFragment fragment = new DisputeFormFragment();
        Bundle args = new Bundle();
        // onCreateView reads this back with a default of "", so a null transactionId also gives an
        // empty disputeId.
        args.putString("id", transactionId);
        fragment.setArguments(args);
        return fragment;
    }

    private void showProgress() {
        // Creates at most one dialog per submission. When detached it shows nothing, and
        // progressDialog stays null, so dismissProgress has nothing to close.
        if (progressDialog == null) {
            if (getActivity() == null) {
                return;
            }
            progressDialog = ProgressDialogFragment.showProgress(getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentAppCustomerFeedbackBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        Bundle arguments = getArguments();
        if (arguments != null) {
            disputeId = arguments.getString("id", "");
        }
        disputeValidator = new NotEmptyValidator(getString(R.string.dispute_validation));
        // Same condition as the email-field check further down, so the field is shown exactly when
        // formValidator exists.
        if (UserSession.getInstance().isLoggedIn() && !PaymentSdk.getInstance().isPinSet()) {
            // if logged in but no pin set we need to pick up also email
            formValidator = new ValidatorChain();
            formValidator.add(new EmailValidator(this.getResources().getString(R.string.text_validator_invalid_email)));
            formValidator.add(new NotEmptyValidator(this.getResources().getString(R.string.text_validator_field_empty)));
        } else {
            formValidator = null;
        }

        // Without a cached client no categories are loaded: the spinner keeps no adapter and no
        // listener, stays visible, and selectedCategory stays empty.
        ApiClient apiClient = CacheRegistry.getClient();
        if (apiClient != null) {
            String language = PaymentSdk.getInstance().getCurrentLanguage();
            categories = AccountParser.parseCategories(apiClient, language);
            // At least two categories are needed. With one or none, the spinner and its title are
            // hidden and selectedCategory stays "".
            if (categories != null && categories.size() > 1) {

                ArrayList<String> categoryDescriptions = new ArrayList<>();
                for (HashMap<String, String> category : categories) {
                    categoryDescriptions.add(category.get("description"));
                }

                // Returning here skips the button listeners and the email-field hiding below.
                if (getActivity() == null) {
                    return view;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.spinner_layout_item, categoryDescriptions);

                // Matches the spinner's initial position 0, so a dispute sent without touching the
                // spinner still carries a category.
                selectedCategory = categories.get(0).get("category");

                binding.categorySpinner.setAdapter(adapter);

            } else {
                binding.categoryTitle.setVisibility(View.GONE);
                binding.categorySpinner.setVisibility(View.GONE);
            }
            binding.categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position maps straight to categories because descriptions were added in list
                    // order.
                    HashMap<String, String> item = categories.get(position);
                    selectedCategory = item.get("category");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (!UserSession.getInstance().isLoggedIn() || PaymentSdk.getInstance().isPinSet()) {
            binding.feedbackEmailLayout.setVisibility(View.GONE);
        }

        binding.buttonOk.setOnClickListener(this::onSubmitClicked);
        binding.buttonCancel.setOnClickListener(this::onBackClicked);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binding.feedback != null) {
            KeyboardUtils.hideKeyboard(getActivity(), binding.feedback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (binding.feedback != null) {
            binding.feedback.requestFocus();
            // Focus is taken at once, and the keyboard is shown 500 ms later through showKeyboard.
            binding.feedback.postDelayed(this::showKeyboard, 500);
        }
    }

    private void onDialogAccepted(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(getActivity(), binding.feedback);
    }

}
