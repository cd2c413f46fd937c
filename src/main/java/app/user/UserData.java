/*
 * Keeps a user's login, password, PIN, region, language and display settings, each held in a field
 * and persisted to SharedPreferences under its own key. The constructor loads every field from
 * preferences, then decrypts the stored password with the device id, but only when a login is
 * present. Most setters ignore null and write only when the value changes, so the field and its
 * key stay in step. The PIN is never stored as is: the device id is encrypted with the PIN as key,
 * and a later PIN is accepted when decrypting with it gives back the device id. Most members are
 * synchronized on the instance, and writes use apply(), so memory updates at once and the disk
 * write finishes later.
 */
package app.user;

import android.content.SharedPreferences;
import android.util.Log;

import app.core.PaymentSdk;
import app.security.CryptoUtil;

/**
 * Each non-transient field mirrors one preference key; read paths use the field, except the has*
 * checks and a few flags that go straight to preferences.
 */
public class UserData {
    private final String TAG = UserData.class.getSimpleName();

    private String mLogin;
    private String mPreviousLogin;
    /**
     * Holds the password before encryption; it stays null when the constructor finds no login, and
     * becomes "" after clearPassword.
     */
    private String mOtp = null;
    private String mLoginVirtual;
    private String mLoginVirtualPassword;
    private String mLoginVirtualRealPassword;
    private String mLoginRegistered;
    private String mLoginRegisteredPassword;
    private boolean isVirtualUserRegistered;
    private boolean mVirtualUserEmailAdded;
    private boolean mPinCreated;
    /**
     * Counts failed PIN entries and is mirrored to "pinFails"; verifyPin raises it and a correct
     * PIN sets it back to 0.
     */
    private int mPinFailsCount;
    private String mNotifyUser;
    private String mShareCode = "";

    /**
     * Loaded from and saved under the key "deviceId"; it holds the device id encrypted with the
     * PIN as key, as built by setPin and checked by verifyPin.
     */
    private String mEncryptedPin;
    /**
     * Set only through setPin and never written to preferences by this class, so it is null again
     * after the object is rebuilt.
     */
    private String mPin = null;
    private boolean mDisableVirtualLogin;
    private boolean appUpgradedSession;
    private String mConsumerLanguage;

    private String mRegion;
    private String mRegionFilename;

    private int mUseFingerprintSensor;
    private String mFcmToken;
    private int mConsumerDarkMode;
    /**
     * Persisted under "show_data_saving_alert" and set directly from the argument of
     * setShowDataSavingAlert.
     */
    private boolean mDisableDataSavingAlert;

    private SharedPreferences preferences = null;
    private final CryptoUtil crypto;
    private boolean isAppLoggerEnabled;
    /**
     * Three states: true or false when the "changersEnabled" key exists, null when it does not;
     * setChangersEnabled(null) removes the key to restore null.
     */
    private Boolean changersEnabled;

    public UserData(SharedPreferences preferences) {
        this.crypto = new CryptoUtil();
        if (this.preferences == null) {
            this.preferences = preferences;
        }

        // load from preferences
        mPreviousLogin = getString("previousLogin", "");
        mLoginVirtual = getString("loginVirtual", "");
        mLoginVirtualPassword = getString("loginVirtualPassword", "");
        mLoginVirtualRealPassword = getString("loginVirtualRealPassword", "");
        mLoginRegistered = getString("loginRegistered", "");
        mLoginRegisteredPassword = getString("loginRegisteredPassword", "");
        isVirtualUserRegistered = getBoolean("virtualUserReg", false);
        mVirtualUserEmailAdded = getBoolean("virtualEmailAdded", false);
        mPinCreated = getBoolean("pinCreated", false);
        mPinFailsCount = getInt("pinFails", 0);
        mNotifyUser = getString("notifyUser", "");
        mEncryptedPin = getString("deviceId", "");
        mDisableVirtualLogin = getBoolean("hideVirtual", false);
        appUpgradedSession = getBoolean("appUpgradeSession", false);
        mConsumerLanguage = getString("consumer_language", "");
        mRegion = getString("region", "");
        mRegionFilename = getString("region_filename", "");
        mUseFingerprintSensor = getInt("use_fingerprint_sensor", 0);
        mConsumerDarkMode = getInt("consumer_dark_mode", 0);
        mDisableDataSavingAlert = getBoolean("show_data_saving_alert", false);
        mShareCode = getString("SHARECODE", "");
        mLogin = getString("login", "");
        isAppLoggerEnabled = getBoolean("APP_LOGGER_ENABLED", false);
        isAppLoggerEnabled = getBoolean("APP_LOGGER_ENABLED", false);

        mFcmToken = getString("fcmToken", "");
        if (hasKey("changersEnabled")) {
            changersEnabled = getBoolean("changersEnabled", false);
        } else {
            changersEnabled = null;
        }

        // Get password from preferences. Username (phone number) must be set.
        if (!mLogin.isEmpty()) {
            // Runs after mLogin is loaded because it depends on it; the stored "password" value is
            // decrypted with the device id as key, the reverse of encryptPassword.
            mOtp = crypto.decrypt(getString("password", ""), PaymentSdk.getInstance().getDeviceId());
        } else {
            Log.e(TAG, "LOGIN empty. Cannot recover otp/password!");
        }

        // Runs last so that it sees every field already loaded, including mOtp.
        logState();
    }

    public String getShareCode() {
        return mShareCode;
    }

    private void storePassword(String otp) {
        // Copies the encrypted value into the virtual or the registered password slot, chosen by
        // whether the current login counts as virtual; each setter writes only if the value
        // changed.
        if (UserSession.getInstance().isVirtualLogin(mLogin)) {
            setLoginVirtualPassword(otp);
        } else {
            setLoginRegisteredPassword(otp);
        }
    }

    /**
     * Encrypts the current otp with the device id and stores it in SharedPreferences.
     */
    private synchronized void savePassword() {
        // Reads mOtp, which is not yet encrypted here; an empty or null value skips the whole
        // save, so clearPassword followed by savePassword leaves the key removed.
        String otp = getEncryptedPassword();

        if (otp != null && !otp.isEmpty()) {
            String enc = encryptPassword(otp);
            storePassword(enc);
            // The same ciphertext goes to the per-account slot and to "password", which the
            // constructor decrypts on the next start.
            saveString("password", enc);
        }
    }

    private synchronized void saveDeviceId() {
        // Skips the write when no PIN has been set, so an existing "deviceId" entry is never
        // overwritten with an empty string.
        if ((mEncryptedPin != null) && !mEncryptedPin.isEmpty()) {
            saveString("deviceId", mEncryptedPin);
        }
    }

    private synchronized void setPasswordValue(String otp) {
        mOtp = otp;
    }

    private synchronized void setPinValue(String pin) {
        mPin = pin;
    }

    /**
     * @return the previousLogin
     */
    public synchronized String getPreviousLogin() {
        return mPreviousLogin;
    }

    /**
     * Store the emailAdded state value of the virtual login.
     * Value is also persisted to SharedPreferences.
     *
     * @param virtualEmailAdded
     */
    public synchronized void setVirtualEmailAdded(boolean virtualEmailAdded) {
        // Writes only when the new value differs: with stored false, passing true gives !false ==
        // true, which is true, so it saves; passing false gives true == false, so it skips.
        if (!isVirtualEmailAdded() == virtualEmailAdded) {
            mVirtualUserEmailAdded = virtualEmailAdded;
            saveBoolean("virtualEmailAdded", virtualEmailAdded);
        }
    }

    /**
     * @return the region
     */
    public synchronized String getRegion() {
        return mRegion;
    }

    /**
     * Treats the entered PIN as the password: the value is kept in mOtp, the fail count is reset,
     * and then it is encrypted and saved through savePassword.
     */
    public void setPinFromInput(String pin) {
        if (pin != null && !pin.isEmpty()) {
            setPasswordValue(pin);
            setPinFails(0);
            savePassword();
        }
    }

    /**
     * @return mRegionFilename
     */
    public synchronized String getRegionFilename() {
        return mRegionFilename;
    }

    /**
     * Reports whether any fingerprint choice was stored, which tells "never chosen" apart from a
     * stored 0, since getUseFingerprintSensor returns 0 in both cases.
     */
    public synchronized boolean hasUseFingerprintSensor() {
        return hasKey("use_fingerprint_sensor");
    }

    /**
     * @return mUseFingerprintSensor
     */
    public synchronized int getUseFingerprintSensor() {
        return mUseFingerprintSensor;
    }

    /**
     * @return isVirtualUserRegistered
     */
    public synchronized boolean isVirtualUserRegistered() {
        return isVirtualUserRegistered;
    }

    /**
     * @return emailAdded status of the virtual login
     */
    public synchronized boolean isVirtualEmailAdded() {
        return mVirtualUserEmailAdded;
    }

    /**
     * Read, add one, persist: with 2 failures stored, this saves 3 under "pinFails" and returns 3.
     */
    public synchronized int incrementPinFails() {
        int pinFails = getPinFails() + 1;
        setPinFails(pinFails);
        return pinFails;
    }

    /**
     * Builds debug entries for the keys in SharedPreferences; they are not output.
     */
    public void dumpPreferences() {
        // Each entry right-aligns the key name in 26 characters, followed by a space and the raw
        // value read straight from preferences.
        new StringBuilder().append(String.format("%26s", "login")).append(" ").append(getString("login", ""));
        new StringBuilder().append(String.format("%26s", "previousLogin")).append(" ").append(getString("previousLogin", ""));
        new StringBuilder().append(String.format("%26s", "password")).append(" ").append(getString("password", ""));
        new StringBuilder().append(String.format("%26s", "loginVirtual")).append(" ").append(getString("loginVirtual", ""));
        new StringBuilder().append(String.format("%26s", "loginVirtualPassword")).append(" ").append(getString("loginVirtualPassword", ""));
        new StringBuilder().append(String.format("%26s", "loginRegistered")).append(" ").append(getString("loginRegistered", ""));
        new StringBuilder().append(String.format("%26s", "loginRegisteredPassword")).append(" ").append(getString("loginRegisteredPassword", ""));
        new StringBuilder().append(String.format("%26s", "virtualUserReg")).append(" ").append(getBoolean("virtualUserReg", false));
        new StringBuilder().append(String.format("%26s", "virtualEmailAdded")).append(" ").append(getBoolean("virtualEmailAdded", false));
        new StringBuilder().append(String.format("%26s", "hideVirtual")).append(" ").append(getBoolean("hideVirtual", false));
        new StringBuilder().append(String.format("%26s", "pinCreated")).append(" ").append(getBoolean("pinCreated", false));
        new StringBuilder().append(String.format("%26s", "pinFails")).append(" ").append(getInt("pinFails", 0));
        new StringBuilder().append(String.format("%26s", "notifyUser")).append(" ").append(getString("notifyUser", ""));
        new StringBuilder().append(String.format("%26s", "deviceId")).append(" ").append(getString("deviceId", ""));
        new StringBuilder().append(String.format("%26s", "consumer_language")).append(" ").append(getString("consumer_language", ""));
        new StringBuilder().append(String.format("%26s", "region")).append(" ").append(getString("region", ""));
        new StringBuilder().append(String.format("%26s", "region_filename")).append(" ").append(getString("region_filename", ""));
        new StringBuilder().append(String.format("%26s", "use_fingerprint_sensor")).append(" ").append(getInt("use_fingerprint_sensor", 0));
        new StringBuilder().append(String.format("%26s", "consumer_dark_mode")).append(" ").append(getInt("consumer_dark_mode", 0));
        new StringBuilder().append(String.format("%26s", "appUpgradeSession")).append(" ").append(getBoolean("appUpgradeSession", false));
        new StringBuilder().append(String.format("%26s", "SHARECODE")).append(" ").append(getString("SHARECODE", ""));
        new StringBuilder().append(String.format("%26s", "fcmToken")).append(" ").append(getString("fcmToken", ""));

        // An absent key is shown as "(null)" instead of false, to keep the three-state meaning of
        // changersEnabled.
        if (hasKey("changersEnabled")) {
            new StringBuilder().append(String.format("%26s", "changersEnabled")).append(" ").append(getBoolean("changersEnabled", false));
        } else {
            new StringBuilder().append(String.format("%26s", "changersEnabled")).append(" (null)");
        }

    }

    /**
     * Builds debug entries for the field state; they are not output.
     */
    public void logState() {
        dumpPreferences();
        // Entries come from the in-memory fields, so comparing them with dumpPreferences shows
        // where a field and its key differ.
        new StringBuilder().append(String.format("%26s", "mLogin")).append(" ").append(mLogin);
        new StringBuilder().append(String.format("%26s", "mPreviousLogin")).append(" ").append(mPreviousLogin);
        new StringBuilder().append(String.format("%26s", "mOtp")).append(" ").append(mOtp);
        new StringBuilder().append(String.format("%26s", "mLoginVirtual")).append(" ").append(mLoginVirtual);
        new StringBuilder().append(String.format("%26s", "mLoginVirtualPassword")).append(" ").append(mLoginVirtualPassword);
        new StringBuilder().append(String.format("%26s", "mLoginVirtualRealPassword")).append(" ").append(mLoginVirtualRealPassword);
        new StringBuilder().append(String.format("%26s", "mLoginRegistered")).append(" ").append(mLoginRegistered);
        new StringBuilder().append(String.format("%26s", "mLoginRegisteredPassword")).append(" ").append(mLoginRegisteredPassword);
        new StringBuilder().append(String.format("%26s", "mVirtualConsumerRegistered")).append(" ").append(isVirtualUserRegistered);
        new StringBuilder().append(String.format("%26s", "mPin")).append(" ").append(mPin);
        new StringBuilder().append(String.format("%26s", "mEncryptedPin")).append(" ").append(mEncryptedPin);
        new StringBuilder().append(String.format("%26s", "mPinCreated exists")).append(" ").append(hasKey("pinCreated"));
        new StringBuilder().append(String.format("%26s", "mPinCreated")).append(" ").append(mPinCreated);
        new StringBuilder().append(String.format("%26s", "mPinFailsCount")).append(" ").append(mPinFailsCount);
        new StringBuilder().append(String.format("%26s", "mVirtualUserEmailAdded")).append(" ").append(mVirtualUserEmailAdded);
        new StringBuilder().append(String.format("%26s", "mConsumerLanguage")).append(" ").append(mConsumerLanguage);
        new StringBuilder().append(String.format("%26s", "mRegion")).append(" ").append(mRegion);
        new StringBuilder().append(String.format("%26s", "mRegionFilename")).append(" ").append(mRegionFilename);
        new StringBuilder().append(String.format("%26s", "mUseFingerprintSensor")).append(" ").append(mUseFingerprintSensor);
        new StringBuilder().append(String.format("%26s", "mConsumerDarkMode")).append(" ").append(mConsumerDarkMode);
        new StringBuilder().append(String.format("%26s", "mDisableDataSavingAlert")).append(" ").append(mDisableDataSavingAlert);
        new StringBuilder().append(String.format("%26s", "mAppUpgradedSession")).append(" ").append(appUpgradedSession);
        new StringBuilder().append(String.format("%26s", "mShareCode")).append(" ").append(mShareCode);
        new StringBuilder().append(String.format("%26s", "mFcmToken")).append(" ").append(mFcmToken);
    }

    /**
     * Checks whether the key exists, not whether the field is non-empty; after clearLogin this
     * returns false.
     */
    public synchronized boolean hasLogin() {
        return hasKey("login");
    }

    public synchronized boolean hasPassword() {
        return hasKey("password");
    }

    public synchronized boolean hasPinCreated() {
        return hasKey("pinCreated");
    }


    /**
     * Each clear method blanks the field and removes the key, so has* checks return false and the
     * next load falls back to the "" default.
     */
    public synchronized void clearLogin() {
        mLogin = "";
        removeKey("login");
    }

    public synchronized void clearLoginRegisteredPassword() {
        mLoginRegisteredPassword = "";
        removeKey("loginRegisteredPassword");
    }

    public synchronized void clearLoginVirtual() {
        mLoginVirtual = "";
        removeKey("loginVirtual");
    }

    public synchronized void clearLoginVirtualPassword() {
        mLoginVirtualPassword = "";
        removeKey("loginVirtualPassword");
    }

    public synchronized void clearNotifyUser() {
        mNotifyUser = "";
        removeKey("notifyUser");
    }

    public synchronized void clearPassword() {
        mOtp = "";
        removeKey("password");
    }

    /**
     * Removing the key instead of saving 0 has the same effect on the next load, since getInt
     * defaults to 0.
     */
    public synchronized void resetPinFails() {
        mPinFailsCount = 0;
        removeKey("pinFails");
    }

    public synchronized void setAppLoggerEnabled(boolean appLoggerEnabled) {
        isAppLoggerEnabled = appLoggerEnabled;
        saveBoolean("APP_LOGGER_ENABLED", appLoggerEnabled);
    }

    /**
     * Returns the number of failures after this attempt: 0 for a correct PIN, the raised count for
     * a wrong one, and 3 for a null PIN without touching the stored count.
     */
    public synchronized int verifyPin(String userPin) {
        int pinFails = 0;
        if (userPin != null) {
            // The stored value is decrypted with the entered PIN as key; only the PIN used in
            // setPin gives back the device id.
            String dec = decryptPin(mEncryptedPin, userPin);
            String defaultDeviceId = PaymentSdk.getInstance().getDeviceId();
            // Success is judged by comparing with the current device id, so a stored PIN blob only
            // verifies on the device id it was built with.
            if (dec.equals(defaultDeviceId)) {
                setPinFails(0);
            } else {
                pinFails = incrementPinFails();
                Log.e(TAG, "pin fails: " + pinFails);
            }
        } else {
            pinFails = 3;
            Log.e(TAG, "pin is null");
        }
        return pinFails;
    }

    public synchronized void setAppUpgradeSession(boolean appUpgradeSession) {
        // When the key is absent the value is always written, even if it equals the field's false
        // default, so the key exists afterwards; once it exists, only changes are written.
        if (!hasKey("appUpgradeSession")) {
            this.appUpgradedSession = appUpgradeSession;
            saveBoolean("appUpgradeSession", appUpgradeSession);
        } else if (this.appUpgradedSession != appUpgradeSession) {
            this.appUpgradedSession = appUpgradeSession;
            saveBoolean("appUpgradeSession", appUpgradeSession);
        }
    }

    /**
     * Returns whether a dark-mode value has been stored at all, not the stored mode; any saved
     * int, 0 included, gives true.
     */
    public synchronized boolean isConsumerDarkMode() {
        return hasKey("consumer_dark_mode");
    }

    /**
     * Not synchronized, unlike most setters; a non-null value is saved, while null removes the key
     * so the next load also yields null.
     */
    public void setChangersEnabled(Boolean changersEnabled) {
        this.changersEnabled = changersEnabled;
        if (changersEnabled != null) {
            saveBoolean("changersEnabled", changersEnabled);
        } else {
            removeKey("changersEnabled");
        }
    }

    public synchronized boolean hasConsumerLanguage() {
        return hasKey("consumer_language");
    }

    /**
     * Writes only on change: with the default 0 and no key, calling this with 0 saves nothing, so
     * isConsumerDarkMode keeps returning false.
     */
    public synchronized void setConsumerDarkMode(int consumerDarkMode) {
        if (getConsumerDarkMode() != consumerDarkMode) {
            mConsumerDarkMode = consumerDarkMode;
            saveInt("consumer_dark_mode", consumerDarkMode);
        }
    }

    /**
     * Save setting of Consumer language selection.
     *
     * @param consumerLanguage
     */
    public synchronized void setConsumerLanguage(String consumerLanguage) {
        // Null is ignored and an equal value causes no write; for example, with "en" stored,
        // setting "en" does nothing and setting "fi" saves.
        String defaultLanguage = getConsumerLanguage();
        if ((consumerLanguage != null) && !consumerLanguage.equals(defaultLanguage)) {
            mConsumerLanguage = consumerLanguage;
            saveString("consumer_language", mConsumerLanguage);
        }
    }

    /**
     * Uses the device id as key, so a stored password can only be decrypted where the device id
     * matches, as the constructor does.
     */
    public String encryptPassword(String otp) {
        String deviceId = PaymentSdk.getInstance().getDeviceId();
        return crypto.encrypt(otp, deviceId);
    }

    public synchronized void setShowDataSavingAlert(boolean showDataSavingAlert) {
        // Compares with the field through the getter and writes only when the flag changes.
        if (getShowDataSavingAlert() != showDataSavingAlert) {
            mDisableDataSavingAlert = showDataSavingAlert;
            saveBoolean("show_data_saving_alert", showDataSavingAlert);
        }
    }

    public void setFcmToken(String fcmToken) {
        mFcmToken = fcmToken;

        // An empty token removes the key instead of storing "", and a null token throws a
        // NullPointerException from equals.
        if (fcmToken.equals("")) {
            removeKey("fcmToken");
        } else {
            saveString("fcmToken", fcmToken);
        }
    }

    /**
     * Store user given login (phone number) and save the value to SharedPreferences.
     *
     * @param login
     */
    public synchronized void setLogin(String login) {
        // Null or empty logins are ignored, so clearLogin is the only path that empties mLogin; an
        // equal login causes no write.
        if (!(login == null || login.isEmpty())) {
            if (!mLogin.equals(login)) {
                mLogin = login;
                saveString("login", login);
            }
        }
    }

    /**
     * @return appUpgradeSession status
     */
    public synchronized boolean isAppUpgradeSession() {
        return appUpgradedSession;
    }

    /**
     * Same pattern as the other string setters: a null argument is ignored and only a changed
     * value is written.
     */
    public synchronized void setLoginRegistered(String loginRegistered) {
        String defaultPass = getLoginRegistered();
        if ((loginRegistered != null) && !loginRegistered.equals(defaultPass)) {
            mLoginRegistered = loginRegistered;
            saveString("loginRegistered", mLoginRegistered);
        }
    }

    public synchronized void setLoginRegisteredPassword(String loginRegisteredPassword) {
        String defaultPass = getLoginRegisteredPassword();
        if ((loginRegisteredPassword != null) && !loginRegisteredPassword.equals(defaultPass)) {
            mLoginRegisteredPassword = loginRegisteredPassword;
            saveString("loginRegisteredPassword", mLoginRegisteredPassword);
        }
    }

    public synchronized int getConsumerDarkMode() {
        return mConsumerDarkMode;
    }

    public synchronized void setLoginVirtual(String loginVirtual) {
        String defaultPass = getLoginVirtual();
        if ((loginVirtual != null) && !loginVirtual.equals(defaultPass)) {
            mLoginVirtual = loginVirtual;
            saveString("loginVirtual", mLoginVirtual);
        }
    }

    public synchronized String getConsumerLanguage() {
        return mConsumerLanguage;
    }

    public synchronized void setLoginVirtualPassword(String loginVirtualPassword) {
        String defaultPass = getLoginVirtualPassword();
        if ((loginVirtualPassword != null) && !loginVirtualPassword.equals(defaultPass)) {
            mLoginVirtualPassword = loginVirtualPassword;
            saveString("loginVirtualPassword", mLoginVirtualPassword);
        }
    }

    /**
     * @return the stored show_data_saving_alert value
     */
    public synchronized boolean getShowDataSavingAlert() {
        return mDisableDataSavingAlert;
    }

    public synchronized void setLoginVirtualRealPassword(String loginVirtualRealPassword) {
        String defaultPass = getLoginVirtualRealPassword();
        if ((loginVirtualRealPassword != null) && !loginVirtualRealPassword.equals(defaultPass)) {
            mLoginVirtualRealPassword = loginVirtualRealPassword;
            saveString("loginVirtualRealPassword", mLoginVirtualRealPassword);
        }
    }

    /**
     * Returns the ciphertext stored under "password", not the decrypted mOtp, and "" when none is
     * stored.
     */
    public synchronized String getPassword() {
        return getString("password", "");
    }

    /**
     * Kept only in preferences with no field, so isLostPasswordUsed reads the key each time.
     */
    public synchronized void setLostPasswordUsed(boolean lostPasswordUsed) {
        saveBoolean("lostPasswordUsed", lostPasswordUsed);
    }

    /**
     * Not synchronized as a whole; the fail count is reset in memory only, while the stored
     * "pinFails" keeps its value until setPinFails or resetPinFails writes it.
     */
    public void setPin(String pin) {
        mPinFailsCount = 0;
        setPinValue(pin);
        String icn = PaymentSdk.getInstance().getDeviceId();
        // Encrypts the device id with the PIN as key; verifyPin reverses this with the entered
        // PIN.
        String enc = encryptPin(icn, pin);
        mEncryptedPin = enc;
        saveDeviceId();
    }

    /**
     * Returns the user given login, reloading it from SharedPreferences when empty.
     *
     * @return the login
     */
    public synchronized String getLogin() {
        // Falls back to preferences when the field is empty; for example, after clearLogin the key
        // is gone too, so this returns "".
        if (mLogin == null || mLogin.isEmpty()) {
            mLogin = getString("login", "");
        }
        return mLogin;
    }

    public synchronized void setNotifyUser(String notifyUser) {
        String defaultUser = getNotifyUser();
        if ((notifyUser != null) && !notifyUser.equals(defaultUser)) {
            mNotifyUser = notifyUser;
            saveString("notifyUser", mNotifyUser);
        }
    }

    public synchronized String getLoginRegistered() {
        return mLoginRegistered;
    }

    /**
     * Like setLostPasswordUsed, this flag has no field and is read back by isOtpErrorState.
     */
    public void setOtpErrorState(boolean otpErrorState) {
        saveBoolean("OTP_ERROR_STATE", otpErrorState);
    }

    public synchronized String getLoginVirtual() {
        return mLoginVirtual;
    }

    public synchronized String getLoginVirtualPassword() {
        return mLoginVirtualPassword;
    }

    public synchronized void setPinCreated(boolean pinCreated) {
        if (!(isPinCreated() == pinCreated)) {
            mPinCreated = pinCreated;
            saveBoolean("pinCreated", mPinCreated);
        }
    }

    public synchronized String getLoginVirtualRealPassword() {
        return mLoginVirtualRealPassword;
    }

    /**
     * Writes only when the count changes, so a second reset to 0 costs no disk write.
     */
    public synchronized void setPinFails(int pinFails) {
        if (!(getPinFails() == pinFails)) {
            mPinFailsCount = pinFails;
            saveInt("pinFails", mPinFailsCount);
        }
    }

    public synchronized boolean isLostPasswordUsed() {
        return getBoolean("lostPasswordUsed", false);
    }

    public synchronized void setPreviousLogin(String previousLogin) {
        String defaultUser = getPreviousLogin();
        if ((previousLogin != null) && !previousLogin.equals(defaultUser)) {
            mPreviousLogin = previousLogin;
            saveString("previousLogin", mPreviousLogin);
        }
    }

    public synchronized String getNotifyUser() {
        return mNotifyUser;
    }

    public synchronized void setRegion(String region) {
        String defaultRegion = getRegion();
        if ((region != null) && !region.equals(defaultRegion)) {
            mRegion = region;
            saveString("region", mRegion);
        }
    }

    /**
     * Returns mOtp as it stands, which is the value before encryption; savePassword encrypts it.
     */
    public synchronized String getEncryptedPassword() {
        return mOtp;
    }

    public synchronized void setRegionFilename(String regionFilename) {
        String defaultRegion = getRegionFilename();
        if ((regionFilename != null) && !regionFilename.equals(defaultRegion)) {
            mRegionFilename = regionFilename;
            saveString("region_filename", mRegionFilename);
        }
    }

    /**
     * Read the boolean <b>otpErrorState</b> from SharedPreferences.
     *
     * @return otpErrorState true if app is currently in otpError state, otherwise false
     */
    public boolean isOtpErrorState() {
        return getBoolean("OTP_ERROR_STATE", false);
    }

    /**
     * Store the value of Share Code and save it to SharedPreferences.
     *
     * @param shareCode
     */
    public synchronized void setShareCode(String shareCode) {
        // Always writes, with no null check or change check, unlike the other string setters.
        this.mShareCode = shareCode;
        saveString("SHARECODE", mShareCode);
    }

    /**
     * @return true if mPin is already created in app, otherwise false.
     */
    public synchronized boolean isPinCreated() {
        return mPinCreated;
    }

    /**
     * Writes only on change; because the default is 0, storing 0 when no choice exists leaves
     * hasUseFingerprintSensor false.
     */
    public synchronized void setUseFingerprintSensor(int useFingerPrint) {
        if (getUseFingerprintSensor() != useFingerPrint) {
            mUseFingerprintSensor = useFingerPrint;
            saveInt("use_fingerprint_sensor", mUseFingerprintSensor);
        }
    }

    /**
     * @return the number of failed attempts to Enter PIN.
     */
    public synchronized int getPinFails() {
        return mPinFailsCount;
    }

    public synchronized void setVirtualUserRegistered(boolean isRegister) {
        if (!(isVirtualUserRegistered() == isRegister)) {
            isVirtualUserRegistered = isRegister;
            saveBoolean("virtualUserReg", isVirtualUserRegistered);
        }
    }

    /**
     * Save a boolean value to SharedPreferences for a given key.
     */
    private void saveBoolean(String key, boolean value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a failed write is not reported here.
        preferences.edit().putBoolean(key, value).apply();
    }

    private void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Used to tell a value that was never stored apart from one equal to the read default.
     */
    private boolean hasKey(String key) {
        return preferences.contains(key);
    }

    private void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    private int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    private String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * The userPin argument is the decryption key and pin is the stored ciphertext; a null key
     * returns null without calling the crypto helper.
     */
    private String decryptPin(String pin, String userPin) {
        if (userPin != null) {
            return crypto.decrypt(pin, userPin);
        }
        return null;
    }

    /**
     * The first argument is the plaintext and the second is the key, so setPin passes the device
     * id and the PIN in that order.
     */
    public String encryptPin(String icn, String pin) {
        return crypto.encrypt(icn, pin);
    }

    public boolean isAppLoggerEnabled() {
        return isAppLoggerEnabled;
    }

    public Boolean getChangersEnabled() {
        return changersEnabled;
    }

    public String getFcmToken() {
        return mFcmToken;
    }

    public String getLoginRegisteredPassword() {
        return mLoginRegisteredPassword;
    }
}
