package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.common.ErrorHelper;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.security.JsonFieldReader;

import java.util.ArrayList;
import java.util.HashMap;

import net.payiq.vilkku.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResponseCallback;
import app.model.ApiError;

/**
 * Shared by the activity and both fragments. It holds the flow state (1, 2, 3, 4, 5, 6, -1, -2),
 * the number being changed and the last server response.
 */
public class PhoneChangeViewModel extends ViewModel {

    /// Phone verification state
    private final MutableLiveData<Integer> state = new MutableLiveData<>();
    /// Error state
    private final MutableLiveData<ApiError> error = new MutableLiveData<>();
    /// New phone number
    private String phoneNumber = "";
    private ApiResponse lastResult = null;
    Context context;
    JsonFieldReader responseParser = new JsonFieldReader();

    /// Process phone number response
    private boolean onPhoneNumberResponse(ApiResponse response) {

        /// Store opResult
        lastResult = response;

        String newPhoneNumber;

        // Status 1 means the number was accepted. The pending telephone field then decides whether
        // a code is needed.
        if (response.getStatus() == 1) {
            JSONObject json = new JSONObject();

            try {
                json = response.getJson();
                newPhoneNumber = responseParser.getPendingTelephone(json);
            } catch (JSONException e) {
                e.printStackTrace();
                newPhoneNumber = null;
                state.setValue(-1);
                return false;
            }

            // An empty pending number ends the flow with 5. Otherwise the pending number moves the
            // flow to code entry with 3.
            if (newPhoneNumber.isEmpty()) {
                state.setValue(5); /// Server does not ask for activation -> phone already verified
            } else {
                phoneNumber = newPhoneNumber;
                state.setValue(3); /// New phone number waits for the activation code
            }
        } else if (response.getCode() == 64) {
            /// Display error message
            state.setValue(-1);
            // setValue notifies observers at once, so the state observers see -1 before this error
            // value arrives. PhoneNumberFragment's dialog reads lastResult, not this error.
            getError().setValue(response.getError());

            JSONObject json = new JSONObject();

            try {
                // Keeps phoneNumber at the number the server returns, or at the stored consumer
                // number, instead of the rejected input.
                json = response.getJson();
                newPhoneNumber = responseParser.getTelephone(json);

                if (newPhoneNumber.isEmpty()) {
                    phoneNumber = PaymentSdk.getInstance().getApiClient().getAccountPhone();
                } else {
                    phoneNumber = newPhoneNumber;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                phoneNumber = PaymentSdk.getInstance().getApiClient().getAccountPhone();
            }
        } else {
            /// Display error message
            state.setValue(-1);
            getError().setValue(response.getError());
        }

        return false;
    }

    /// Process enter code response
    private boolean onActivationResponse(ApiResponse response) {

        /// Store opResult
        lastResult = response;

        // Status 1 with no pending number means the code was accepted. A number that is still
        // pending leads to -2, which makes the activity show an error dialog and finish.
        if (response.getStatus() == 1) {

            /// Read new phone number from response
            String newPhoneNumber;

            try {
                JSONObject json = response.getJson();
                newPhoneNumber = responseParser.getPendingTelephone(json);
            } catch (JSONException e) {
                e.printStackTrace();
                newPhoneNumber = null;
                state.setValue(-1);
                return true;
            }

            if (newPhoneNumber.isEmpty()) {
                state.setValue(5); /// Server does not request for activation -> verified
            } else {
                state.setValue(-2); /// Server requests for an activation even though the phone number is not new(OPSTATUS_E_OK)
            }
        } else {
            /// Display error message
            state.setValue(-1);
            getError().setValue(response.getError());
        }
        return true;
    }

    /// Query consumer information
    private void fetchConsumerInfo(Context context) {
        // State 4 keeps the activity's spinner up until the query answers.
        state.setValue(4);

        PaymentSdk.getInstance().getApiClient().loadConsumer(new ResponseCallback() {
            @Override
            public boolean onSuccess(ApiResponse response) {

                /// Set for error handling if necessary e.g. wrong credentials
                lastResult = response;

                // Accepted is 1; otherwise the server's code (16: scopes missing).
                int opStatus = response.isSuccess() ? 1 : response.getCode();

                if (opStatus == 1) {
                    JSONObject json = new JSONObject();

                    String newPhoneNumber;
                    try {
                        json = response.getJson();
                        newPhoneNumber = responseParser.getPendingTelephone(json);

                        // With no pending number the user starts at number entry (1). A pending
                        // number goes straight to code entry (3).
                        if (newPhoneNumber.isEmpty()) {
                            state.setValue(1);
                            /// No new phone number
                        } else /// New phone number with activation request
                        {
                            phoneNumber  = newPhoneNumber;
                            state.setValue(3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        state.setValue(-1);
                    }

                } else if (opStatus == 16) {
                    /// Check the missing scopes

                    // The missing scopes come as the reply's flags.
                    boolean hasScopes = response.getJson() != null && response.getJson().optJSONArray("flags") != null;
                    boolean isEmailVerifyRequired = false;
                    boolean isPhoneVerifyRequired = false;
                    // Without a scopes list, phone verification is assumed to be needed. With a
                    // list, only "smsverify" triggers it.
                    boolean isPhoneVerifyNeeded = true;

                    if (hasScopes) {
                        /// Start phone verification if required
                        isEmailVerifyRequired = response.hasFlag("emailverify");
                        isPhoneVerifyRequired = response.hasFlag("smsverify");
                        isPhoneVerifyNeeded = false;
                    }

                    if (isPhoneVerifyNeeded || isPhoneVerifyRequired) {

                        String newPhoneNumber;

                        JSONObject json = new JSONObject();

                        try {
                            json = response.getJson();
                            newPhoneNumber = responseParser.getPendingTelephone(json);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            newPhoneNumber = null;
                        }

                        if (newPhoneNumber == null || newPhoneNumber.isEmpty()) {
                            /// No pending phone number
                            state.setValue(1);
                        } else {
                            /// New phone number with activation request
                            phoneNumber = newPhoneNumber;
                            state.setValue(3);
                        }

                    }

                    // Runs after the phone check, so an email requirement overrides a 3 set just
                    // above with 1.
                    if (isEmailVerifyRequired) {
                        state.setValue(1);
                    }

                } else {

                    Log.e("PhoneChangeViewModel", "onComplete: ERROR " + response.getMessage());
                    state.setValue(-1);
                }

                return false;
            }

            @Override
            public boolean onFailure(ApiResponse response) {

                ApiError apiError = response.getError();
                lastResult = response;
                String errorMessage = ErrorHelper.getErrorMessage(apiError, context);

                /// Check if the error result message contains the wrong credentials error
                if (errorMessage.contains(context.getString(R.string.wrong_credentials))) {
                    /// Set error status to logout
                    state.setValue(6);
                } else {
                    state.setValue(-1);
                }

                return false;
            }
        }, new HashMap<>(), "force_skip_cache", false);

    }

    /// Check phone verification state
    public MutableLiveData<Integer> getState() {

        // The query runs only while the state is unset. Once it sets 4 it never runs again for
        // this view model.
        if (state.getValue() == null) {
            /// Set to default state and query consumer information and start phone verification if needed if not in default phone number
            state.setValue(4);
            // The anonymous callback uses this parameter, so the context must already be set by
            // this first call.
            fetchConsumerInfo(context);
        }
        return state;
    }

    /// Get error state
    MutableLiveData<ApiError> getError() {

        if (error.getValue() == null) {
            // Placeholder so that the first observers never receive null.
            error.setValue(new ApiError());
        }
        return error;
    }

    /**
    * Set phone verification code from enter phone dialog.
        @param code the phone verification code
    */
    void submitActivationCode(String code) {

        if (code == null) return;

        if (code.isEmpty()) return;

        /// Verification code was entered, set post data
        HashMap<String, Object> postData = new HashMap<>();
        // The code is posted as "verifyid". State 4 keeps the spinner up until
        // onActivationResponse runs.
        postData.put("verifyid", code);
        state.setValue(4);


        PaymentSdk.getInstance().getApiClient().updateConsumer(response -> onActivationResponse(response), postData, null);

    }

    /**
    * Set new phone number from enter phone number dialog.
    * @param phone the new phone number
    */
    public void setPhoneNumber(String phone) {

        if (phone == null) return;

        phoneNumber = phone;

        // The number is stored even when it is empty, but nothing is posted for it.
        if (phoneNumber.isEmpty()) return;

        /// Check if phone number was actually changed
        String phoneCurrent = PaymentSdk.getInstance().getApiClient().getAccountPhone();
        // An unchanged number posts nothing and leaves the state as it was.
        if (phoneCurrent.equals(phoneNumber)) return;

        /// The phone is valid and was not yet set, set post data
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("consumer_str_telephone", phoneNumber);

        /// Show progress spinner while waiting for server
        state.setValue(4);

        PaymentSdk.getInstance().getApiClient().updateConsumer(response -> onPhoneNumberResponse(response), postData, null);

    }

    /**
     * Get entered phone number.
     * @return phone the new phone number
     */
    String getPhoneNumber() {
        return phoneNumber;
    }

    public ApiResponse getLastResult() {
        return lastResult;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
