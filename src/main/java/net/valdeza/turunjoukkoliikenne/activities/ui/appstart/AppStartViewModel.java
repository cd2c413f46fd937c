/*
 * Holds the app-start state that the activity and its fragments share, and drives the login
 * through the PaymentSdk. A caller fills the login request, then startLogin picks a phone, Google
 * or automatic login, or a page when none of these applies. The SDK replies come back to private
 * callbacks, which copy any error message into errorText and either post a result directly or pass
 * it on to handleAuthResult. Results leave as integer codes on the page-action and step-state
 * LiveData, which the screens observe, so errorText and the plain fields are set before the post
 * that makes an observer read them. submitState stops a second login from starting while one is in
 * flight.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.config.FeatureFlags;

import app.common.NetworkReadyWaiter;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.security.EventLogger;
import app.security.JsonFieldReader;
import app.user.PreferenceStore;
import app.user.TrafficItemFilter;
import app.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import base.LoginData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStartViewModel extends ViewModel {
    private static final String TAG = "AppStartViewModel";
    /**
     * Preferences key for the first-start flag; checkFirstStartPrefs writes false under it the
     * first time it finds the key missing.
     */
    private static final String FIRST_STRT_KEY = "firstStart";
    /**
     * Phone of the last refused login: taken from the request on codes 8193 and 5, and cleared
     * when a login reply has status 1 or 16.
     */
    private String lastPhone = "";
    private String userName = "";
    /**
     * "noneFragment" means there is no fragment to restore; navigateIfNeeded posts any other name
     * to the fragment-tag state.
     */
    private String currentFragmentName = "noneFragment";
    /**
     * Message of the last failed reply. Most callbacks reset it to empty on entry, and the screens
     * read it after the page action is posted.
     */
    private String errorText = "";
    /**
     * Replaces errorText when a login is refused with code 8193 or 5.
     */
    private String defaultPhone = "";
    /**
     * Only ever set to true here, by markVerifiedOnce.
     */
    private boolean verifiedOnce = false;
    /**
     * True only after autoLogin found a valid session and posted 16 without sending a request;
     * startLogin and fetchWelcomeInfo clear it.
     */
    private boolean redirectPending;
    private boolean skipAuto;
    /**
     * Reads the pending registration options and the pending telephone out of a phone-update
     * reply.
     */
    JsonFieldReader jsonParser = new JsonFieldReader();

    /**
     * Field initialisers, including sessionTimer = null and loginOptionsFilter, run before this
     * body, so the waiter that initLoginHelper creates is the one kept.
     */
    public AppStartViewModel() {
        initLoginHelper();
        redirectPending = false;
        // Page action starts at 0 and step state at 3; any result the network waiter posts later
        // replaces the 3 with 2 or 1.
        getPageAction().setValue(0);
        getStepState().setValue(3);
        // 0 means no login request is in flight; startLogin sets 1 just before sending, and the
        // result callbacks put 0 back.
        submitState = 0;
        fragmentTag = "noneFragment";
    }

    /**
     * Like the other LiveData getters here, it creates the holder on first use, so callers never
     * get null.
     */
    MutableLiveData<ApiResponse> getPhoneResponse() {
        if (phoneResponse == null) {
            phoneResponse = new MutableLiveData<>();
        }
        return phoneResponse;
    }

    synchronized void startLogin() {
        // A second call while a request is in flight is ignored. The flag returns to 0 in
        // handleAuthResult, in handleLoginOptionsResult, and in each branch below that sends
        // nothing.
        if (submitState == 1)
            return;

        // Nothing is sent before the PaymentSdk is initialised, and submitState stays 0 so a
        // later call can retry.
        if (!isNetworkReady()) {
            submitState = 0;
            getPageAction().setValue(3);
            return;
        }
        submitState = 1;
        LoginData d = getLoginRequest().getValue();
        redirectPending = false;
        boolean virtual = getVirtualActive().getValue() == Boolean.TRUE || UserSession.getInstance().isVirtualUser();
        boolean isLegacyUser = UserSession.getInstance().isLegacyUser();
        // Type 1 is a phone login and type 2 the Google request built in handleSignInResult. With
        // no typed request, a non-legacy user is logged in automatically. A null value for the
        // virtual flag counts as not virtual, unless the stored user is the device's virtual one.
        if (d != null && d.getType() == 1) {
            loginWithPhone(d, virtual);
        } else if (d != null && d.getType() == 2) {
            startGoogleLogin(d, virtual);
        } else if (!isLegacyUser) {
            autoLogin(virtual);
        } else {
            submitState = 0;
            if (virtual) {
                getPageAction().setValue(14);
            } else if (FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN")) {
                getPageAction().setValue(13);
            } else {
                getPageAction().setValue(7);
            }
        }
    }

    MutableLiveData<Integer> getErrorCode() {
        if (errorCode == null) {
            errorCode = new MutableLiveData<>();
        }
        return errorCode;
    }

    /**
     * Reads pageAction directly, which the constructor has already created; true only while the
     * last posted page action is 9.
     */
    boolean isErrorCodeNine() {
        return pageAction.getValue() != null && pageAction.getValue() == 9;
    }

    /**
     * A null value, meaning nothing was ever posted, counts as not empty; only a posted empty list
     * gives true.
     */
    boolean isAccountListEmpty() {
        List<String> list = getPendingAccounts().getValue();
        return list != null && list.isEmpty();
    }

    /**
     * When neither a virtual login is active nor a payment is pending, it posts 10 before
     * returning false, so a caller that gets false has a page posted already.
     */
    boolean canProceedWithLogin() {
        boolean virtualActive = getVirtualActive().getValue() == Boolean.TRUE;
        if (virtualActive)
            return true;
        if (PaymentSdk.getInstance().hasPendingPayment()) {
            return true;
        }
        getPageAction().setValue(10);
        return false;
    }

    /**
     * Runs with submitState already at 1. With an account ready, a non-virtual user who has a
     * valid session is sent on with 16 and no request; otherwise the SDK login goes out with an
     * empty phone and pin, and its reply goes to handleLoginOptionsResult. With no account ready
     * it posts 7.
     */
    private void autoLogin(boolean virtualActive) {
        if (PaymentSdk.getInstance().getApiClient().isAccountReady()) {
            if (!virtualActive && PaymentSdk.getInstance().isSessionValid()) {
                redirectPending = true;
                submitState = 0;
                getPageAction().setValue(16);
                return;
            }
            HashMap<String, String> params = EventLogger.createReferenceMap("login", "Auto-login");
            PaymentSdk.getInstance().login(loginOptionsFilter, "", "", params);
        } else {
            submitState = 0;
            getPageAction().setValue(7);
        }
    }

    /**
     * An invalid request sends nothing and posts 7. A virtual user's login carries a reference map
     * for the event log, while other users pass null.
     */
    private void loginWithPhone(LoginData d, boolean virtual) {
        if (d.isValid()) {
            HashMap<String, String> params = null;
            if (virtual) {
                params = EventLogger.createReferenceMap("login", "Login after otp fail");
            }
            PaymentSdk.getInstance().login(loginOptionsFilter, d.getPhone(), d.getPin(), params);
        } else {
            submitState = 0;
            getPageAction().setValue(7);
        }
    }

    /**
     * Same shape as loginWithPhone, but it calls getConsumerInfo with the provider "google"; the
     * request is the one handleSignInResult stored.
     */
    private void startGoogleLogin(LoginData d, boolean virtual) {
        if (d.isValid()) {
            HashMap<String, String> params = null;
            if (virtual) {
                params = EventLogger.createReferenceMap("login", "Login after otp fail");
            }
            PaymentSdk.getInstance().getConsumerInfo(loginOptionsFilter, d.getPhone(), d.getPin(), "google", params);
        } else {
            submitState = 0;
            getPageAction().setValue(7);
        }
    }

    /**
     * Created in the constructor and cancelled in onCleared; cancelTimer calls schedule on it.
     */
    private NetworkReadyWaiter sessionTimer = null;

    /**
     * Starts the network readiness check; its result is posted to the step state.
     */
    private void initLoginHelper() {
        sessionTimer = new NetworkReadyWaiter();
        sessionTimer.setCallback(new NetworkReadyWaiter.NetworkReadyCallback() {
            @Override
            public void onSuccess() {
                // 2 means the network check passed and 1 that it failed. onWelcomeInfo and
                // handleAuthResult post the same 1 for a reply with code 1.
                getStepState().setValue(2);
            }

            @Override
            public void onFailure() {
                getStepState().setValue(1);
            }
        });

        // Immediately start first check.
        sessionTimer.checkNetwork();
    }

    @Override
    protected void onCleared() {
        // initLoginHelper always assigns the waiter from the constructor, so it is present here.
        sessionTimer.cancel();
        super.onCleared();
    }

    MutableLiveData<ApiResponse> getResponseEvent() {
        if (responseEvent == null) {
            responseEvent = new MutableLiveData<>();
        }
        return responseEvent;
    }

    /**
     * Whether "smsverify" is among the options returned for a changed phone number.
     */
    MutableLiveData<Boolean> getSmsSent() {
        if (smsSent == null) {
            smsSent = new MutableLiveData<>();
        }
        return smsSent;
    }

    /**
     * Indicates new phone number.
     */
    MutableLiveData<String> getNewPhoneNumber() {
        if (newPhoneNumber == null) {
            newPhoneNumber = new MutableLiveData<>();
        }
        return newPhoneNumber;
    }

    MutableLiveData<Boolean> getAccepted() {
        if (accepted == null) {
            accepted = new MutableLiveData<>();
        }
        return accepted;
    }

    /**
     * Gives an empty string only if the request value was set to null; the getter starts it at
     * LoginData.empty().
     */
    public String getPhoneNumber() {
        LoginData d = getLoginRequest().getValue();
        if (d != null) {
            return d.getPhone();
        }
        return "";
    }

    /**
     * Verifies the given phone number; the response is posted to {@link #getPhoneResponse()}.
     */
    void checkPhoneStatus(String phoneNum) {
        // The reply goes through onResponseForwarded, which sets errorText before posting, so
        // phoneResponse observers can read the message.
        TrafficItemFilter filter = this::onResponseForwarded;
        PaymentSdk.getInstance().verifyUser(filter, phoneNum);
    }

    MutableLiveData<List<String>> getAccountList() {
        if (accountList == null) {
            accountList = new MutableLiveData<>();
        }
        return accountList;
    }

    /**
     * Unlike most getters here, it starts with an empty LoginData rather than null. startLogin
     * treats any type other than 1 or 2 as having no typed request.
     */
    MutableLiveData<LoginData> getLoginRequest() {
        if (loginRequest == null) {
            loginRequest = new MutableLiveData<>(LoginData.empty());
        }
        return loginRequest;
    }

    MutableLiveData<List<String>> getPendingAccounts() {
        if (pendingAccounts == null) {
            pendingAccounts = new MutableLiveData<>();
        }
        return pendingAccounts;
    }

    /**
     * Starts at 0 only when first touched; the constructor posts 3 right after.
     */
    MutableLiveData<Integer> getStepState() {
        if (stepState == null) {
            stepState = new MutableLiveData<>();
            stepState.setValue(0);
        }
        return stepState;
    }

    public MutableLiveData<Integer> getPageAction() {
        if (pageAction == null) {
            pageAction = new MutableLiveData<>();
        }
        return pageAction;
    }

    /**
     * Starts at 0. The virtual-consumer fragment treats 1 as the login flow, and
     * onConnectionResult resets it to 0 before posting 8.
     */
    MutableLiveData<Integer> getWelcomeState() {
        if (welcomeState == null) {
            welcomeState = new MutableLiveData<>();
            welcomeState.setValue(0);
        }
        return welcomeState;
    }


    MutableLiveData<Boolean> getHasServerSession() {
        if (hasServerSession == null) {
            hasServerSession = new MutableLiveData<>();
        }
        return hasServerSession;
    }

    MutableLiveData<Boolean> getVirtualActive() {
        if (virtualActive == null) {
            virtualActive = new MutableLiveData<>();
        }
        return virtualActive;
    }

    MutableLiveData<ArrayList<String>> getSmsVerifyOptions() {
        if (smsVerifyOptions == null) {
            smsVerifyOptions = new MutableLiveData<>();
        }
        return smsVerifyOptions;
    }

    /**
     * Starts FALSE. The fragment sets it TRUE on back while the step state is 1, and FALSE on
     * activation or retry.
     */
    MutableLiveData<Boolean> getBusy() {
        if (busy == null) {
            busy = new MutableLiveData<>();
            busy.setValue(Boolean.FALSE);
        }
        return busy;
    }

    MutableLiveData<String[]> getOptions() {
        if (options == null) {
            options = new MutableLiveData<>();
        }
        return options;
    }

    /**
     * Called by the fragment's retry button; it asks the network waiter to schedule, and the
     * waiter's callbacks post step state 2 or 1.
     */
    void cancelTimer() {
        if (sessionTimer != null)
            sessionTimer.schedule();
    }

    MutableLiveData<String> getFragmentTagState() {
        if (fragmentTagState == null) {
            fragmentTagState = new MutableLiveData<>();
        }
        return fragmentTagState;
    }

    /** First run state. */
    MutableLiveData<Boolean> getFirstStart() {
        if (firstStart == null) {
            firstStart = new MutableLiveData<>();
        }
        return firstStart;
    }

    /**
     * Sends nothing for a null or empty number, or one equal to the pending number the server last
     * reported. Otherwise it updates the consumer record with "consumer_str_telephone", and
     * onPhoneNumberUpdated posts the pending number and whether an SMS check follows.
     */
    void setNewPhoneNumber(String newPhoneNum) {

        if (newPhoneNum == null) {
            return;
        }

        if (newPhoneNum.isEmpty()) {
            return;
        }

        // newPhoneNumber holds what the server reported, not what was sent, so sending the same
        // number again before the reply arrives starts a second update.
        if (newPhoneNum.equals(getNewPhoneNumber().getValue())) {
            return;
        }

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("consumer_str_telephone", newPhoneNum);
        PaymentSdk.getInstance().getApiClient().updateConsumer(this::onPhoneNumberUpdated,
                params, null);
    }

    private MutableLiveData<ApiResponse> phoneResponse;

    /**
     * All of these are created lazily by their getters, so read them through the getters; the
     * exception is pageAction, which the constructor creates.
     */
    private MutableLiveData<Integer> stepState;
    private MutableLiveData<Integer> errorCode;
    private MutableLiveData<Boolean> hasServerSession;
    private MutableLiveData<Boolean> virtualActive;
    private MutableLiveData<ArrayList<String>> smsVerifyOptions;
    private MutableLiveData<Boolean> accepted;
    private MutableLiveData<String> newPhoneNumber;
    private MutableLiveData<Boolean> smsSent;
    private MutableLiveData<Boolean> firstStart;
    private MutableLiveData<String[]> options;
    private MutableLiveData<String> fragmentTagState;
    private MutableLiveData<Boolean> busy;
    private MutableLiveData<ApiResponse> responseEvent;
    private MutableLiveData<Integer> pageAction;
    private MutableLiveData<Integer> welcomeState;
    private MutableLiveData<List<String>> accountList;
    private MutableLiveData<List<String>> pendingAccounts;
    private MutableLiveData<LoginData> loginRequest;

    String getLastPhone() {
        return lastPhone;
    }

    void setLastPhone(String phone) {
        lastPhone = phone;
    }

    String getCurrentFragmentName() {
        return currentFragmentName;
    }

    void setCurrentFragmentName(String name) {
        currentFragmentName = name;
    }

    boolean isVerifiedOnce() {
        return verifiedOnce;
    }

    void markVerifiedOnce() {
        verifiedOnce = true;
    }

    String getUserName() {
        return userName;
    }

    boolean isRedirectPending() {
        return redirectPending;
    }

    /**
     * Example: on a fresh install the key is missing, so false is written and true is posted, and
     * the onboarding runs once. On the next launch the stored false is posted. A key that holds
     * true posts true.
     */
    void checkFirstStartPrefs(SharedPreferences settings) {
        boolean firstStartValue = true;
        if (settings.contains(FIRST_STRT_KEY)) {
            firstStartValue = settings.getBoolean(FIRST_STRT_KEY, false);
        } else {
            markFirstStartDone(settings);
        }
        getFirstStart().setValue(firstStartValue);
    }

    /**
     * The page action is posted only when the shop logout reports back, and errorText is cleared
     * first.
     */
    void redirectToLoginErrorAction() {
        PaymentSdk.getInstance().logoutShop(this::redirectToLoginError);
    }

    private boolean redirectToLoginError() {
        errorText = "";
        getPageAction().setValue(7);
        return true;
    }

    void scheduleResetToStart() {
        PaymentSdk.getInstance().logoutShop(this::resetToStart);
    }

    /**
     * Posts -1 once the shop logout reports back, after clearing errorText.
     */
    private boolean resetToStart() {
        errorText = "";
        getPageAction().setValue(-1);
        return true;
    }

    /**
     * Readiness here means only that the PaymentSdk reports it is initialised.
     */
    boolean isNetworkReady() {
        return PaymentSdk.getInstance().isInitialized();
    }

    /**
     * The reply goes to onWelcomeInfo, which moves on to continueStartup when the status is 1.
     */
    void fetchWelcomeInfo() {
        redirectPending = false;
        PaymentSdk.getInstance().fetchServerAndShopInfo(this::onWelcomeInfo, null);
    }

    /**
     * A null reply or code 1 posts step state 1, the same as a failed network check. Status 1 sets
     * the user name and continues the start-up. Any other status keeps its message and posts step
     * state 1, unless a non-legacy user with a ready account has a pending login: then 16 follows
     * if canProceedWithLogin allows it, and otherwise that method has already posted 10. Every
     * path returns false.
     */
    private boolean onWelcomeInfo(ApiResponse status) {
        errorText = "";
        if (status == null || status.getCode() == 1) {
            getStepState().setValue(1);
            return false;
        }

        new StringBuilder().append("onComplete: opStatus ").append(status.getStatus());
        if (status.getStatus() == 1) {
            String info = PaymentSdk.getInstance().getApiClient().getNickname();
            // An empty nickname falls back to the SDK's current language value.
            if (info.isEmpty()) {
                info = PaymentSdk.getInstance().getCurrentLanguage();
            }
            setUserName(info);
            continueStartup();
            return false;
        }
        Log.e(TAG, "Failed to get server info for welcome page.");
        if (status.getError().getMessage() != null && !status.getError().getMessage().isEmpty()) {
            errorText = status.getError().getMessage();
        }

        if (!PaymentSdk.getInstance().isInitialized()) {
            getStepState().setValue(1);
        } else if (PaymentSdk.getInstance().getApiClient().isAccountReady()) {
            if (!UserSession.getInstance().isLegacyUser()) {
                if (PaymentSdk.getInstance().getApiClient().hasPendingLogin()) {
                    if (canProceedWithLogin()) {
                        getPageAction().setValue(16);
                    }
                } else {
                    getStepState().setValue(1);
                }
            } else {
                getStepState().setValue(1);
            }
        } else {
            getStepState().setValue(1);
        }
        return false;
    }

    void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    String getFragmentTag() {
        return fragmentTag;
    }

    String getErrorText() {
        return errorText;
    }

    boolean navigateIfNeeded() {
        String name = getCurrentFragmentName();

        if (!name.equals("noneFragment")) {
            getFragmentTagState().setValue(name);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refreshes the consumer and passes the reply through handleAuthResult. The message is copied
     * first, and statuses 1 and 16 return there before errorText is touched, so it survives.
     */
    void requestLogin() {
        PaymentSdk.getInstance().getApiClient().refreshConsumer(this::handleLoginCallback);
    }

    private boolean handleLoginCallback(ApiResponse status) {
        errorText = "";
        if (status.getError().getMessage() != null && !status.getError().getMessage().isEmpty()) {
            errorText = status.getError().getMessage();
        }
        handleAuthResult(status);
        return true;
    }

    /**
     * Tag of the fragment that should react to step-state changes; the fragment compares it with
     * its own tag. The constructor sets it to "noneFragment".
     */
    private String fragmentTag;
    private int submitState;

    /**
     * A signed-in account becomes a type 2 request, so the next startLogin takes the Google
     * branch, and 6 is posted for the consumer login. A null account only logs the failure.
     */
    void handleSignInResult(GoogleSignInAccount acc) {
        if (acc != null) {
            LoginData request = LoginData.create(acc.getEmail(), acc.getIdToken(), 2);
            getLoginRequest().setValue(request);
            getPageAction().setValue(6);
        } else {
            Log.e(TAG, "handleSignInResult: Google login failed!");
        }
    }

    private boolean onResponseForwarded(ApiResponse status) {
        errorText = "";
        if (status.getError().getMessage() != null && !status.getError().getMessage().isEmpty()) {
            errorText = status.getError().getMessage();
        }
        getPhoneResponse().setValue(status);
        return true;
    }

    /**
     * Result called when phone change has been done.
     */
    private boolean onPhoneNumberUpdated(ApiResponse status) {
        errorText = "";
        if (status.getStatus() == 1) {
            JSONObject response = new JSONObject();
            JSONArray options = new JSONArray();
            String phoneStr;
            try {
                response = status.getJson();
                options = jsonParser.getPendingRegistration(response);
                phoneStr = jsonParser.getPendingTelephone(response);
            } catch (JSONException e) {
                e.printStackTrace();
                phoneStr = null;
            }

            getNewPhoneNumber().setValue(phoneStr);

            ArrayList<String> options_list = new ArrayList<>();
            if (options != null) {
                for (int i = 0; i < options.length(); i++) {
                    options_list.add(options.optString(i));
                }
            }
            // True only if the exact option "smsverify" is among the returned strings.
            boolean sms = options_list.contains("smsverify");
            getSmsSent().setValue(sms);
        } else if (status.getError().getMessage() != null && !status.getError().getMessage().isEmpty()) {
            errorText = status.getError().getMessage();
        }
        return false;
    }

    /**
     * Receives the reply to every login request that startLogin sends, and posts each one to
     * responseEvent first. Any status except 1 and 16 goes straight to the error part of
     * handleAuthResult. A success clears lastPhone and the in-flight flag, and posts 8 instead of
     * evaluating the result when the account still needs its initial setup.
     */
    private boolean handleLoginOptionsResult(ApiResponse status) {
        errorText = "";
        int opStatus = status.getStatus();

        getResponseEvent().setValue(status);

        if (opStatus != 1 && opStatus != 16) {
            handleAuthResult(status);
            return true;
        }
        setLastPhone("");
        submitState = 0;
        continueAfterResponse(status);
        return true;
    }

    private void continueAfterResponse(ApiResponse status) {
        if (PaymentSdk.getInstance().getApiClient().needsInitialSetup()) {
            getPageAction().setValue(8);
        } else {
            handleAuthResult(status);
        }
    }

    private void handleAuthResult(ApiResponse status) {
        // Resetting the flag first lets a new startLogin run after any outcome. Statuses 1 and 16
        // return from the switch; every other status falls through to the error handling below.
        submitState = 0;
        switch (status.getStatus()) {
            case 1: {
                getLoginRequest().setValue(LoginData.clearError(getLoginRequest().getValue()));

                if (PaymentSdk.getInstance().getApiClient().needsLanguageReset()) {
                    PaymentSdk.getInstance().setLanguage(false);
                }
                final PreferenceStore st = PaymentSdk.getInstance().getApiClient().getPreferenceStore();
                // Order matters: an "smsverify" option wins, then an empty store posts 19, then
                // the temporary-password flag decides.
                if (st != null && st.getItems().contains("smsverify")) {
                    showSmsVerify(st);
                } else if (st != null && st.isEmpty()) {
                    getPageAction().setValue(19);
                } else {
                    final boolean hasVerifiedAccount = PaymentSdk.getInstance().getApiClient().isBusy();
                    getHasServerSession().setValue(hasVerifiedAccount);

                    // Example: with no server session, no virtual login and no pending payment,
                    // canProceedWithLogin posts 10 and returns false, and the else branch below
                    // only turns debug mode off for a valid request.
                    if (getHasServerSession().getValue() == Boolean.TRUE) {
                        getPageAction().setValue(15);
                    } else if (canProceedWithLogin()) {
                        if (getVirtualActive().getValue() == Boolean.TRUE)
                            getPageAction().setValue(-2);
                        else
                            getPageAction().setValue(16);
                    } else {
                        final LoginData request = getLoginRequest().getValue();
                        if (request != null && request.isValid()) {
                            PaymentSdk.getInstance().setDebugMode(false);
                        }
                    }
                }
                return;
            }
            // Differs from status 1: the request's error is not cleared, an empty store is not
            // checked, and without a server session nothing is posted.
            case 16: {
                if (PaymentSdk.getInstance().getApiClient().needsLanguageReset()) {
                    PaymentSdk.getInstance().setLanguage(false);
                }
                getHasServerSession().setValue(PaymentSdk.getInstance().getApiClient().isBusy());
                final PreferenceStore st = PaymentSdk.getInstance().getApiClient().getPreferenceStore();
                if (st != null && st.getItems().contains("smsverify")) {
                    showSmsVerify(st);
                } else {
                    if (getHasServerSession().getValue() == Boolean.TRUE) {
                        getPageAction().setValue(15);
                    }
                }
                return;
            }
        }

        // Only statuses other than 1 and 16 reach this point.
        if (status.getError().getMessage() != null && !status.getError().getMessage().isEmpty()) {
            errorText = status.getError().getMessage();
        }

        int errorCode = status.getCode();
        if (errorCode == 1) {
            getStepState().setValue(1);
            return;
        }
        // 8194 posts 3, the same page action startLogin posts when the SDK is not initialised.
        if (errorCode == 8194) {
            getPageAction().setValue(3);
            return;
        }
        Log.e(TAG, "error code : " + errorCode);
        switch (errorCode) {
            // Codes 8193 and 5 log the user out, replace the message with defaultPhone, remember
            // the phone, and post step state -1 instead of a page action.
            case 8193:
            case 5: {
                if (UserSession.getInstance().isLegacyUser())
                    PaymentSdk.getInstance().logoutLegacy();
                else
                    PaymentSdk.getInstance().logoutShop(() -> true);
                errorText = defaultPhone;
                LoginData d = getLoginRequest().getValue();
                if (d != null) {
                    setLastPhone(d.getPhone());
                    // The refusal is kept with the request, so the login page tells it from a
                    // request that got no answer (code 0).
                    getLoginRequest().setValue(LoginData.withResponseCode(d, errorCode));
                }
                getStepState().setValue(-1);
                break;
            }
            default:
                // Two posts in a row: an observer that is active sees 17 and then 7, while one
                // that becomes active later gets only the last value, 7.
                getPageAction().setValue(17);
                getPageAction().setValue(7);
                break;
        }
    }

    /**
     * Reads the store again from the API client instead of using st. A null st posts no options
     * but still posts 11.
     */
    private void showSmsVerify(PreferenceStore st) {
        if (st != null) {
            ArrayList<String> opt = PaymentSdk.getInstance().getApiClient().getPreferenceStore().getItems();
            getSmsVerifyOptions().setValue(opt);
        }
        getPageAction().setValue(11);
    }

    void setDefaultPhone(String phone) {
        defaultPhone = phone;
    }

    String getDefaultPhone() {
        return defaultPhone;
    }

    void setSkipAuto(boolean skipAuto) {
        this.skipAuto = skipAuto;
    }

    boolean isSkipAuto() {
        return skipAuto;
    }

    void setUserName(String userName) {
        this.userName = userName;
    }

    @SuppressLint("ApplySharedPref")
    private void markFirstStartDone(SharedPreferences settings) {
        settings.edit().putBoolean(FIRST_STRT_KEY, false).commit();
    }

    // State of the start-up that the activity keeps here.

    private boolean startupInitialized = false;
    private boolean regionChange = false;
    /**
     * Set only by finishPermissionCheck, which also posts 6.
     */
    private boolean permissionCheckDone = false;
    private MutableLiveData<Boolean> permissionResult;
    private MutableLiveData<Boolean> otpRotten;
    private MutableLiveData<Boolean> externalLoginResult;
    private MutableLiveData<String[]> mainPermissions;
    private MutableLiveData<List<String>> neededPermissions;

    /** The start-up ran once (onResume starts it at state 1 only the first time). */
    boolean isInitialized() {
        return startupInitialized;
    }

    void initialize() {
        startupInitialized = true;
    }

    /**
     * The region page was opened to change the region (state 12) rather than to choose the first
     * one: choosing then reloads the shop, and back does not leave the app.
     */
    void setRegionChange(boolean regionChange) {
        this.regionChange = regionChange;
    }

    boolean isRegionChange() {
        return regionChange;
    }

    /** The answer to the last runtime permission request: true when all were granted. */
    MutableLiveData<Boolean> getPermissionResult() {
        if (permissionResult == null) {
            permissionResult = new MutableLiveData<>();
        }
        return permissionResult;
    }

    /** The permissions the manifest asks for. */
    MutableLiveData<String[]> getMainPermissions() {
        if (mainPermissions == null) {
            mainPermissions = new MutableLiveData<>();
        }
        return mainPermissions;
    }

    /** The permissions still to ask for, which the permissions page walks through. */
    MutableLiveData<List<String>> getNeededPermissions() {
        if (neededPermissions == null) {
            neededPermissions = new MutableLiveData<>();
        }
        return neededPermissions;
    }

    /** The start intent said the one-time password went stale ("consumerOTPRotten"). */
    MutableLiveData<Boolean> getOtpRotten() {
        if (otpRotten == null) {
            otpRotten = new MutableLiveData<>();
        }
        return otpRotten;
    }

    /** Whether the lost-password screen came back with RESULT_OK. */
    MutableLiveData<Boolean> getExternalLoginResult() {
        if (externalLoginResult == null) {
            externalLoginResult = new MutableLiveData<>();
        }
        return externalLoginResult;
    }

    /** The welcome of the first start has been seen. */
    boolean isOnboardingDone() {
        // A null value, before checkFirstStartPrefs has run, counts as done; only a posted true
        // keeps the onboarding pending.
        return !Boolean.TRUE.equals(getFirstStart().getValue());
    }

    /** The first start shows the permissions page with its welcome (state 5). */
    void startOnboarding() {
        getPageAction().setValue(5);
    }

    boolean isPermissionCheckDone() {
        return permissionCheckDone;
    }

    /** The permissions page is through: the consumer login comes next (state 6). */
    void finishPermissionCheck() {
        permissionCheckDone = true;
        getPageAction().setValue(6);
    }

    /**
     * After the server and shop info: the onboarding on the first start, else the permissions page
     * (5) while permissions are missing, else the consumer login (6).
     */
    private void continueStartup() {
        if (!isOnboardingDone()) {
            startOnboarding();
            return;
        }
        List<String> needed = getNeededPermissions().getValue();
        // A null list, meaning nothing was ever posted, counts as no missing permissions and goes
        // straight to 6.
        if (needed != null && !needed.isEmpty()) {
            getPageAction().setValue(5);
        } else {
            getPageAction().setValue(6);
        }
    }

    /** The logged-in consumer's language, or null to keep the app's. */
    String getLocale() {
        String language = PaymentSdk.getInstance().getApiClient().getConsumerLanguage();
        return language == null || language.isEmpty() ? null : language;
    }

    /**
     * Bound to this instance. As a field initialiser it exists before the constructor body runs,
     * so the reply to every login that startLogin sends is routed to handleLoginOptionsResult.
     */
    private final TrafficItemFilter loginOptionsFilter = this::handleLoginOptionsResult;
}
