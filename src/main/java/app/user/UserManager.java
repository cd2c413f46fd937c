/*
 * Keeps one UserPreferences session, built by initSession from the "SessionCache" shared
 * preferences, answers the app's questions by reading it, and sends consumer requests to the
 * backend. Most network methods first call PaymentSdk.queryBeforeAction and build their ApiRequest
 * only in its ready callback; when that reports false, the caller's callback gets the SDK's
 * response directly. Consumer replies that pass through applyConsumerResponse have their JSON
 * stored in the session, their verify methods saved and the debug logging flag set. Login queues a
 * consumerget and a consumertransaction on one RequestChain; the login filter stores the password,
 * rescopes the local cache, may resync the FCM token and may add a keystore write. initSession
 * must run first, because many methods use session without a null check.
 */
package app.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.callback.CompletionCallback;
import app.callback.ResponseCallback;

import app.core.PaymentSdk;

import app.model.ApiResponse;
import app.model.BoughtProduct;
import app.model.PaymentAccount;
import app.model.UserProfile;

import app.parse.ApiParams;
import app.parse.ConsumerParser;
import app.parse.PayloadBuilder;

import app.request.ApiRequest;
import app.request.RequestChain;

import app.security.AccountParser;
import app.security.CryptoUtil;
import app.security.EventLogger;

import app.config.AppSettings;
import app.net.RequestSender;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {

    private static final String TAG = "UserManager";
    /**
     * Null until initSession builds it. Null-guarded getters then return their defaults ("" , 0,
     * false, or 3 for getAccountStatus), while unguarded ones throw NullPointerException.
     */
    private UserPreferences session = null;
    /**
     * One view object is returned by both getStateView and getPreferenceStore. It reads the
     * session on every call, so it reflects whatever reply was stored last.
     */
    private SessionStateView stateView = new SessionStateView();
    /**
     * Scoped to a user by setScope with the profile's email, both in loadConsumer and in the login
     * filter.
     */
    private LocalPreferences cache = new LocalPreferences();

    public synchronized void initSession(Context context) {

        // Fetched before the null check but used only when a new session is created.
        SharedPreferences prefs = context.getSharedPreferences("SessionCache", Context.MODE_PRIVATE);

        // A second call keeps the existing session; the getStore result is discarded.
        if (session != null) {
            session.getStore();
            return;
        }

        // If the constructor throws, session stays null and the guarded getters keep returning
        // defaults. If refreshConsumer throws, the session is kept but not refreshed. Either way
        // the exception is dropped without logging.
        try {
            session = new UserPreferences(prefs);
            // refreshConsumer runs only when the preferences already hold a store.
            if (session.getStore() != null) {
                session.refreshConsumer();
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The clearing happens inside the RequestSender.execute callback, so true is returned before
     * anything is cleared. The order is: AppSettings caches, the stored user login (clearSession),
     * the session itself, then the caller's completion.
     */
    public synchronized boolean logout(final CompletionCallback completion) {

        RequestSender.execute(new CompletionCallback() {
            public boolean onComplete() {
                AppSettings.getInstance().clearCaches();
                clearSession();
                session.clearSession();
                completion.onComplete();
                return true;
            }
        });

        return true;
    }

    /**
     * Same sequence as logout, except clearSession() is skipped, so the stored user login is kept.
     */
    public synchronized boolean logoutWithoutCache(final CompletionCallback completion) {
        RequestSender.execute(new CompletionCallback() {
            public boolean onComplete() {
                AppSettings.getInstance().clearCaches();
                session.clearSession();
                completion.onComplete();
                return true;
            }
        });

        return true;
    }

    /**
     * Goes further than logout: AppSettings storage and caches are reset, and the session's flags,
     * user login and session data are cleared before the completion runs. No value is returned.
     */
    public synchronized void logoutAndClear(final CompletionCallback completion) {
        RequestSender.execute(new CompletionCallback() {
            public boolean onComplete() {
                AppSettings.getInstance().resetStorage();
                AppSettings.getInstance().clearCaches();
                session.resetFlags();
                session.clearUserLogin();
                session.clearSession();
                completion.onComplete();
                return true;
            }
        });
    }

    /**
     * Only relays the completion through RequestSender.execute; neither the session nor
     * AppSettings is touched here.
     */
    public synchronized boolean clearCache(final CompletionCallback completion) {
        RequestSender.execute(new CompletionCallback() {
            public boolean onComplete() {
                completion.onComplete();
                return true;
            }
        });

        return true;
    }

    /**
     * From here to isDisabled, each method returns one session flag unchanged or negated. Those
     * without a null check throw when initSession has not produced a session; the others return
     * false.
     */
    public synchronized boolean isHidden() { return session.saveLoginToRegistered(); }

    public boolean isActive() {
        return session.isReadOnly();
    }

    public synchronized boolean isBlocked() {
        return session.restoreVirtualPassword();
    }

    public synchronized boolean isGuest() {
        // Negates the session flag, so with a session present exactly one of isGuest and
        // session.isPasswordLost() is true.
        return !session.isPasswordLost();
    }

    public boolean isSyncing() { return session != null && session.isGuest(); }

    public boolean isLockedOut() {
        // True without a session or once the consumer flag counter reaches 3. For example, 2 gives
        // false and 3 gives true. getAttempts returns the same counter.
        return session == null || session.getConsumerFlags() >= 3L;
    }

    public synchronized boolean hasLinkedAccounts() { return session.isPushServiceEnabled(); }

    public synchronized boolean hasPin() { return session.restoreVirtualLogin(); }

    /**
     * The boolean from the session call is discarded; restorePassword below does the same.
     */
    public synchronized void restoreLogin() { session.restoreVirtualLogin(); }

    public synchronized void restorePassword() { session.restoreVirtualPassword(); }

    public boolean isRegistering() {
        // True when the session holds at least one pending registration; SessionStateView.getItems
        // returns the same list.
        return session != null && !session.getPendingRegistrations().isEmpty();
    }

    public boolean isPhoneVerified() { return session != null && session.isFirstUse(); }

    public boolean isLanguageSet() { return session != null && session.isAnonymous(); }

    public boolean isSecured() {
        return session != null && session.isSynchronized();
    }

    public boolean isBackupEnabled() { return session != null && session.isNotificationsEnabled(); }

    public boolean isPasswordSet() { return session != null && session.isActivated(); }

    public boolean isPendingVerification() { return session != null && session.isLoggedIn(); }

    public boolean isSaved() { return session != null && session.isTrialActive(); }

    public boolean isMarketingAllowed() { return session.hasActiveProducts(); }

    public boolean isAuthenticated() {return session != null && session.isTermsMissing(); }

    /**
     * Same value as isPasswordSet, but boxed.
     */
    public Boolean isVerified() { return session != null ? session.isActivated() : Boolean.FALSE; }

    public Boolean getChangersEnabled() { return session != null ? session.getLoginFlag() : Boolean.FALSE; }

    public boolean isDisabled() { return session != null && session.saveLoginToVirtual(); }

    /**
     * Sends a one-entry keystore dict through updateDict without using the cache. Its value is the
     * literal text "{timestamp}"; nothing here substitutes a time.
     */
    public void refreshConsumer(TrafficItemFilter filter) {
        HashMap<String, Object> dict = new HashMap<String, Object>(1);
        dict.put("_TERMS", "{timestamp}");
        updateDict(filter, dict, "force_skip_cache");
    }

    /**
     * Unlike the other consumer requests, no queryBeforeAction is made first. The shop credentials
     * are the merchant name and phone, not the merchant id and key. The stored user login is
     * cleared and the user reset before the request is built.
     */
    public synchronized void register(TrafficItemFilter completion, HashMap<String, Object> values, String cache) {

        session.clearUserLogin();
        session.resetUser();

        // Builds the same one-entry keystore payload that refreshConsumer sends through
        // updateDict.
        HashMap<String, Object> dict = new HashMap<String, Object>(1);
        dict.put("_TERMS", "{timestamp}");

        PayloadBuilder builder = new PayloadBuilder();
        builder.reset();
        Set<Map.Entry<String, Object>> set = dict.entrySet();
        for(Map.Entry<String, Object> entry: set) {
            builder.put(entry.getKey(), entry.getValue());
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("consumer_dict_keystore", builder.build());

        RequestChain chain = new RequestChain(completion, true);
        ApiRequest request = new ApiRequest("consumerset", ApiParams.defaultParams(), ApiParams.updateParams(), cache, null);
        request.setSession("register");
        request.setShopId(PaymentSdk.getInstance().getMerchantName());
        request.setShopPassword(PaymentSdk.getInstance().getMerchantPhone());

        // Writes into the caller's map, so the caller sees the current language and receipt=true
        // added after the call.
        values.put("consumer_str_language", PaymentSdk.getInstance().getCurrentLanguage());
        values.put("consumer_bool_receipt", true);
        request.putAll(values);
        request.putAll(data);
        chain.enqueue(request);
        chain.start(PaymentSdk.getInstance().getBaseUrl());
    }

    public synchronized void loadConsumer(final ResponseCallback completion, final HashMap<String, Object> values, final String cache, final Boolean asLogin) {

        // Every reply is forwarded to the completion's onSuccess, including unsuccessful ones
        // delivered here. Only the failure path calls onFailure.
        final ResponseCallback callback = new ResponseCallback() {
            @Override
            public boolean onSuccess(ApiResponse response) {
                if (response.isSuccess()) {

                    // For a successful reply carrying a profile, the verify methods, the reply
                    // JSON and the email-scoped local cache are stored before the completion hears
                    // anything.
                    UserProfile profile = response.getDataAs(UserProfile.class);
                    if (profile != null) {
                        storeVerifyMethods(profile);
                        JSONObject json = response.getJson();
                        storeConsumerJson(json);
                        UserManager.this.cache.setScope(profile.getEmail(), PaymentSdk.getInstance().getContext());

                        // The value of getPhoneNumber is used as a language code, and only if it
                        // has at least two characters. If the stored language already contains it
                        // as a substring, nothing is written. For example, stored "en_US" with
                        // "en" is left alone, while "fi" leads to setLanguage("fi").
                        String language = profile.getPhoneNumber();
                        if (language != null && language.length() >= 2) {
                            if (isLanguageSet() && getConsumerLanguage().contains(language)) {

                            } else {

                                setLanguage(language);
                            }
                        }
                    }

                    // A non-empty profile is handed to handleConsumerGetResult, which may send a
                    // follow-up query before the completion is called. Otherwise the completion
                    // gets the reply at once.
                    UserProfile data = response.getDataAs(UserProfile.class);
                    if (data != null && !data.isEmpty()) {
                        return handleConsumerGetResult(response, completion);
                    }
                }

                return completion.onSuccess(response);
            }

            @Override
            public boolean onFailure(ApiResponse response) {
                completion.onFailure(response);
                return true;
            }
        };

        PaymentSdk.getInstance().queryBeforeAction(new PaymentSdk.ReadyCallback() {

            public void onReady(boolean status, ApiResponse response) {

                // When the SDK is not ready, its response goes to onSuccess, not onFailure, so
                // callers must check the response itself.
                if (!status) {
                    completion.onSuccess(response);
                    return;
                }
                RequestSender sender = new RequestSender(PaymentSdk.getInstance().getBaseUrl(), callback);
                ApiRequest request = new ApiRequest("consumerget", ApiParams.defaultParams(), new ConsumerParser(), cache, null);
                // asLogin is unboxed here, so it must not be null.
                if (asLogin) {
                    request.setSession("login");
                }
                // The caller's values are added last, so they can replace login_identity or any
                // other key set above.
                request.put("login_identity", getLoginIdentity());
                request.setShopId(PaymentSdk.getInstance().getMerchantId());
                request.setShopPassword(PaymentSdk.getInstance().getMerchantKey());
                request.putAll(values);
                sender.send(request);
            }
        });
    }

    public synchronized void updateConsumer(final TrafficItemFilter completion, final HashMap<String, Object> values, final String cache) {

        // Each reply passes through applyConsumerResponse before the caller's filter sees it.
        // applyConsumerResponse skips failed and cached replies.
        final TrafficItemFilter filter = new TrafficItemFilter() {
            @Override
            public boolean matches(ApiResponse response) {
                applyConsumerResponse(response);
                return completion.matches(response);
            }
        };

        PaymentSdk.getInstance().queryBeforeAction(new PaymentSdk.ReadyCallback() {
            public void onReady(boolean success, ApiResponse response) {
                // When the SDK is not ready, the caller's filter gets the SDK response directly,
                // without the applyConsumerResponse step.
                if (!success) {
                    completion.matches(response);
                    return;
                }

                RequestChain chain = new RequestChain(filter, true);

                ApiRequest request = new ApiRequest("consumerset", ApiParams.defaultParams(), ApiParams.updateParams(), cache, null);
                request.put("login_identity", getLoginIdentity());
                request.setShopId(PaymentSdk.getInstance().getMerchantId());
                request.setShopPassword(PaymentSdk.getInstance().getMerchantKey());
                request.putAll(values);
                chain.enqueue(request);
                chain.start(PaymentSdk.getInstance().getBaseUrl());
            }
        });
    }

    /**
     * Decides whether a successful consumerget needs a follow-up "query" request before the caller
     * is told. It is reached from loadConsumer only.
     */
    private boolean handleConsumerGetResult(final ApiResponse result, final ResponseCallback completion) {

        if (result == null) {
            // A missing reply becomes a failure with code 1.
            return completion.onFailure(new ApiResponse("consumerget", 1, ""));
        }

        // getData is cast unchecked; anything other than a UserProfile throws ClassCastException.
        final UserProfile prof = (UserProfile) result.getData();

        if (result.isSuccess()) {
            storeVerifyMethods(prof);
        }

        // Final replies are recorded in AppSettings under their request name and passed on without
        // a query.
        if (result.isFinal()) {
            ApiRequest request = result.getRequest();
            AppSettings.getInstance().recordResponse(request.getRequestName(), result);
            return completion.onSuccess(result);
        }

        // A successful, non-empty profile triggers a query keyed by the profile's middle name. The
        // caller hears back only when that query answers.
        if (result.isSuccess() && prof != null && !prof.isEmpty()) {

            final ResponseCallback callback = new ResponseCallback() {
                @Override
                public boolean onSuccess(ApiResponse response) {

                    // Maps the query state onto the original consumerget reply. "accept" attaches
                    // the profile to the query response but returns the original result. "reject"
                    // and "error" report the original result as a failure. "pending" rewrites the
                    // original result's status and message. Any other state returns true without
                    // calling the completion.
                    switch (response.getState()) {
                        case "accept":
                            response.setProfile(prof);
                            return completion.onSuccess(result);
                        case "reject":
                        case "error":
                            // Inside onSuccess, result is the captured consumerget reply, so this
                            // onFailure call forwards that reply rather than the query response.
                            return onFailure(result);
                        case "pending":
                            result.setStatus("pending");
                            result.setMessage(response.getMessage());
                            result.setProfile(prof);
                            return completion.onSuccess(result);
                    }

                    return true;
                }

                @Override
                public boolean onFailure(ApiResponse result) {
                    return completion.onFailure(result);
                }
            };

            String name = prof.getMiddleName();
            // With an empty middle name no query is sent, true is returned and the completion is
            // never called.
            if (!name.isEmpty()) {
                queryRegister(callback, name, null);
            }

            return true;
        }

        // Reached for failed replies and empty profiles; both go to onSuccess.
        return completion.onSuccess(result);
    }

    /**
     * Sends a "query" request whose id is the given virtual value. The login identity is read from
     * the session without a null check, and the shop credentials are the merchant name and phone.
     */
    public synchronized void queryRegister(final ResponseCallback callback, final String virtual, final String cache) {


        PaymentSdk.getInstance().queryBeforeAction(new PaymentSdk.ReadyCallback() {
            public void onReady(boolean success, ApiResponse result) {

                // As elsewhere, the not-ready response is delivered through onSuccess.
                if (!success) {
                    callback.onSuccess(result);
                    return;
                }

                RequestSender sender = new RequestSender(PaymentSdk.getInstance().getBaseUrl(), callback);
                ApiRequest request = new ApiRequest("query", ApiParams.defaultParams(), new ConsumerParser(), cache, null);
                request.put("id", virtual);
                request.put("login_identity", session.getUserLogin());
                request.setShopId(PaymentSdk.getInstance().getMerchantName());
                request.setShopPassword(PaymentSdk.getInstance().getMerchantPhone());
                sender.send(request);
            }
        });
    }

    /**
     * Sent without a queryBeforeAction check and always without the cache.
     * consumer_delete_safe=true is set.
     */
    public void deleteConsumer(final ResponseCallback callback) {

        RequestSender sender = new RequestSender(PaymentSdk.getInstance().getBaseUrl(), new ResponseCallback(){

            @Override
            public boolean onSuccess(ApiResponse response) {

                // The session is logged out only on a successful reply, and before the caller
                // hears of it. Unsuccessful replies are routed to the caller's onFailure. Both
                // paths return false to the sender.
                if (response.isSuccess()) {
                    session.logout();
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }

                return false;
            }

            @Override
            public boolean onFailure(ApiResponse result) {
                callback.onFailure(result);
                return false;
            }
        });
        ApiRequest request = new ApiRequest("consumerset", ApiParams.defaultParams(), ApiParams.updateParams(), "force_skip_cache", null);
        request.put("login_identity", getLoginIdentity());
        request.put("consumer_delete_safe", true);
        request.setShopId(PaymentSdk.getInstance().getMerchantId());
        request.setShopPassword(PaymentSdk.getInstance().getMerchantKey());
        sender.send(request);
    }

    /**
     * Returns the same list getLoginOptions searches for "google"; storeVerifyMethods writes the
     * verify types through a different session setter.
     */
    public ArrayList<String> getVerifyMethods() { return session.getExternalIds(); }

    public ArrayList<BoughtProduct> getAccountList() { return session.getActiveProducts(); }

    public PreferenceStore getStateView() { return stateView; }

    public ArrayList<PaymentAccount> getAccounts() { return session.getAccounts(); }

    /**
     * From here to getCountry, each getter returns one session string, or "" when there is no
     * session. getOtpKey has no such guard.
     */
    public String getPhone() { return session != null ? session.getLoginIdentity() : ""; }

    public String getToken() { return session != null ? session.getLoginPassword() : ""; }

    public String getEmail() { return session != null ? session.getVirtualCode() : ""; }

    public String getConsumerLanguage() { return session != null ? session.getStoredLanguage() : ""; }

    public String getAccountKey() { return session != null ? session.getCurrency() : ""; }

    public String getFcmToken() { return session != null ? session.getRefreshToken() : ""; }

    public String getCacheKey() { return session != null ? session.getVirtualEmail() : ""; }

    public String getOtpKey() { return session.getConsumerNumber(); }

    public String getUserId() { return session != null ? session.getVirtualName() : ""; }

    public String getNickname() { return session != null ? session.getLoginName() : ""; }

    public String getCountry() { return session != null ? session.getTimezone() : ""; }

    /**
     * The session's JSON is read twice. Without it, a new empty object is returned each time, so
     * writes to that object are lost.
     */
    public JSONObject getConsumerData() { return session != null && session.getConsumerData() != null ? session.getConsumerData() : new JSONObject(); }

    /**
     * Falls back to "" both when the key is absent and when there is no consumer data.
     */
    public String getChangersUuid() { return getConsumerData().optString("consumer_str_changers_uuid", ""); }

    public synchronized PaymentAccount findBonusAccount(String accountNumber) { return session.findBonusConsumer(accountNumber); }

    public String getEncryptedValue(String key) { return session.getKeyValue(key); }

    /**
     * Same counter isLockedOut compares with 3; 0 without a session.
     */
    public int getAttempts() { return session != null ? session.getConsumerFlags() : 0; }

    public int getCounter() { return session != null ? session.getEntryCount() : 0; }

    public boolean hasThemeMode() { return session != null && session.getStore() != null && session.getStore().isConsumerDarkMode(); }

    /**
     * Without a session, every account reports state 3.
     */
    public int getAccountStatus(String account) { return session != null ? session.getLicenseState(account) : 3; }

    public LocalPreferences getCache() { return cache; }

    public boolean isInitialized() { return session.isReceiptEnabled();}

    public boolean isBusy() { return session.isVirtualUser(); }

    public boolean isSessionRenewable() { return session.hasValidLogin(); }

    public void resetSessionState() { session.resetUser(); }

    /**
     * From here to setLastLoginId, each method forwards to one session call and does nothing when
     * initSession has not produced a session.
     */
    public synchronized void resetCounters() {
        if (session != null) {
            session.resetCache();
        }
    }

    public synchronized void clearPending() {
        if (session != null) {
            session.resetFlags();
        }
    }

    public void clearSession() {
        if (session != null) {
            session.clearUserLogin();
        }
    }

    public void lockSession() {
        if (session != null && !session.isAutoRenew()) {
            session.setLoggedIn(false);
        }
    }

    public void flushStorage() {
        if (session != null) {
            session.resetRegistration();
        }
    }

    public void setLastLoginId(String login) {
        if (session != null) {
            // Called by the login filter with the profile's email, so the value stored here is
            // that email.
            session.setTermsVersion(login);
        }
    }

    /**
     * A non-empty list is stored as a JSON array string. For example, ["emailverify","smsverify"]
     * is passed to setRegistrationId as the text ["emailverify","smsverify"]. An empty list calls
     * resetSettings instead. A null list throws.
     */
    private void storeVerifyMethods(UserProfile profile) {
        List<String> methods = profile.getVerifyTypes();
        if (methods.size() > 0) {
            boolean emailVerify = methods.contains("emailverify");
            boolean smsVerify = methods.contains("smsverify");
            boolean bankId = methods.contains("onnistuu");

            JSONArray entries = new JSONArray();

            for (String method : methods) {
                entries.put(method);
            }

            entries.toString();

            session.setRegistrationId(entries.toString());
        } else {
            session.resetSettings();
        }
    }

    /**
     * The message defaults to AccountParser.parseAccountId's text. If any account id in the reply
     * matches a session account, the first match's type picks the message instead. The ids come
     * from a HashMap's key set, whose order is unspecified, so with several matches which one
     * comes first depends on that order and on matchConsumers.
     */
    public String getAccountMessage(JSONObject json) {
        String defaultMessage = AccountParser.parseAccountId(json);
        HashMap<String, HashMap<String, String>> accounts =  AccountParser.parseAccountMap(json);
        ArrayList<PaymentAccount> matchedAccounts = getAccountsByIds(new ArrayList<>(accounts.keySet()));
        PaymentAccount selected = matchedAccounts.size() > 0 ? matchedAccounts.get(0) : null;
        String message = selected != null ? AccountParser.buildMessage(json, selected.getAccountType()) : defaultMessage;
        return message;
    }

    // Profile fields kept on the backend's consumer: written with updateField, read from the last
    // consumer reply.
    public void setCountry(String country) { updateField("consumer_str_country", country, r -> true); }

    /**
     * Each of these setters sends one consumer_str_* key through updateField and ignores the
     * reply. updateField and then updateConsumer each call queryBeforeAction, so the readiness
     * check runs twice before the consumerset request.
     */
    public void setAddress(String address) { updateField("consumer_str_address", address, r -> true); }

    public void setCity(String city) { updateField("consumer_str_city", city, r -> true); }

    public void setZip(String zip) { updateField("consumer_str_zip", zip, r -> true); }

    public void setPhone(String phone) { updateField("consumer_str_telephone", phone, r -> true); }

    public void setNickname(String nickname) { updateField("consumer_str_nickname", nickname, r -> true); }

    /**
     * Reads the consumer JSON stored from the last applied reply, so a value sent by setCity
     * appears here only after a successful, non-cached reply stores it.
     */
    public String getCity() { return session != null ? session.getConsumerString("consumer_str_city", "") : ""; }

    public String getZip() { return session != null ? session.getConsumerString("consumer_str_zip", "") : ""; }

    /** The product's price for the selected account's type, as text. */
    public String getPriceText(JSONObject product) {
        // Without a selected account, the price is looked up for the account type "".
        // String.valueOf turns whatever getPrice returns into text.
        PaymentAccount account = getSelectedAccount();
        return String.valueOf(AccountParser.getPrice(product, account != null ? account.getAccountType() : ""));
    }

    public ArrayList<PaymentAccount> getAccountsByIds(ArrayList<String> accountIds) { return session.matchConsumers(accountIds); }

    /**
     * uuid is only checked for being non-empty. The result is true when decrypting encryptedData
     * with the SDK device id yields non-empty text.
     */
    public boolean hasMatchingAccount(String uuid, String encryptedData) {

        if (encryptedData == null || encryptedData.isEmpty()) {
            return false;
        }

        if (uuid == null || uuid.isEmpty()) {
            return false;
        }

        CryptoUtil cp = new CryptoUtil();
        String parsed = cp.decrypt(encryptedData, PaymentSdk.getInstance().getDeviceId());
        return !parsed.isEmpty();
    }

    /**
     * Used as login_identity by most consumer requests; setDeviceId writes the session value read
     * here.
     */
    public String getLoginIdentity() {
        return session != null ? session.getUserLogin() : "";
    }

    /**
     * No null check: throws without a session.
     */
    public synchronized PaymentAccount getSelectedAccount() {
        return session.getPrimaryAccount();
    }

    // session values
    public synchronized void setConsumerId(String consumerId) { if (session != null) { session.setRegistrationToken(consumerId); } }

    /**
     * Writes the session's user login, so it changes what getLoginIdentity returns and what the
     * next requests send as login_identity.
     */
    public synchronized void setDeviceId(String deviceId) { if (session != null) { session.setUserLogin(deviceId); } }

    public synchronized void setAccountId(String accountId) {
        if (session != null) {
            session.setSupportKey(accountId);
        }
    }

    public synchronized void setRegistrationId(String registrationId) {
        if (session != null) {
            session.setCountry(registrationId);
        }
    }

    public synchronized void setSessionId(String sessionId) {
        if (session != null) {
            session.setVirtualToken(sessionId);
        }
    }

    public void setBiometric(Boolean enabled) {
        if (session != null) {
            session.setRememberFlag(enabled);
        }
    }

    /**
     * Also called by loadConsumer when a reply carries a language different from the stored one.
     */
    public synchronized void setLanguage(String language) {
        if (session != null) {
            session.setPreferredLanguage(language);
        }
    }

    public synchronized void setAutoLogin(boolean enabled) {
        if (session != null) {
            session.setNotified(enabled);
        }
    }

    /**
     * setSessionFlag below writes the same session setter.
     */
    public synchronized void setAutoSync(boolean enabled) {
        if (session != null) {
            session.setSynchronizedFlag(enabled);
        }
    }

    /**
     * Writes the same session flag that lockSession clears and resetLoginState sets.
     */
    public void setPrivacyAccepted(boolean accepted) {
        if (session != null) {
            session.setLoggedIn(accepted);
        }
    }

    /**
     * Stores through setCount, while getPinLength reads getUseFingerprintSensor.
     */
    public synchronized void setPinLength(int pinLength) { if (session != null) { session.setCount(pinLength); } }

    /** The fingerprint opt-in that setPinLength writes: 1 on, 0 off. */
    public synchronized int getPinLength() { return session != null ? session.getUseFingerprintSensor() : 0; }

    public synchronized void setRetryCount(int count) { if (session != null) { session.setRetryCount(count); } }

    public void setPinCode(String pinCode) { if (session != null) { session.setRegisteredLogin(pinCode); } }

    /**
     * Writes the same session password field as setPassword. It therefore replaces the credential
     * that getOtp, isAccountReady and an argument-less login read.
     */
    public void setProductId(String productId) {
        if (session != null) {
            session.setPassword(productId);
        }
    }

    public void setRefreshToken(String refreshToken) {
        if (session != null) {
            session.setVirtualPassword(refreshToken);
        }
    }

    /**
     * Unlike the other getters, it returns null rather than "" when there is no session, and logs
     * an error.
     */
    public synchronized String getOtp() { if (session != null) return session.getPassword(); else { Log.e(TAG, "cannot getOTP. Connection is missing..!"); return null; }
    }

    public void setSecret(String secret) { if (session != null) { session.setVirtualLogin(secret); }
    }

    /**
     * Called by the login filter with the accepted password and by updatePassword after the server
     * stores a new one. Without a session, the value is only logged as missing.
     */
    public void setPassword(String password) {


        if (session != null)
            session.setPassword(password);
        else
            Log.e(TAG, "cannot store PW / OTP. Connection is missing..!");
    }

    /**
     * No null check; sets the sync count to 0 and the logged-in flag to true.
     */
    public void resetLoginState() {
        session.setSyncCount(0);
        session.setLoggedIn(true);
    }

    /**
     * No null check, unlike the setters around it.
     */
    public void setUpgradeRequired(boolean upgrade) { session.setLost(upgrade); }

    public void setRememberMe(boolean remember) { if (session != null) { session.setLocked(remember); } }

    public void setVerified(boolean state) {
        if (session != null) {
            session.setActivated(state);
        }
    }

    /**
     * Reads the flag applyDebugFlags writes from the DEBUG_1 login method. It is false without a
     * session or store.
     */
    public boolean isAppLoggerEnabled() {
        if (session != null) {
            UserData store = session.getStore();
            if (store != null) {
                return store.isAppLoggerEnabled();
            }
        }

        return false;
    }

    public synchronized void setSessionFlag(boolean flag) { if (session != null) { session.setSynchronizedFlag(flag); } }

    /**
     * No null check; applyConsumerResponse performs the same session write for non-cached
     * successful replies.
     */
    public void storeConsumerJson(JSONObject json) {
        session.updateConsumer(json);
    }

    /**
     * A null token counts as "". The change is detected against getRefreshToken (the value
     * getFcmToken returns), while the new value is written through setVirtualEmail.
     */
    public void onFcmTokenChanged(String fcmToken) {

        if (session == null) {
            return;
        }

        new StringBuilder().append("New fcm token: ").append(fcmToken).append(" prev was: ").append(session.getRefreshToken());

        String newToken = fcmToken == null ? "" : fcmToken;
        // An unchanged token causes no write and no request.
        if (session.getRefreshToken().equals(newToken)) {
            // no change in fcm
            return;
        }

        session.setVirtualEmail(newToken);
        // The server is updated only when the session is logged in, its trial is active and
        // isGuest() is true.
        if (session.isLoggedIn() && session.isTrialActive() && isGuest()) {
            syncFcmToken();
        }
    }

    /**
     * Sends the session's getRefreshToken value as consumer_fcm_token. Failures are only logged.
     * The readiness check runs here and again inside updateConsumer.
     */
    private synchronized void syncFcmToken() {
        new StringBuilder().append("Updating FCM token to: ").append(session.getRefreshToken());
        PaymentSdk.getInstance().queryBeforeAction(new PaymentSdk.ReadyCallback() {
            public void onReady(boolean success, ApiResponse result) {
                if (!success) {
                    Log.e(TAG, "Error updating consumer");
                    return;
                }

                HashMap<String, Object> data = new HashMap<>();
                data.put("consumer_fcm_token", session.getRefreshToken());

                updateConsumer(new TrafficItemFilter() {
                    public boolean matches(ApiResponse result) {
                        if (!result.isSuccess()) {
                            Log.e(TAG, "Failed to update FCM token");
                        }
                        return true;
                    }
                }, data, "force_skip_cache");
            }
        });
    }

    /**
     * Sends the flag as consumer_push_serviceinfo. As with syncFcmToken, failures are only logged
     * and the caller gets no result.
     */
    public void setPushSubscription(final boolean allow) {
        PaymentSdk.getInstance().queryBeforeAction(new PaymentSdk.ReadyCallback() {
            public void onReady(boolean success, ApiResponse result) {
                if (!success) {
                    Log.e(TAG, "Error updating consumer");
                    return;
                }

                HashMap<String, Object> data = new HashMap<>();
                data.put("consumer_push_serviceinfo", allow);

                updateConsumer(new TrafficItemFilter() {
                    public boolean matches(ApiResponse result) {
                        if (!result.isSuccess()) {
                            Log.e(TAG, "Failed to update FCM topic subscription allow");
                        }
                        return true;
                    }
                }, data, "force_skip_cache");
            }
        });
    }

    /**
     * Empty credentials make login use the stored login identity and password, with update=false.
     */
    public synchronized void autoLogin(TrafficItemFilter completion) {
        HashMap<String, String> ref = EventLogger.createReferenceMap("login", "Auto login");
        login(completion, "", "", ref);
    }

    public synchronized void login(final TrafficItemFilter completion, String username, String password, final HashMap<String, String> reference) {

        // Without an API URL, the completion gets a consumerget response with code 8194
        // synchronously, and nothing is sent.
        final String baseUrl = PaymentSdk.getInstance().getApiUrlValue();
        if (baseUrl == null || baseUrl.length() == 0) {
            completion.matches(new ApiResponse("consumerget", 8194, ""));
            return;
        }

        boolean update = true;
        // If either value is empty, both are replaced by the stored ones. For example, username
        // "a" with password "" logs in with the stored login and password, not with "a".
        if (username.isEmpty() || password.isEmpty()) {
            update = false;
            username = session.getUserLogin();
            password = session.getPassword();
        } else if (username.equals(session.getUserLogin())) {
            session.resetUser();
        }

        runLoginFlow(completion, username, password, reference, update);
    }

    /**
     * userId is passed on as the login_identity of the transactions request; the oauth request
     * itself carries only the provider and token.
     */
    public synchronized void loginWithOauth(final TrafficItemFilter completion, final String userId, final String token, final String provider, final HashMap<String, String> reference) {

        PaymentSdk.getInstance().queryBeforeAction(new PaymentSdk.ReadyCallback() {
            public void onReady(boolean status, ApiResponse result) {
                oauthLoginAndGetTransactions(completion, reference, provider, token, userId, status, result);
            }});
    }

    /**
     * First sends a consumerget with the old password when one is given. Its onSuccess then sends
     * the new password through updateConsumer, whatever the consumerget reply's isSuccess. The
     * caller hears only the second reply, or the first on failure.
     */
    public synchronized void updatePassword(final TrafficItemFilter completion, final String old, final String new_, final String cache) {


        final ResponseCallback callback = new ResponseCallback() {
            @Override
            public boolean onSuccess(ApiResponse result) {
                applyConsumerResponse(result);

                HashMap<String, Object> values = new HashMap<String, Object>();
                values.put("consumer_str_password", new_);
                // The new password is stored where the login reads it once the server has it.
                updateConsumer(r -> { if (r.isSuccess()) setPassword(new_); return completion.matches(r); }, values, "force_skip_cache");
                return true;
            }
            @Override
            public boolean onFailure(ApiResponse result) {
                completion.matches(result);
                return true;
            }
        };


        PaymentSdk.getInstance().queryBeforeAction(new PaymentSdk.ReadyCallback() {
            public void onReady(boolean success, ApiResponse response) {
                if (!success) {
                    completion.matches(response);
                    return;
                }

                RequestSender sender = new RequestSender(PaymentSdk.getInstance().getBaseUrl(), callback);
                // The caller's cache key applies here; the password write that follows always
                // bypasses the cache.
                ApiRequest request = new ApiRequest("consumerget", ApiParams.defaultParams(), new ConsumerParser(), cache, null);
                request.setShopId(PaymentSdk.getInstance().getMerchantId());
                request.setShopPassword(PaymentSdk.getInstance().getMerchantKey());
                request.put("login_identity", session.getUserLogin());
                if (old != null) {
                    request.put("login_password", old);
                }
                sender.send(request);
            }
        });
    }

    /**
     * Throws InvalidParameterException synchronously for a null or empty dict, before any request.
     * Otherwise every entry is packed into one consumer_dict_keystore value.
     */
    public synchronized void updateDict(TrafficItemFilter completion, HashMap<String, Object> dict, String cache) {

        if (dict == null || dict.size() == 0) {
            throw new InvalidParameterException("Dict must contain values.");
        }

        PayloadBuilder builder = new PayloadBuilder();
        builder.reset();
        Set<Map.Entry<String, Object>> set = dict.entrySet();
        for(Map.Entry<String, Object> entry: set) {
            builder.put(entry.getKey(), entry.getValue());
        }

        HashMap<String, Object> values = new HashMap<>();
        values.put("consumer_dict_keystore", builder.build());
        updateConsumer(completion, values, cache);
    }

    /**
     * The reply goes to the caller through the chain without applyConsumerResponse, so nothing is
     * stored in the session here. withSession is unboxed and must not be null.
     */
    public synchronized void fetchConsumer(final TrafficItemFilter completion, final String cache, final String reference, final Boolean withSession) {

        PaymentSdk.getInstance().queryBeforeAction(new PaymentSdk.ReadyCallback() {

            public void onReady(boolean success, ApiResponse response) {
                if (!success) {
                    completion.matches(response);
                    return;
                }

                RequestChain chain = new RequestChain(completion, true);

                ApiRequest request = new ApiRequest("consumerget", ApiParams.defaultParams(), ApiParams.updateParams(), cache, null);
                if (withSession) {
                    request.setSession("login");
                }
                request.put("login_identity", getLoginIdentity());
                request.put("reference", reference);
                request.setShopId(PaymentSdk.getInstance().getMerchantId());
                request.setShopPassword(PaymentSdk.getInstance().getMerchantKey());
                chain.enqueue(request);
                chain.start(PaymentSdk.getInstance().getBaseUrl());
            }
        });
    }

    /**
     * Unlike the consumer requests, no shop id or password is set on this request.
     */
    public synchronized void fetchTransactions(final TrafficItemFilter completion, final String reference, final String cache) {

        PaymentSdk.getInstance().queryBeforeAction(new PaymentSdk.ReadyCallback() {

            public void onReady(boolean success, ApiResponse response) {
                if (!success) {
                    completion.matches(response);
                    return;
                }

                RequestChain chain = new RequestChain(completion, true);

                ApiRequest request = new ApiRequest("consumertransaction", ApiParams.defaultParams(), ApiParams.transactionParams(), cache, null);
                request.put("login_identity", getLoginIdentity());
                request.put("query_display", true);
                request.put("reference", reference);
                chain.enqueue(request);
                chain.start(PaymentSdk.getInstance().getBaseUrl());
            }
        });
    }

    /**
     * The completion receives the consumerset reply after updateConsumer has applied it.
     */
    public synchronized void updateField(final String key, final String value, final TrafficItemFilter completion) {

        PaymentSdk.getInstance().queryBeforeAction(new PaymentSdk.ReadyCallback() {

            public void onReady(boolean success, ApiResponse response) {
                if (!success) {
                    completion.matches(response);
                    return;
                }

                HashMap<String, Object> values = new HashMap<String, Object>();
                values.put(key, value);
                updateConsumer(completion, values, "force_skip_cache");
            }
        });
    }

    /**
     * Queues two requests on one chain. The first is a login consumerget whose filter stores the
     * session state. The second is a consumertransaction for the same username. The reference map
     * goes into each ApiRequest's constructor, while each request also gets its own "reference"
     * parameter from EventLogger.
     */
    private void loginAndGetTransactions(final TrafficItemFilter completion, final HashMap<String, String> reference, final String username, final String password, final boolean update, boolean status, ApiResponse result) {

        if (!status) {
            completion.matches(result);
            return;
        }

        RequestChain chain = new RequestChain(completion, true);

        ApiRequest request = new ApiRequest("consumerget", ApiParams.defaultParams(), new ConsumerParser(), "force_skip_cache", reference);
        request.setSession("login");
        request.put("login_identity", username);
        request.put("login_password", password);
        request.put("reference", EventLogger.createReference("login", "login of loginAndGetTransactions"));
        request.setShopId(PaymentSdk.getInstance().getMerchantId());
        request.setShopPassword(PaymentSdk.getInstance().getMerchantKey());

        // The login filter can add a keystore write through enqueueFirst while the chain is
        // running.
        chain.enqueueWithFilter(request, createLoginCallback(chain, update, password));

        request = new ApiRequest("consumertransaction", ApiParams.defaultParams(), ApiParams.transactionParams(), "force_skip_cache", reference);
        request.put("reference", EventLogger.createReference("login", "transactions of loginAndGetTransactions"));
        request.put("login_identity", username);
        request.put("query_display", true);

        // The transactions request carries no shop credentials.
        chain.enqueueWithFilter(request, createSkipCallback(chain));
        chain.start(PaymentSdk.getInstance().getBaseUrl());
    }

    /**
     * Same two-request chain as loginAndGetTransactions, but the first request is consumeroauth.
     * update is always true, so the account is reset. No password is passed, so the login filter
     * stores the reply's login_password. The shop credentials are the merchant name and phone.
     */
    private void oauthLoginAndGetTransactions(final TrafficItemFilter completion, final HashMap<String, String> reference, final String provider, final String token, final String phone, final boolean status, ApiResponse result) {

        if (!status) {
            completion.matches(result);
            return;
        }

        RequestChain chain = new RequestChain(completion, true);

        ApiRequest request = new ApiRequest("consumeroauth", ApiParams.defaultParams(), new ConsumerParser(), "force_skip_cache", reference);
        // The device language is sent when the SDK supports it; otherwise "en".
        request.put("consumer_str_language", resolveLanguage());
        request.setSession("login");
        request.put("provider", provider);
        request.put("token", token);
        request.setShopId(PaymentSdk.getInstance().getMerchantName());
        request.setShopPassword(PaymentSdk.getInstance().getMerchantPhone());
        request.put("reference", EventLogger.createReference("login", "login of loginAndGetTransactions"));
        chain.enqueueWithFilter(request, createLoginCallback(chain, true, null));

        request = new ApiRequest("consumertransaction", ApiParams.defaultParams(), ApiParams.transactionParams(), "force_skip_cache", reference);
        request.put("reference", EventLogger.createReference("login", "transactions of loginAndGetTransactions"));
        request.put("login_identity", phone);
        request.put("query_display", true);

        chain.enqueueWithFilter(request, createSkipCallback(chain));
        chain.start(PaymentSdk.getInstance().getBaseUrl());
    }

    private void applyConsumerResponse(ApiResponse result) {

        // Failed replies and replies served from cache leave the session as it is.
        if (!result.isSuccess() || result.isFromCache()) {
            return;
        }

        Object obj = result.getData();
        JSONObject jsonObject = result.getJson();

        // The JSON is stored before the profile-derived fields, so readers of getConsumerData see
        // the new reply even if the profile is missing.
        session.updateConsumer(jsonObject);

        // The class must be exactly UserProfile; subclasses are not treated as profiles.
        UserProfile prof = obj != null && obj.getClass().equals(UserProfile.class) ? (UserProfile)obj : null;
        if (prof != null) {
            storeVerifyMethods(prof);
            applyDebugFlags(prof);
        }
    }

    private void deleteCacheDirectory(String oldCacheKey) {

        if (oldCacheKey == null || oldCacheKey.isEmpty()) {
            return;
        }

        AppSettings settings = AppSettings.getInstance();
        settings.deleteDirectory(oldCacheKey);
    }

    /**
     * The logger flag is rewritten on every applied profile. A profile without DEBUG_1 turns
     * logging off in both the session store and the tracking manager.
     */
    private void applyDebugFlags(UserProfile prof) {

        if (prof == null) {
            return;
        }

        // debug logging is on when the profile lists the DEBUG_1 login method
        boolean enabled = false;
        ArrayList<String> items = prof.getLoginMethods();
        if (items != null) {
            for (String item : items) {
                if (item.equals("DEBUG_1")) {
                    enabled = true;
                    break;
                }
            }
        }

        // Throws if the session has no store.
        session.getStore().setAppLoggerEnabled(enabled);
        PaymentSdk.getInstance().getTrackingManagerValue().setDebug(enabled);
    }

    /**
     * A device language missing from the supported list becomes "en". For example, device "xx"
     * with supported ["en","fi"] gives "en".
     */
    private String resolveLanguage() {
        String lang = PaymentSdk.getInstance().getDeviceLanguage();
        List<String> lst = PaymentSdk.getInstance().getSupportedLanguages();
        if (!lst.contains(lang)) {
            lang = "en";
        }

        return lang;
    }

    private TrafficItemFilter createSkipCallback(final RequestChain chain) {
        TrafficItemFilter callback = new TrafficItemFilter() {
            @Override
            public boolean matches(ApiResponse result) {
                // Reply code 64 makes the filter return false; every other code returns true.
                if (result.getCode() == 64) {
                    return false;
                }
                return true;
            }
        };
        return callback;
    }

    private TrafficItemFilter createSmsVerifyCallback(final RequestChain chain, final UserProfile prof) {
        TrafficItemFilter callback = new TrafficItemFilter() {
            @Override
            public boolean matches(ApiResponse result) {
                // A code 16 reply carrying the smsverify flag gets the login profile attached, and
                // the filter returns false. Every other reply returns true.
                if (result.getCode() == 16 && result.hasFlag("smsverify")) {
                    result.setProfile(prof);
                    return false;
                }
                return true;
            }
        };
        return callback;
    }

    private TrafficItemFilter createLoginCallback(final RequestChain chain, final boolean update, final String password) {
        TrafficItemFilter callback = new TrafficItemFilter() {
            @Override
            public boolean matches(ApiResponse result) {

                // A code 64 reply returns false before any session or cache change.
                if (result.getCode() == 64) {
                    return false;
                }

                // Explicit credentials and oauth logins reset the stored account; an argument-less
                // login keeps it.
                if (update) {
                    session.resetAccount();
                }
                // The accepted password signs the consumer's later requests; a provider's login has
                // none, and the one-time password of its reply signs them.
                if (password != null) {
                    setPassword(password);
                } else {
                    setPassword(result.getJson().optString("login_password"));
                }

                UserProfile prof = result.getDataAs(UserProfile.class);

                // Stores the reply and its profile fields first, so the steps below read the
                // updated session.
                applyConsumerResponse(result);

                // getPhone returns the session's login identity. When it is non-empty and differs
                // from the new profile's email, that old cache directory is deleted. For example,
                // previous "a" and new "b" deletes "a", while previous "" deletes nothing.
                String previousCacheKey = getPhone();
                String keyToUse = prof.getEmail();

                if (previousCacheKey != null && !previousCacheKey.isEmpty() && !previousCacheKey.equals(keyToUse)) {

                    new StringBuilder().append("Deleting previous user cache directory: ").append(AppSettings.getInstance().getDirectoryPath(previousCacheKey));
                    deleteCacheDirectory(previousCacheKey);
                }

                cache.setScope(keyToUse, PaymentSdk.getInstance().getContext());

                // The login reply is handed to the chain as its fallback.
                chain.setFallback(result);

                // The profile's timezone field is compared with the local token. A difference
                // starts syncFcmToken, which sends the local value.
                if (!prof.getTimezone().equals(session.getRefreshToken())) {
                    new StringBuilder().append("FCM token server: ").append(prof.getTimezone()).append(" vs local: ").append(session.getRefreshToken()).append(" updating...");
                    syncFcmToken();
                }

                setLastLoginId(keyToUse);

                // The keystore write is added only when UserSession is not active, the API client
                // is enabled and PaymentSdk has a non-empty phone.
                if (!UserSession.getInstance().isActive() && PaymentSdk.getInstance().isEnabled()) {

                    String phone = PaymentSdk.getInstance().getPhone();
                    if (phone != null && !phone.isEmpty()) {

                        PayloadBuilder b1 = new PayloadBuilder();
                        b1.reset();
                        b1.put("virtual_email", phone);
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("consumer_dict_keystore", b1.build());

                        // Unlike the chain's other requests, this one is built inside the filter
                        // and signed with the merchant id and key.
                        ApiRequest request = new ApiRequest("consumerset", ApiParams.defaultParams(), ApiParams.updateParams(), "force_skip_cache", null);
                        request.put("login_identity", getLoginIdentity());
                        request.setShopId(PaymentSdk.getInstance().getMerchantId());
                        request.setShopPassword(PaymentSdk.getInstance().getMerchantKey());
                        request.putAll(data);
                        // Placed through enqueueFirst with the SMS-verify filter, which carries
                        // this login's profile.
                        chain.enqueueFirst(request, createSmsVerifyCallback(chain, prof));
                    }
                }

                return true;
            }
        };
        return callback;
    }

    /**
     * Defers the login chain until queryBeforeAction answers; a not-ready answer reaches the
     * completion unchanged.
     */
    private synchronized void runLoginFlow(final TrafficItemFilter completion, final String username, final String password, final HashMap<String, String> reference, final boolean update) {

        PaymentSdk.getInstance().queryBeforeAction(new PaymentSdk.ReadyCallback() {
            public void onReady(boolean status, ApiResponse result) {
                loginAndGetTransactions(completion, reference, username, password, update, status, result);
            }});
    }

    /**
     * Each method reads the session when called. hasKey, isReady, getPrefix, getItems and isDirty
     * use session without a null check, while the two JSON flags go through getConsumerData, which
     * tolerates a null session.
     */
    private class SessionStateView implements PreferenceStore {

        @Override
        public synchronized boolean hasKey(String key) {
            return session.hasLicense(key);
        }

        /**
         * Reads consumer_active from the stored reply; false when absent. isLoginRequired returns
         * this value.
         */
        @Override
        public boolean isEnabled() { return getConsumerData().optBoolean("consumer_active", false); }

        @Override
        public boolean isReady() { return session.getConsumerInfo().isReady(); }

        /**
         * Same telephone key that getAccountPhone reads.
         */
        @Override
        public String getPrefix() { return session.getConsumerString("consumer_str_telephone", ""); }

        /**
         * Reads consumer_phone_required, not whether anything is stored.
         */
        @Override
        public boolean isEmpty() { return getConsumerData().optBoolean("consumer_phone_required", false); }

        @Override
        public ArrayList<String> getItems() {return session.getPendingRegistrations(); }

        @Override
        public boolean isDirty() { return session.getConsumerInfo().isDirty(); }
    }

    // What the app-start flow asks of the stored consumer.

    /** The consumer's options and flags from its last reply. */
    public PreferenceStore getPreferenceStore() {
        // Returns the same object as getStateView.
        return stateView;
    }

    /** A login identity and password are stored, so the consumer can be logged in without asking. */
    public boolean isAccountReady() {
        // Both values must be non-empty. For example, login "u" with password "" gives false.
        // setPassword and setProductId both write the password read here.
        return session != null && !session.getUserLogin().isEmpty()
                && session.getPassword() != null && !session.getPassword().isEmpty();
    }

    /** An earlier login is kept on the device; without network the app may go on with it. */
    public boolean hasPendingLogin() {
        // Identical to isAccountReady.
        return isAccountReady();
    }

    /** The consumer has not accepted the terms of use yet. */
    public boolean needsInitialSetup() {
        // Also requires a stored login identity, so a consumer never logged in on this device is
        // not sent to setup.
        return session != null && !getLoginIdentity().isEmpty() && session.isTermsMissing();
    }

    /** The consumer's language differs from the app's, so the app's language follows it. */
    public boolean needsLanguageReset() {
        // Uses exact string equality. For example, consumer "fi" and app "fi" gives false, while
        // "fi" and "en" gives true. Without a session the language is "", so the result is false.
        String language = getConsumerLanguage();
        return language != null && !language.isEmpty()
                && !language.equals(PaymentSdk.getInstance().getCurrentLanguage());
    }

    /** The consumer's reply marks it active: it goes on to the main screen. */
    public boolean isLoginRequired() {
        return session != null && stateView.isEnabled();
    }

    /** The consumer's telephone number, "" without one. */
    public String getAccountPhone() {
        return session != null ? session.getConsumerString("consumer_str_telephone", "") : "";
    }

    /** A share code that opened the app, kept in the user store until the main screen takes it (getCountry). */
    public void setShareCode(String shareCode) {
        if (session != null) {
            // A null code is stored as "".
            session.setPendingFlag(shareCode == null ? "" : shareCode);
        }
    }

    /** The consumer's account of the given number, or null. */
    public PaymentAccount findAccount(String accountNumber) {
        // Linear scan returning the first match. A null accountNumber matches nothing, so null is
        // returned. getAccounts has no null check.
        for (PaymentAccount a : getAccounts()) {
            if (a.getAccountNumber().equals(accountNumber)) {
                return a;
            }
        }
        return null;
    }

    /** How the consumer can sign in again: by its password, and by Google when "google" is among its external ids. */
    public LoginOptions getLoginOptions() {
        // Password login is enabled whenever a session exists. The Google check is a
        // case-sensitive list lookup.
        return new LoginOptions(session != null, session != null && session.getExternalIds().contains("google"));
    }

    /**
     * Immutable snapshot of the two options taken when getLoginOptions runs; later session changes
     * do not update it.
     */
    public static final class LoginOptions {
        private final boolean password;
        private final boolean google;

        LoginOptions(boolean password, boolean google) {
            this.password = password;
            this.google = google;
        }

        public boolean isPasswordLoginEnabled() {
            return password;
        }

        public boolean isGoogleLoginEnabled() {
            return google;
        }
    }
}
