/*
 * Fingerprint checks backed by an AES/CBC/PKCS7 key in the Android key store that can only be used
 * after user authentication. initialize must run first, because it creates the key store, key
 * generator, cipher and key that later calls read. authenticate2 then takes one of two paths. On
 * API 28 and above it shows a BiometricPrompt with no crypto object. Below that, initCipher arms
 * the cipher and authenticateLegacy runs FingerprintManagerCompat behind an AuthDialog, proving
 * success by encrypting with the unlocked cipher. Both paths report through ResultCallback codes,
 * and cancelAuthentication stops either path using the shared signals and the authenticating flag.
 */
package app.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;

import app.dialog.AuthDialog;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

// Fingerprint authentication: BiometricPrompt on API 28 and above, FingerprintManagerCompat below
public class BiometricHandler {
    /**
     * Created in initialize and reloaded before each use in createKey and initCipher.
     */
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    /**
     * Set by initialize; initCipher puts it in encrypt mode before the legacy path wraps it in a
     * CryptoObject.
     */
    Cipher cipher;
    private CancellationSignal cancellationSignal;
    /**
     * Legacy path's signal, replaced on each authenticateLegacy call and set to null by
     * cancelAuthentication.
     */
    private androidx.core.os.CancellationSignal compatCancelSignal;
    /**
     * Alias under which createKey generates the key and initCipher looks it up.
     */
    final String keyName = "KEYNAME";
    FingerprintManagerCompat fingerprintManager;
    /**
     * Last error id from the legacy path only, reset to 0 at the start of each attempt and on
     * success; isLockedOut reads it.
     */
    private int authErrorCode = 0;
    /**
     * Holds the outcome of the latest initialize or checkAvailability call.
     */
    private boolean canAuthenticate = false;
    /**
     * True from the start of a legacy attempt until cancelAuthentication; the legacy error, help
     * and success handlers report only while it is set.
     */
    private boolean authenticating = false;

    @SuppressWarnings("EmptyMethod")
    public interface ResultCallback {
        /**
         * code:
         *      1 : Successful
         *      0 : Help message
         *     -1 : AuthenticationFailed
         *     -2 : ErrorString means reason of fail
         *     -3 : Cancelled
         * @param code search above
         * @param error error string
         */
        void onAuthResult(int code, String error);
    }

    /**
     * Loads the key store with no parameters, then generates a key usable for encryption and
     * decryption only after user authentication. Any exception is logged and gives false.
     */
    private boolean createKey() {
        boolean creationSuccess;
        try {
            keyStore.load(null);
            KeyGenParameterSpec.Builder builder;
            //noinspection deprecation
            builder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // The enrolment-invalidation setter exists only from API 24, so it is guarded; passing
            // false keeps the key usable after new fingerprints are enrolled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(false);
            }

            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
            creationSuccess = true;
        } catch (Exception e) {
            Log.e("BiometricHandler", "Error generating secret key", e);
            creationSuccess = false;
        }
        return creationSuccess;
    }

    /**
     * No CryptoObject is passed, so success here does not depend on the key. The negative button
     * and the cancellation signal both report -3, and all callbacks run on the main executor.
     */
    @TargetApi(28)
    private void showBiometricPrompt(
            final ResultCallback callback,
            FragmentActivity fragmentActivity,
            String title,
            String subTitle,
            String negativeButton) {

        final BiometricPrompt.Builder builder = new BiometricPrompt.Builder(fragmentActivity);

        builder.setTitle(title);
        builder.setDescription(subTitle);
        builder.setNegativeButton(negativeButton, fragmentActivity.getMainExecutor(),  (dialog, which) -> notifyCancelled(callback, dialog, which));

        cancellationSignal = new CancellationSignal();
        // Fires when cancelAuthentication cancels this signal.
        cancellationSignal.setOnCancelListener(() -> onCancelSignal(callback));

        BiometricPrompt biometricPrompt = builder.build();

        BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                try {
                    // A null error string becomes "", so the callback never receives null.
                    String errStr = "";
                    if (errString != null)
                        errStr = errString.toString();

                    if (errorCode == 10) {        // code 10: cancelled by the user
                        callback.onAuthResult(-3, errStr);
                    } else {
                        callback.onAuthResult(-2, errStr); // -2: error, the string gives the reason
                    }
                } catch (Exception e) {
                    Log.e("BiometricHandler", "exception with onAuthenticationError", e);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                callback.onAuthResult(-1, "biometric_check_failed"); // -1: not recognized
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);
                try {
                    String helpStr = "";
                    if (helpString != null)
                        helpStr = helpString.toString();
                    callback.onAuthResult(0, helpStr); // 0: help message for the user
                } catch (Exception e) {
                    Log.e("BiometricHandler", "Exception onAuthenticationHelp ", e);
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Success is reported directly, without the cipher check used on the legacy path.
                callback.onAuthResult(1, "biometric_check_success");
            }
        };

        biometricPrompt.authenticate(cancellationSignal, fragmentActivity.getMainExecutor(), authenticationCallback);

    }

    /**
     * Reloads the key store, fetches the key by alias and puts the given cipher in encrypt mode. A
     * missing key, or a keyStore still null because initialize has not run, is caught and logged,
     * and the method returns false.
     */
    private boolean initCipher(Cipher cipher, String key){
        try {
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey(key, null);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return true;
        } catch (Exception e) {
            Log.e("BiometricHandler", "Exception in initCipher!", e);
            return false;
        }
    }

    /**
     * The dialog and button arguments are ignored; the method only satisfies the listener
     * signature.
     */
    private static void notifyCancelled(ResultCallback callback, final DialogInterface dialog, final int which) {
        callback.onAuthResult(-3, ""); // AuthenticationCancelled
    }

    private static void onCancelSignal(ResultCallback callback) {
        callback.onAuthResult(-3, ""); // AuthenticationCancelled
    }

    /**
     * Reports the cancel before closing the dialog.
     */
    private static void cancelAndDismiss(ResultCallback callback, AuthDialog dialog) {
        callback.onAuthResult(-3, ""); // AuthenticationCancelled
        dialog.dismiss();
    }

    /**
     * Synchronized with cancelAuthentication so the signal swap and flag resets don't interleave
     * with a cancel. If checkAvailability fails, it returns with no callback at all. The dialog's
     * cancel action calls cancelAuthentication, whose cancel of compatCancelSignal fires the
     * listener below.
     */
    private synchronized void authenticateLegacy(final FragmentActivity fragmentActivity, FingerprintManagerCompat.CryptoObject cryptoObject, final ResultCallback callback,
                                                 String dialogTitle, String dialogSubTitle, String dialogCancel)
    {
        if (!checkAvailability(fragmentActivity)){
            return;
        }

        // add every necessary data to setup the dialog
        final AuthDialog dialog = new AuthDialog(dialogTitle, dialogSubTitle, dialogCancel, this::cancelAuthentication);
        dialog.show(fragmentActivity.getSupportFragmentManager(), dialog.getTag());

        compatCancelSignal = new androidx.core.os.CancellationSignal();
            // report any cancel and close the dialog
        compatCancelSignal.setOnCancelListener(() -> cancelAndDismiss(callback, dialog));
        // Local copy for the success handler, which still needs it after cancelAuthentication has
        // nulled the field.
        final androidx.core.os.CancellationSignal signal = compatCancelSignal;

        // Both are set before authenticate starts so that callbacks see this attempt's state, and
        // isLockedOut reflects only this attempt.
        authenticating = true;
        authErrorCode = 0;
        fingerprintManager.authenticate(cryptoObject,
                0,          // flags, must be 0
                compatCancelSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {

                    /**
                     * Called when an unrecoverable error has been encountered and the operation is complete.
                     * No further callbacks will be made on this object.
                     */
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        try {
                            // Stored even when authenticating is false, so isLockedOut still sees
                            // the code after a cancel.
                            authErrorCode = errMsgId;
                            super.onAuthenticationError(errMsgId, errString);

                            // Null becomes "" so toString cannot throw.
                            if (errString == null) errString = "";
                            if (authenticating) {
                                String authMessage = errString.toString();
                                callback.onAuthResult(-2, authMessage);
                            }
                        } catch (Exception e) {
                            Log.e("BiometricHandler", "Exception in onAuthenticationError", e);
                        }
                    }

                    /**
                     * Called when a fingerprint is recognized.
                     */
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        try {
                            authErrorCode = 0;
                            // Detaching the listener means a later cancel of this signal no longer
                            // reports -3 after a success.
                            signal.setOnCancelListener(null);
                            if (authenticating) {
                                // get and verify the cipher..
                                if (cryptoObject != null) {
                                    verifyCipher(fragmentActivity, cryptoObject.getCipher(), callback);
                                }
                            }
                            // close the dialog
                            dialog.dismiss();
                        } catch (Exception e) {
                            Log.e("BiometricHandler", "Exception in onAuthenticationSucceeded", e);
                        }
                    }

                    /**
                     * Called when a harmless/temporary error has been encountered and the system recovers.
                     * Progress is made possibly asking the user for corrective action; these messages are typically
                     * shown by the UI elements.
                     */
                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        try {
                            if (authenticating) {
                                // A null helpString throws here and ends in the catch, so nothing
                                // is reported and the dialog shows no failure.
                                callback.onAuthResult(0, helpString.toString());
                                dialog.showFailure(fragmentActivity);
                            }
                        } catch (Exception e) {
                            Log.e("BiometricHandler", "Exception in onAuthenticationHelp", e);
                        }
                    }

                    /**
                     * Called when a fingerprint is valid but not recognized.
                     */
                    @Override
                    public void onAuthenticationFailed() {
                        // Unlike the other handlers, this one is not gated by authenticating.
                        dialog.showFailure(fragmentActivity);  // indicate the auth error
                        callback.onAuthResult(-1, "biometric_check_failed"); // -1: not recognized
                    }
                }, null);  //handler

    }

    /**
     * Encrypting a fixed string only works if authentication unlocked the key, so success gives 1.
     * Padding or block-size errors give -2 with their message; other exceptions propagate to the
     * caller's catch.
     */
    private void verifyCipher(Activity activity,  Cipher cipher, final ResultCallback callback){
        try {
            final String dummy = "puppu";
            cipher.doFinal(dummy.getBytes());
            callback.onAuthResult(1, "biometric_check_success");
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            callback.onAuthResult(-2, e.getLocalizedMessage());
        }
    }

    /**
     * Sets up the key store, the key and the cipher.
     * @return whether fingerprint authentication can be used.
     */
    public boolean initialize(FragmentActivity activity){
        // check the easiest and strongest requirement: secure lock
        KeyguardManager keyguardManager = activity.getSystemService(KeyguardManager.class);
        fingerprintManager = FingerprintManagerCompat.from(activity);

        if (keyguardManager != null && !keyguardManager.isKeyguardSecure()){
            return false;
        }
        try {
            // An exception from the enrolment check is swallowed and setup continues.
            if (fingerprintManager != null && !fingerprintManager.hasEnrolledFingerprints()) {
                return false;
            }
        } catch (Exception e){
            // ignored, setup goes on
        }
        // Past the lock checks, a missing key store, generator or cipher algorithm throws instead
        // of returning false.
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }

        Cipher cipherInstance;
        try {
            cipherInstance = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        cipher = cipherInstance;
        // When key creation fails, the previous canAuthenticate is returned: false on a first
        // call, otherwise whatever an earlier call left.
        if (createKey()) {
            // Only USE_FINGERPRINT is checked here at every API level, unlike checkAvailability.
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return canAuthenticate = false;
            }
            return canAuthenticate = fingerprintManager.isHardwareDetected();
        }
        return canAuthenticate;
    }

    /**
     * Recomputes canAuthenticate: the hardware and enrolment checks must both pass, then the permission
     * matching the API level.
     */
    public boolean checkAvailability(Context context){
        // Builds its own manager from the context, independent of the field set by initialize.
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        // Assignment inside the condition is intended; enrolment is only checked when hardware is detected.
        if (canAuthenticate = fingerprintManager.isHardwareDetected()){
            canAuthenticate = fingerprintManager.hasEnrolledFingerprints();
        }
        if (canAuthenticate) {
            // From API 28 the USE_BIOMETRIC permission is checked instead of USE_FINGERPRINT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                canAuthenticate = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED;
            } else {
                canAuthenticate = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return canAuthenticate;
    }

    /**
     * The legacy branch needs initialize to have run first, since it uses cipher and keyStore. If
     * initCipher fails, it only logs and the callback is never called.
     */
    public void authenticate2(FragmentActivity fragmentActivity, String dialogTitle, String submessage, String cancel, final ResultCallback callback) {
        // use the system biometric prompt where available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            showBiometricPrompt(callback, fragmentActivity, dialogTitle, submessage, cancel);
        } else {
            if (initCipher(cipher, keyName)) {
                authenticateLegacy(fragmentActivity, new FingerprintManagerCompat.CryptoObject(cipher), callback, dialogTitle, submessage, cancel);
            } else {
                Log.e("BiometricHandler", "Failed to init Cipher");
            }
        }
    }

    /**
     * authenticating is cleared first, so a legacy error raised by the cancel sends no -2, and the
     * listener's -3 is the only report. cancellationSignal is nulled only when it was not already
     * cancelled.
     */
    public synchronized void cancelAuthentication() {
        authenticating = false;
        if (compatCancelSignal != null) {
            compatCancelSignal.cancel();
            compatCancelSignal = null;
        }
        if (cancellationSignal != null) {
            if (!cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
        }
    }

    /**
     * Error codes 7 and 9 mean the fingerprint sensor is locked out.
     * @return true if this error code is set.
     */
    public boolean isLockedOut(){
        // Only the legacy path sets authErrorCode, so after a BiometricPrompt attempt this
        // reflects the last legacy attempt, or is false.
        return authErrorCode == 7 || authErrorCode == 9;
    }
}
