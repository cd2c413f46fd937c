/*
 * Holds the shared state of the PIN change flow: LiveData fields created on first access, plus the
 * sign-in logic that moves the step. Password and Google sign-in both set step 3 and then call the
 * SDK with the same authCallback. onAuthComplete turns the response into step 4 on success, or
 * into step 5 plus an error message. submitPassword chains logoutShop, fetchServerInfo and login,
 * and each one starts from the previous one's callback.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.ApiError;

import app.core.PaymentSdk;

import base.LoginData;

import net.payiq.vilkku.R;

import app.model.ApiResponse;

import app.user.TrafficItemFilter;

public class ChangePinViewModel extends ViewModel {

    private MutableLiveData<Boolean> authSuccess;

    private MutableLiveData<String> password;

    private MutableLiveData<Boolean> fromPurchase;

    private MutableLiveData<String> errorMessage;

    private MutableLiveData<Integer> stepState;

    private MutableLiveData<Boolean> pinCheckResult;

    /**
     * Built once in the constructor and passed to both getConsumerInfo and login, so both sign-in
     * paths end up in onAuthComplete.
     */
    private final TrafficItemFilter authCallback;

    public ChangePinViewModel() {
        authCallback = (networkResult) -> {
            return onAuthComplete(networkResult);
        };

    }

    /**
     * Each getter creates its LiveData on first call, so the activity and the fragments share one
     * instance whichever of them asks first.
     */
    MutableLiveData<Boolean> getPinCheckResult() {
        if (pinCheckResult == null) {
            pinCheckResult = new MutableLiveData<>();
        }
        return pinCheckResult;
    }

    MutableLiveData<Boolean> getAuthSuccess() {
        if (authSuccess == null) {
            authSuccess = new MutableLiveData<>();
        }
        return authSuccess;
    }

    MutableLiveData<Boolean> getFromPurchase() {
        if (fromPurchase == null) {
            fromPurchase = new MutableLiveData<>();
        }
        return fromPurchase;
    }

    MutableLiveData<String> getErrorMessage() {
        if (errorMessage == null) {
            errorMessage = new MutableLiveData<>();
        }
        return errorMessage;
    }

    MutableLiveData<String> getPassword() {
        if (password == null) {
            password = new MutableLiveData<>();
        }
        return password;
    }

    MutableLiveData<Integer> getStep() {
        if (stepState == null) {
            stepState = new MutableLiveData<>();
        }
        return stepState;
    }

    /**
     * Only status 1 counts as success and sets step 4; any other status goes to the error branch.
     * Returns true in both branches.
     */
    private boolean onAuthComplete(ApiResponse apiResponse) {
        int status = apiResponse.getStatus();
        if (status != 0 && status == 1) {
            MutableLiveData<Integer> step = getStep();
            int STEP_COMPLETE = 4;
            step.setValue(STEP_COMPLETE);

        } else {
            ApiError apiError = apiResponse.getError();
            int errorCode = apiResponse.getErrorCode();
            StringBuilder stringBuilder0 = new StringBuilder();
            StringBuilder stringBuilder = stringBuilder0.append("onComplete error code: ");
            stringBuilder = stringBuilder.append(errorCode);
            String str = stringBuilder.toString();
            String TAG = "ChangePinViewModel";

            Log.e(TAG, str);

            // Posting FALSE does not change the screen, because the activity only acts on TRUE.
            MutableLiveData<Boolean> pinstate = getAuthSuccess();
            pinstate.setValue(Boolean.FALSE);
            String message = apiError.getMessage();


            // Error code 1 swaps the server message for the startup no-network string. Codes 5 and
            // 8193 swap it for the login-failed title; for example, errorCode 5 sets
            // allowPasswordReset and overwrites the message. Any other code keeps apiError's
            // message.
            if (errorCode == 1) {
                PaymentSdk payiQ = PaymentSdk.getInstance();
                Context ctx = payiQ.getContext();
                Resources res = ctx.getResources();
                int resId = R.string.startup_no_network_no_user_msg;
                message = res.getString(resId);
            }

            boolean allowPasswordReset = errorCode == 8193;

            if (errorCode == 5) {
                allowPasswordReset = true;
            }

            if (allowPasswordReset) {
                PaymentSdk payiQ = PaymentSdk.getInstance();
                Context ctx = payiQ.getContext();
                Resources res = ctx.getResources();
                int resId = R.string.dlg_login_failed_title;
                message = res.getString(resId);
            }


            // Step 5 is posted before the message, so the activity dismisses the dialog and runs
            // its purchase check before the password fragment shows the text.
            MutableLiveData<Integer> step = getStep();
            int STEP_FINISHED_WITH_ERROR = 5;
            step.setValue(STEP_FINISHED_WITH_ERROR);
            MutableLiveData<String> emssage = getErrorMessage();
            emssage.setValue(message);
            Log.e(TAG, "onComplete: " + message);


        }

        return true;
    }

    /**
     * Sets step 3 first so the activity shows the progress dialog. Invalid credentials go straight
     * to step 5 without setting errorMessage, so the last message stays on screen.
     */
    public void onGoogleLogin(LoginData credentials) {

        MutableLiveData<Integer> step = getStep();
        int STEP_SIGN_IN_CHANGE_PIN = 3;
        step.setValue(STEP_SIGN_IN_CHANGE_PIN);

        boolean authOK = credentials.isValid();

        if (authOK) {
            PaymentSdk core = PaymentSdk.getInstance();
            String email = credentials.getPhone();
            String token = credentials.getPin();
            String googleAPI = "google";
            core.getConsumerInfo(authCallback, email, token ,googleAPI, null);
        } else {
            MutableLiveData<Integer> step2 = getStep();
            int STEP_FINISHED_WITH_ERROR = 5;
            step2.setValue(STEP_FINISHED_WITH_ERROR);
        }

    }

    /**
     * Reads the login identity from the SDK and the password that EnterPasswordFragment stored.
     * Returns true as the result of the logout callback.
     */
    private boolean performPasswordLogin() {

        PaymentSdk core = PaymentSdk.getInstance();
        final String phone = core.getLoginIdentity();
        final String password = (String) this.getPassword().getValue();
        final TrafficItemFilter savedCallback = this.authCallback;
        // The logout cleared the shop info that signs the sign-in, so it goes out once that is back.
        core.fetchServerInfo(info -> { core.login(savedCallback, phone, password, null); return true; });

        return true;
    }

    /**
     * Logout runs first, and the password login starts only from its callback, so the two never
     * overlap. This logout keeps the stored login, which the password login reads.
     */
    void submitPassword() {


        // Step 3 keeps the progress dialog up across the whole logout, server-info and login
        // chain.
        MutableLiveData<Integer> step2 = getStep();
        int STEP_SIGN_IN_CHANGE_PIN = 3;
        step2.setValue(STEP_SIGN_IN_CHANGE_PIN);

        PaymentSdk core = PaymentSdk.getInstance();

        core.logoutShop(this::performPasswordLogin);


    }
}
