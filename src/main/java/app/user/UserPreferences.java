package app.user;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.config.AppSettings;
import app.net.CacheRegistry;
import app.core.PaymentSdk;
import app.model.ApiClient;
import app.model.ApiResponse;
import app.model.Basket;
import app.model.BoughtProduct;
import app.model.PaymentAccount;
import app.model.PaymentOptions;
import app.model.UserProfile;
import app.parse.ConsumerParser;
import app.parse.DateParser;
import app.security.AccountParser;
import app.security.Clock;
import app.security.CryptoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPreferences {

    /**
     * Top-level keys read from the consumer JSON in updateConsumer.
     */
    private static final String JSON_PENDING_LOGIN = "login_identity";
    private static final String JSON_LANGUAGE = "consumer_str_language";
    private static final String JSON_REGISTRATION = "consumer_registration";
    private static final String JSON_PERMISSION = "consumer_bool_receipt";
    private static final String JSON_REGISTERED_EXTERNAL_IDS = "consumer_list_externalid";

    /**
     * Unlike the keys above, JSON_TERMS and VMA are looked up in keyValues, which holds the
     * entries of the nested "consumer_dict_keystore" object, not top-level JSON keys.
     */
    private static final String JSON_TERMS = "_TERMS";
    private static final String VMA = "virtual_email";

    /**
     * Read on demand by isPushServiceEnabled from the stored consumer JSON, not copied into a
     * field.
     */
    private static final String JSON_PUSH_SERVICE_INFO = "consumer_push_serviceinfo";

    /**
     * Returned by getEntryCount when there is no store.
     */
    private static final int DFLT_DECISION = 0;
    /**
     * These locks are static, so every instance shares them; each one guards its own group of
     * fields, which lets readers of one group proceed while another group is being replaced.
     */
    private static final Object keyValueLock = new Object();
    private static final Object pendingLock = new Object();
    private static final Object externalIdLock = new Object();
    private static final Object consumerLock = new Object();
    /**
     * Stays null when the UserData constructor threw; the forwarding methods check it and fall
     * back to their defaults.
     */
    private UserData store = null;
    private JSONObject consumerData = null;
    /**
     * Cached copies: getUserLogin and getPassword reload them from the store whenever they are
     * null or empty.
     */
    private String userLogin = null;
    private String password = null;
    private String language = null;
    private String registration = null;
    /**
     * The map object is final, so setKeyStore clears and refills it in place rather than swapping
     * it.
     */
    private final HashMap<String, String> keyValues = new HashMap<>();
    /**
     * These lists are never changed in place; each update builds a new list and swaps the
     * reference, so a list a caller got earlier keeps its old contents.
     */
    private ArrayList<String> pendingRegistrations = new ArrayList<>();
    /**
     * Guarded by the instance monitor (setAccounts, getAccounts and findBonusConsumer), not by one
     * of the static locks.
     */
    private ArrayList<PaymentAccount> accounts = new ArrayList<>();
    private ArrayList<String> externalIds = new ArrayList<>();
    private String consumerNumber = null;
    private UserProfile consumerInfo = null;

    /**
     * Any exception from UserData is swallowed, leaving store null; the StringBuilder result is
     * built and then dropped.
     */
    public UserPreferences(SharedPreferences p) {
        try {
            store = new UserData(p);
            // debug message, not logged
            new StringBuilder().append("User data login ").append(getLoginIdentity());
        }
        catch (Exception e) {
            // store stays null
        }
    }

    /**
     * Returns 3 when there is no store; otherwise the store's verifyPin result for the given type.
     */
    public int getLicenseState(String type) {
        if (store != null) {
            return store.verifyPin(type);
        }
        return 3;
    }

    /**
     * Replaces the field only for a non-null value that differs; an empty string does count, so
     * with "de" stored, s = "" sets language to "".
     */
    private void setLanguage(String s) {
        if (s != null) {
            String lang = getLanguage();
            if (!s.equals(lang)) {
                language = s;
            }
        }
    }

    public boolean isLoggedIn() {
        if (store != null) {
            return store.hasLogin();
        }
        return false;
    }

    public boolean isAnonymous() {
        if (store != null) {
            return store.hasConsumerLanguage();
        }
        return false;
    }

    public boolean isFirstUse() {
        if (store != null) {
            return store.getShowDataSavingAlert();
        }
        return false;
    }

    public void setNotified(boolean b) {
        if (store != null) {
            store.setShowDataSavingAlert(b);
        }
    }

    public boolean isTrialActive() {
        if (store != null) {
            return store.hasPassword();
        }
        return false;
    }

    public boolean isPasswordLost() {
        if (store != null) {
            return store.isOtpErrorState();
        }
        return false;
    }

    /**
     * Reads the flag from the last stored consumer JSON; gives false when no JSON was stored or
     * the key is missing.
     */
    public boolean isReceiptEnabled() {
        synchronized(consumerLock) {
            return consumerData != null && consumerData.optBoolean(JSON_PERMISSION, false);
        }
    }

    /**
     * Returns the current list reference itself; a later update swaps in a new list instead of
     * changing this one.
     */
    public ArrayList<String> getPendingRegistrations() {
        synchronized (pendingLock) {
            return pendingRegistrations;
        }
    }

    /**
     * Fills a local list first and publishes it in one assignment under pendingLock, so readers
     * never see a half-filled list; a null array yields an empty list.
     */
    private void setPendingRegistrations(JSONArray array) {
        ArrayList<String> pending = new ArrayList<>();

        if (array != null) {
            for (int i=0; i < array.length(); i++) {
                String tmp = array.optString(i);
                if (tmp != null) {
                    pending.add(tmp);
                }
            }
        }
        synchronized (pendingLock) {
            pendingRegistrations = pending;
        }
    }

    /**
     * The store value can be null, because setRememberFlag accepts null; only a missing store
     * gives false here.
     */
    public Boolean getLoginFlag() {
        if (store != null) {
            return store.getChangersEnabled();
        }
        return false;
    }

    /**
     * True only for an explicit Boolean.FALSE; a null value, as stored when
     * "consumer_bool_changers" is absent or JSON null, gives false just as TRUE does.
     */
    public boolean isConfirmationPending() {
        if (store != null) {
            return Boolean.FALSE.equals(store.getChangersEnabled());
        }
        return false;
    }

    public String getCurrency() {
        if (store != null) {
            return store.getLoginRegistered();
        }
        return "";
    }

    public void setRegisteredLogin(String a) {
        if (store != null) {
            store.setLoginRegistered(a);
        }
    }

    public String getVirtualName() {
        if (store != null) {
            return store.getLoginVirtualRealPassword();
        }
        return "";
    }

    public void setVirtualToken(String a) {
        if (store != null) {
            store.setLoginVirtualRealPassword(a);
        }
    }

    public String getVirtualEmail() {
        if (store != null) {
            return store.getLoginVirtual();
        }
        return "";
    }

    public void setVirtualLogin(String a) {
        if (store != null) {
            store.setLoginVirtual(a);
        }
    }

    public String getVirtualCode() {
        if (store != null) {
            return store.getNotifyUser();
        }
        return "";
    }

    public synchronized void setPendingFlag(String s) {
        if (store != null) {
            store.setShareCode(s);
        }
    }

    public String getRefreshToken() {
        if (store != null) {
            return store.getFcmToken();
        }
        return "";
    }

    public void setVirtualEmail(String a) {
        if (store != null) {
            store.setFcmToken(a);
        }
    }

    public String getVirtualPassword() {
        if (store != null) {
            return store.getLoginVirtualPassword();
        }
        return "";
    }

    /**
     * An empty value is treated like null, so after clearPassword sets "" the next call rereads
     * the store; with no store and nothing set this returns null.
     */
    public synchronized String getPassword() {
        if (password == null || password.isEmpty()) {
            if (store != null) {
                password = store.getEncryptedPassword();
            }
        }
        return password;
    }

    /**
     * Updates the cache and the store together so the lazy reload in getPassword agrees with the
     * cached value.
     */
    public synchronized void setPassword(String a) {
        password = a;
        if (store != null) {
            store.setPinFromInput(a);
        }
    }

    public void setVirtualPassword(String a) {
        if (store != null) {
            store.setLoginVirtualPassword(a);
        }
    }

    /**
     * -1 marks a missing store.
     */
    public int getConsumerFlags() {
        if (store != null) {
            return store.getPinFails();
        }
        return -1;
    }

    public void setSyncCount(int i) {
        if (store != null) {
            store.setPinFails(i);
        }
    }

    public void resetFlags() {
        if (store != null) {
            store.clearLoginVirtualPassword();
        }
    }

    public void resetCache() {
        if (store != null) {
            store.clearLoginRegisteredPassword();
        }
    }

    public void resetStorage() {
        if (store != null) {
            store.clearLoginVirtual();
        }
    }

    public String getLoginIdentity() {
        if (store != null) {
            return store.getPreviousLogin();
        }
        return "";
    }

    public synchronized UserData getStore() {
        return store;
    }

    /**
     * Copies the current login into the registered slot of the store; logs and returns false when
     * the login is empty.
     */
    public boolean saveLoginToRegistered() {
        String login = getUserLogin();
        if (!login.isEmpty()) {
            setRegisteredLogin(login);
            return true;
        }
        Log.e("UserPreferences", "User missing - cannot store login into registered user");
        return false;
    }

    /**
     * Same rule as setLanguage: null is ignored and only a differing value replaces the field.
     */
    private synchronized void setRegistration(String s) {
        String reg = getRegistration();
        if (s != null) {
            if (!s.equals(reg)) {
                registration = s;
            }
        }
    }

    public String getLoginPassword() {
        if (store != null) {
            return store.getRegion();
        }
        return "";
    }

    /**
     * The copy helpers come in pairs: the save methods copy current values into the virtual or
     * registered slots, and restoreVirtualLogin and restoreVirtualPassword copy the virtual values
     * back into the current ones.
     */
    public boolean saveLoginToVirtual() {
        String login = getUserLogin();
        if (!login.isEmpty()) {
            setVirtualLogin(login);
            return true;
        }
        Log.e("UserPreferences", "usr missing. Cannot store login into virtual usr.");
        return false;
    }

    /**
     * Takes the password from the store directly rather than from the cached field.
     */
    public boolean savePasswordToRegistered() {
        String pw = store.getEncryptedPassword();
        if (!pw.isEmpty()) {
            store.setLoginRegisteredPassword(pw);
            return true;
        }
        Log.e("UserPreferences", "User password missing - cannot store login password into registered user password");
        return false;
    }

    public boolean restoreVirtualLogin() {
        String login = getVirtualEmail();
        if (!login.isEmpty()) {
            setUserLogin(login);
            return true;
        }
        Log.e("UserPreferences", "virtual usr missing. Cannot re-store virtual into login usr.");
        return false;
    }

    public boolean savePasswordToVirtual() {
        String pw = getPassword();
        if (!pw.isEmpty()) {
            setVirtualPassword(pw);
            return true;
        }
        Log.e("UserPreferences", "Password missing - cannot store login password into virtual user password");
        return false;
    }

    public void setSupportKey(String s) {
        if (store != null) {
            store.setRegion(s);
        }
    }

    /**
     * Backup consumerdata
     */
    private void setConsumerData(JSONObject j) {
        // A null argument is ignored, so the previously stored JSON stays in place.
        if (j != null) {
            synchronized(consumerLock) {
                consumerData = j;
            }
        }
    }

    public void setRegistrationToken(String s) {
        if (store != null) {
            store.setPin(s);
        }
    }

    public void setRegistrationId(String s) {
        if (store != null) {
            store.setNotifyUser(s);
        }
    }

    public void setTermsVersion(String s) {
        if (store != null) {
            store.setPreviousLogin(s);
        }
    }

    public void setCountry(String s) {
        if (store != null) {
            store.setRegionFilename(s);
        }
    }

    public void setPreferredLanguage(String s) {
        if (store != null) {
            store.setConsumerLanguage(s);
        }
    }

    public void setActivated(boolean b) {
        if (store != null) {
            store.setVirtualUserRegistered(b);
        }
    }

    public boolean isActivated() {
        if (store != null) {
            return store.isVirtualUserRegistered();
        }
        return false;
    }

    public String getTimezone() {
        if (store != null) {
            return store.getShareCode();
        }
        return "";
    }

    public boolean isNotificationsEnabled() {
        if (store != null) {
            return store.isPinCreated();
        }
        return false;
    }

    public void setLoggedIn(boolean b) {
        if (store != null) {
            store.setPinCreated(b);
        }
    }

    public boolean isAutoRenew() {
        if (store != null) {
            return store.hasPinCreated();
        }
        return false;
    }

    public void setRememberFlag(Boolean b) {
        if (store != null) {
            store.setChangersEnabled(b);
        }
    }

    public String getStoredLanguage() {
        if (store != null) {
            return store.getConsumerLanguage();
        }
        return "";
    }

    public String getLoginName() {
        if (store != null) {
            return store.getRegionFilename();
        }
        return "";
    }

    /**
     * The key is built as "_" + lic + "_license", so lic "pro" looks up "_pro_license"; the key
     * only has to be present, and an empty value still counts.
     */
    public boolean hasLicense(String lic) {
        return getKeyValue(String.format("_%s_license", lic)) != null;
    }

    public int getUseFingerprintSensor() {
        if (store != null) {
            return store.getUseFingerprintSensor();
        }
        return 0;
    }

    public synchronized void setLost(boolean b) {
        if (store != null) {
            store.setLostPasswordUsed(b);
        }
    }

    public boolean isGuest() {
        if (store != null) {
            return store.hasUseFingerprintSensor();
        }
        return false;
    }

    public void setCount(int i) {
        if (store != null) {
            store.setUseFingerprintSensor(i);
        }
    }

    /**
     * Gives "" when no consumer JSON is stored; otherwise the value under key a, or b when that
     * key is missing.
     */
    public String getConsumerString(String a, String b) {
        synchronized (consumerLock) {
            String ret = "";
            if (consumerData != null) {
                ret = consumerData.optString(a, b);
            }
            return ret;
        }
    }

    /**
     * True when the "_TERMS" entry is absent or has an empty value.
     */
    public boolean isTermsMissing() {
        return getKeyValue(JSON_TERMS) == null || getKeyValue(JSON_TERMS).isEmpty();
    }

    /**
     * Both arguments must be non-empty; o is only checked for emptiness, and p is judged by
     * whether decrypting it with the device id gives a non-empty string.
     */
    public boolean checkCredentials(String o, String p) {
        if (p != null && !p.isEmpty() && o != null && !o.isEmpty()) {
            // Build encryption key from device id.
            String deviceCode = PaymentSdk.getInstance().getDeviceId();
            boolean isOnline = PaymentSdk.getInstance().hasNetwork();
            String decPass = new CryptoUtil().decrypt(p, deviceCode);
            boolean pwCanBeDecrypted = !decPass.isEmpty();

            // An empty registration triggers one refresh from the cached consumer JSON before
            // rereading; a null registration, the value before any update, skips the refresh.
            String tmp = getRegistration();
            if (tmp != null && tmp.isEmpty()) {
                refreshConsumer();
                tmp = getRegistration();
            }
            // With a registration present the answer is just whether p decrypts; without one, the
            // device must also have network. So with registration null, being offline gives false
            // even when p decrypts.
            if (tmp != null && !tmp.isEmpty()) {
                return pwCanBeDecrypted;
            }
            if (isOnline && pwCanBeDecrypted) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lazy reload as getPassword: a null or empty cached login is reread from the store.
     */
    public synchronized String getUserLogin() {
        if (userLogin == null || userLogin.isEmpty()) {
            if (store != null) {
                userLogin = store.getLogin();
            }
        }
        return userLogin;
    }

    /**
     * Sets "" rather than null; getUserLogin treats both alike and rereads the store, which is
     * cleared here as well.
     */
    public synchronized void clearUserLogin() {
        userLogin = "";
        if (store != null) {
            store.clearLogin();
        }
    }

    public synchronized void setUserLogin(String a) {

        // debug message, not logged
        userLogin = a;

        if (store != null) {
            store.setLogin(a);
        }
    }

    public synchronized String getConsumerNumber() {
        return consumerNumber;
    }

    /**
     * Same non-null, changed-only rule as setRegistration.
     */
    private synchronized void setConsumerNumber(String a) {
        String num = getConsumerNumber();
        if (a != null) {
            if (!a.equals(num)) {
                consumerNumber = a;
            }
        }
    }

    /**
     * The map is cleared only when j is non-null, so a consumer JSON without
     * "consumer_dict_keystore" keeps the previous entries. Each value is stored in its optString
     * string form. addKeyValuePair takes keyValueLock again, which works because Java monitors are
     * reentrant.
     */
    private void setKeyStore(JSONObject j) {
        synchronized (keyValueLock) {
            if (j != null) {
                keyValues.clear();
                Iterator<String> itBlock = j.keys();
                while (itBlock.hasNext()) {
                    String key = itBlock.next();
                    addKeyValuePair(key, j.optString(key));
                }
            }
        }
    }

    /**
     * Returns null for a key that is absent.
     */
    public String getKeyValue(String a) {
        synchronized (keyValueLock) {
            return keyValues.get(a);
        }
    }

    /**
     * Falls back to DFLT_DECISION, which is 0.
     */
    public int getEntryCount() {
        if (store != null) {
            return store.getConsumerDarkMode();
        }
        return DFLT_DECISION;
    }

    public void setRetryCount(int i) {
        if (store != null) {
            store.setConsumerDarkMode(i);
        }
    }

    public void resetRegistration() {
        if (store != null) {
            store.resetPinFails();
        }
    }

    /**
     * Clears the PIN failure state and the logged-in flag but keeps the password and login.
     */
    public void resetAccount() {
        resetRegistration();
        setLoggedIn(false);
    }

    public void resetSettings() {
        if (store != null) {
            store.clearNotifyUser();
        }
    }

    /**
     * Does the same steps as clearSession: password, then PIN failures, then the logged-in flag.
     */
    public void resetUser() {
        clearPassword();
        resetRegistration();
        setLoggedIn(false);
    }

    private synchronized void clearPassword() {
        password = "";
        if (store != null) {
            store.clearPassword();
        }
    }

    /**
     * Reset all
     */
    public void resetAll() {
        // The widest reset: besides what logout clears, it also clears the virtual password and
        // the virtual login in the store.
        resetFlags();
        resetStorage();
        clearUserLogin();
        clearPassword();
        resetRegistration();
        setLoggedIn(false);
    }

    public void clearSession() {
        clearPassword();
        resetRegistration();
        setLoggedIn(false);
    }

    /**
     * Like clearSession, but it also clears the user login.
     */
    public void logout() {
        clearUserLogin();
        clearPassword();
        resetRegistration();
        setLoggedIn(false);
    }

    /**
     * Holds the instance monitor and takes consumerLock inside it, so the lock order is this, then
     * consumerLock. Every call overwrites the login from "login_identity", defaulting to "", so a
     * JSON without that key also writes "" into the store.
     */
    public synchronized void updateConsumer(JSONObject json) {
        if (json != null) {

            // Store JSON
            setConsumerData(json);

            // Store consumer info
            UserProfile user = new ConsumerParser().parseProfile(json);
            synchronized(consumerLock) {
                consumerInfo = user;
            }

            setUserLogin(json.optString(JSON_PENDING_LOGIN, ""));

            String lang = json.optString(JSON_LANGUAGE, "");
            setLanguage(lang);
            // Languages shorter than two characters are never stored. When the store already has a
            // consumer language, a new one is written only if the stored text does not contain it:
            // with "de_DE" stored, "de" is skipped and "fr" is written.
            if (lang != null && lang.length() >= 2) {
                if (isAnonymous()) {
                    String lastLang = getStoredLanguage();
                    if (!lastLang.contains(lang)) {
                        // debug message, not logged
                        setPreferredLanguage(lang);
                    }
                }
                else {
                    // debug message, not logged
                    setPreferredLanguage(lang);
                }
            }
            setRegistration(json.optString(JSON_REGISTRATION, ""));
            // This only ever sets the lost flag to true; a false or missing key leaves the stored
            // flag as it is.
            if (json.optBoolean("lostpassword_used", false)) {
                setLost(true);
            }
            json.optBoolean(JSON_PERMISSION, false);
            // These setters each build a fresh collection from the JSON and swap it in under their
            // own lock.
            setExternalIds(json.optJSONArray(JSON_REGISTERED_EXTERNAL_IDS));
            setKeyStore(json.optJSONObject("consumer_dict_keystore"));

            setPendingRegistrations(json.optJSONArray("consumer_registration_pending"));
            setAccounts(json.optJSONArray("consumer_account"));
            setConsumerNumber(json.optString("consumer_number", ""));
            // org.json isNull is true for a missing key as well as for JSON null, so both store
            // null; only a present value stores true or false.
            boolean tmpValue = json.optBoolean("consumer_bool_changers", false);
            if (json.isNull("consumer_bool_changers")) {
                setRememberFlag(null);
            }
            else {
                setRememberFlag(tmpValue);
            }
        }
    }

    /**
     * Same build-then-swap pattern as setPendingRegistrations, under externalIdLock.
     */
    private void setExternalIds(JSONArray array) {
        ArrayList<String> exti = new ArrayList<>();

        if (array != null) {
            for (int i=0; i < array.length(); i++) {
                String tmp = array.optString(i);
                if (tmp != null) {
                    exti.add(tmp);
                }
            }
        }
        synchronized (externalIdLock) {
            externalIds = exti;
        }
    }

    public ArrayList<String> getExternalIds() {
        synchronized (externalIdLock) {
            return externalIds;
        }
    }

    /**
     * Parses outside the lock and only holds the instance monitor for the swap.
     */
    private void setAccounts(JSONArray array) {
        ArrayList<PaymentAccount> accs = AccountParser.parseAccounts(array);
        synchronized(this) {
            accounts = accs;
        }
    }

    private void addKeyValuePair(String a, String b) {
        synchronized (keyValueLock) {
            keyValues.put(a, b);
        }
    }

    public JSONObject getConsumerData() {
        synchronized(consumerLock) {
            return consumerData;
        }
    }

    public UserProfile getConsumerInfo() {
        synchronized (consumerLock) {
            return consumerInfo;
        }
    }

    /**
     * Passes the store's saved password, not the cached field, as the value checkCredentials must
     * decrypt.
     */
    public boolean hasValidLogin() {
        store.logState();
        // debug message, not logged
        new StringBuilder().append("Login exists: ").append(isLoggedIn());
        return checkCredentials(getUserLogin(), store.getPassword());
    }

    /**
     * Returns an empty JSONObject when the cache has no entry or the lookup or cast throws.
     */
    public synchronized JSONObject loadConsumerJson() {
        JSONObject consumer = new JSONObject();
        try {
            ApiResponse response = (ApiResponse) AppSettings.getCache().get("consumerget");
            if (response != null) {
                consumer = response.getJson();
            }
        }
        catch (Exception e) {
            Log.e("UserPreferences", "No consumer in cache!");
        }
        return consumer;
    }

    private String getLanguage() {
        return language;
    }

    /**
     * An empty object from loadConsumerJson is non-null, so it still goes through updateConsumer,
     * where every field is read with its default; for example, the login becomes "".
     */
    public void refreshConsumer() {
        updateConsumer(loadConsumerJson());
    }

    public boolean isPushServiceEnabled() {
        synchronized(consumerLock) {
            return consumerData != null && consumerData.optBoolean(JSON_PUSH_SERVICE_INFO, false);
        }
    }

    public synchronized boolean isVirtualUser() {
        if (store != null) {
            return store.isLostPasswordUsed();
        }
        return false;
    }

    public boolean restoreVirtualPassword() {
        String pw = getVirtualPassword();
        if (!pw.isEmpty()) {
            setPassword(pw);
            return true;
        }
        Log.e("UserPreferences", "virtual pw missing. Cannot re-store virtual pw into login usr pw.");
        return false;
    }

    public boolean isSynchronized() {
        if (store != null) {
            return store.isVirtualEmailAdded();
        }
        return false;
    }

    /**
     * True when the "virtual_email" entry is absent, empty, or differs from the virtual login held
     * in the store.
     */
    public boolean isVirtualEmailChanged() {
        if (getKeyValue(VMA) == null || getKeyValue(VMA).isEmpty() || !getKeyValue(VMA).equals(getVirtualEmail())) {
            return true;
        }
        return false;
    }

    /**
     * Both this setter and setNameSynchronized write the same store flag that isSynchronized
     * reads.
     */
    public void setSynchronizedFlag(boolean b) {
        if (store != null) {
            store.setVirtualEmailAdded(b);
        }
    }

    public void setNameSynchronized(boolean a) {
        if (store != null) {
            store.setVirtualEmailAdded(a);
        }
    }

    public synchronized String getRegistration() {
        return registration;
    }

    public boolean isReadOnly() {
        if (store != null) {
            return store.isAppUpgradeSession();
        }
        return false;
    }

    public void setLocked(boolean b) {
        if (store != null) {
            store.setAppUpgradeSession(b);
        }
    }

    /**
     * Delegates to getActiveProducts and only checks whether it found any; the string builders are
     * built and dropped.
     */
    public boolean hasActiveProducts() {
        ArrayList<BoughtProduct> bps = getActiveProducts();

        if (bps.size() > 0) {
            // debug message, not logged
            new StringBuilder().append(getUserLogin()).append(" has ").append(bps.size()).append(" active products(s)");
            return true;
        }
        // debug message, not logged
        new StringBuilder().append(getUserLogin()).append(" does not have any active products(s)");
        return false;
    }

    /**
     * Get products that are bought and paid by consumer
     */
    public ArrayList<BoughtProduct> getActiveProducts() {
        // Gives an empty list when there is no cached "consumertransaction" response or it holds
        // no Basket.
        ArrayList<BoughtProduct> bps = new ArrayList<>();
        ApiResponse response = CacheRegistry.getResponse("consumertransaction");

        if (response != null) {
            Basket basket = response.get(Basket.class);

            if (basket != null) {
                ArrayList<BoughtProduct> productList = basket.getProducts();
                if (productList.size() > 0) {
                    for (BoughtProduct p : productList) {
                        // The clock is read again for each product, and a product is kept when
                        // isUsableAt is true at that moment.
                        long nu = Clock.getInstance().now();
                        if (p.isUsableAt(nu)) {
                            long until = p.getOwner().getMillis();
                            // debug message, not logged
                            new StringBuilder().append(DateParser.format(until)).append(" ").append(p.getProductSku());
                            bps.add(p);
                        }
                    }
                }
            }
        }
        // debug message, not logged
        new StringBuilder().append("Found ").append(bps.size()).append(" active product(s)");
        return bps;
    }

    /**
     * Picks the first account in list order whose type is not "IQ_BONUS"; when payment options are
     * available, that type must also be allowed by them. Returns null when no account qualifies.
     */
    public PaymentAccount getPrimaryAccount() {
        ArrayList<PaymentAccount> accounts = getAccounts();
        ApiClient ua = CacheRegistry.getApiClient();
        PaymentOptions pay = null;

        if (ua != null) {
            pay = ua.getPaymentOptions();
        }

        if (accounts != null) {
            for (PaymentAccount a : accounts) {
                if (pay != null) {
                    if (!"IQ_BONUS".equals(a.getAccountType()) && pay.isAllowed(a.getAccountType())) {
                        return a;
                    }
                }
                else if (!"IQ_BONUS".equals(a.getAccountType())) {
                    return a;
                }
            }
        }
        return null;
    }

    public synchronized ArrayList<PaymentAccount> getAccounts() {
        // Returns a copy, so callers can iterate it while setAccounts swaps in a new list.
        return new ArrayList<>(accounts);
    }

    /**
     * Searches the live list under the instance monitor; a null or empty bb matches the first
     * "IQ_BONUS" account, otherwise the bonus account whose number equals bb.
     */
    public PaymentAccount findBonusConsumer(String bb) {
        synchronized(this) {
            for (PaymentAccount a : accounts) {
                if (a.getAccountType().equals("IQ_BONUS")) {
                    if (bb == null || bb.isEmpty() || a.getAccountNumber().equals(bb)) {
                        return a;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps the accounts whose type appears in ids and the shop's payment options allow, in
     * account order. Repeated entries in ids never add an account twice, because the inner loop
     * stops at the first match.
     */
    public ArrayList<PaymentAccount> matchConsumers(ArrayList<String> ids) {
        ArrayList<PaymentAccount> intersection = new ArrayList<>();
        // Works on the copy from getAccounts; an account whose type is not in ids is never added.
        ArrayList<PaymentAccount> conAccounts = getAccounts();
        ApiClient ua = CacheRegistry.getApiClient();
        PaymentOptions pay = null;

        if (ua != null) {
            pay = ua.getPaymentOptions();
        }
        for(PaymentAccount a : conAccounts) {
            boolean inAllowed = false;
            for (String p : ids) {
                if (p.equals(a.getAccountType())) {
                    // Without payment options every listed type counts as allowed.
                    inAllowed = pay == null || pay.isAllowed(p);
                    break;
                }
            }
            if (inAllowed) {
                intersection.add(a);
            }
        }
        return intersection;
    }

}
