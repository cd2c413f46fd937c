/*
 * Turns API errors into user-facing text and actions. The static message getters map an ApiError
 * code plus substrings of its message to localized strings, while handleError routes an
 * ApiResponse through handleErrorCode, which shows toasts or dialogs, or logs the user out and
 * starts AppStartActivity at a given stage. Several flows are chained: a dialog dismiss calls
 * logout, and logout or the scheduled login and OTP-recovery calls start their screen only from
 * the callback that PaymentSdk runs after its logout. Every entry that starts a screen is
 * synchronized on the class, so concurrent error reports are processed one at a time.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import app.core.PaymentSdk;
import app.dialog.ConfirmDialogFragment;
import app.model.ApiError;
import app.model.ApiResponse;
import app.session.SessionCleaner;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.vilkku.R;

public class ErrorHelper {

    /**
     * Codes 1, 5 and 18 map to fixed strings, code 27 passes the server message through when it is
     * non-empty, and any other code yields an empty string, so callers should treat "" as nothing
     * to show.
     */
    public static String getLoginErrorMessage(ApiError exception, Context context) {
        String message = "";

        int code = exception.getCode();

        if (code == 1) {
            message = context.getString(R.string.dlg_bad_connection_title);
        } else if (code == 5) {
            message = context.getString(R.string.dlg_otp_lost_message);
        } else if (code == 18) {
            message = context.getString(R.string.dlg_need_verify_email_message);
        } else if (code == 27) {
            if (exception.getMessage() != null && !"".equals(exception.getMessage())) {
                message = exception.getMessage();
            }
        }

        return message;
    }

    public static String getErrorMessage(ApiError exception, Context context) {
        // For code 8193, a message containing the invalid-login phrase is swapped for the
        // localized wrong-credentials text; any other 8193 message and every other code return the
        // raw server message.
        if(exception.getCode() == 8193) {
            String msg = exception.getMessage();
            if(msg.contains("invalid consumer login")) msg = context.getString(R.string.wrong_credentials);
            return msg;
        } else {
            return exception.getMessage();
        }
    }

    public static String getValidationMessage(ApiError exception, Context context) {
        // For code 31 the checks run in the listed order and the first field key found in the
        // message wins, so a message naming both telephone and email gets the phone text; a
        // message with no known key is returned unchanged.
        if(exception.getCode() == 31) {
            String msg = exception.getMessage();
            if(msg.contains("consumer_str_telephone")) msg = context.getString(R.string.text_validator_invalid_phone);
            else if(msg.contains("consumer_str_email")) msg = context.getString(R.string.text_validator_invalid_email);
            else if(msg.contains("consumer_str_firstname")) msg = context.getString(R.string.text_validator_invalid_first_name);
            else if(msg.contains("consumer_str_lastname")) msg = context.getString(R.string.text_validator_invalid_last_name);
            else if(msg.contains("consumer_str_postcode")) msg = context.getString(R.string.text_validator_invalid_postcode);
            else if(msg.contains("consumer_str_address1")) msg = context.getString(R.string.text_validator_invalid_address);
            else if(msg.contains("consumer_str_city")) msg = context.getString(R.string.text_validator_invalid_city);
            else if(msg.contains("consumer_str_ssn")) msg = context.getString(R.string.text_validator_invalid_ssn);
            else if(msg.contains("consumer_str_coupon")) msg = context.getString(R.string.invalid_coupon_code);

            return msg;
        } else {
            return exception.getMessage();
        }
    }

    /**
     * Returns true for a null activity, for one with an activity transition running (only checked
     * on Android O and later, where that call exists), and otherwise reports whether it is
     * destroyed.
     */
    private static boolean isActivityUnavailable(Activity activity) {
        if (activity == null) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.isActivityTransitionRunning()) {
            return true;
        }

        // A destroyed activity is unavailable; a finishing one not yet destroyed still counts as available.
        return activity.isDestroyed();
    }

    /**
     * Returns true without doing anything when the activity can't be used, so callers skip their
     * own handling; an exception thrown while handling is logged and reported as false, letting
     * the caller fall back.
     */
    public static synchronized boolean handleError(FragmentManager fragmentManager, Activity activity, ApiResponse response) {

        if (isActivityUnavailable(activity)) {
            return true;
        }

        boolean handled;

        try {
            handled = handleErrorCode(fragmentManager, activity, response);

        } catch (Exception e) {
            Log.e("ErrorHelper", "Exception when processing error", e);
            handled = false;
        }

        return handled;
    }

    /**
     * Clears the whole task and starts AppStartActivity at stage 3 as a new task; returns true so
     * it can serve as the logout completion callback.
     */
    private static boolean openAppStart(Activity activity) {

        Intent intent = new Intent(activity, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        return true;
    }

    /**
     * Starts AppStartActivity at stage 14 with the consumerOTPRotten flag, reusing an instance
     * already on top instead of clearing the task.
     */
    private static boolean openOtpRecovery(Activity activity) {

        Intent intent = new Intent(activity, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 14);
        intent.putExtra("consumerOTPRotten", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);

        return true;
    }

    /**
     * Does nothing for an unavailable activity; otherwise asks PaymentSdk to log out and opens app
     * start only from its completion callback, so the new screen appears after logout has
     * finished. Failures are logged, not thrown.
     */
    public static synchronized void logout(Activity activity) {

        if (isActivityUnavailable(activity)) {
            return;
        }

        try {
            PaymentSdk.getInstance().logoutWithError(
                    () -> openAppStart(activity)
            );
        } catch (Exception e) {
            Log.e("ErrorHelper", "Exception in logout", e);
        }
    }

    /**
     * Passing -1 for duration makes ToastHelper use a long toast; if a toast is already showing,
     * ToastHelper drops this one.
     */
    private static void showErrorToast(Activity activity, String message) {
        try {
            ToastHelper.getInstance().showToast(activity, message, -1, -1);
        } catch(Exception e) {
            Log.e("ErrorHelper","Toast exception, ",e);
        }
    }

    /**
     * Returns true when the response was dealt with here and false for a null response or an
     * unlisted code, so the caller can show its own message in those cases.
     */
    private static boolean handleErrorCode(FragmentManager fragmentManager, Activity activity, ApiResponse response) {

        boolean handled = false;

        if (response != null) {
            // Network errors and cancelled requests count as handled so no error UI appears for
            // them.
            if (response.isNetworkError()) {
                // Do nothing when offline
                handled = true;
            } else if (response.isCancelled()) {
                // Do nothing when cancelled
                handled = true;
            } else {

                int errorCode = response.getCode();
                Log.e("ErrorHelper", "Try handle error code " + errorCode);

                if (errorCode == 1) { // Bad connection
                    showErrorToast(activity, activity.getString(R.string.dlg_bad_connection_message));
                    handled = true;
                } else if (errorCode == 7 || errorCode == 5 || errorCode == 8193) {
                    if(!(response.getAction().equals("login") || response.getAction().equals("reLogin"))) {
                        if(!PaymentSdk.getInstance().getLoginIdentity().contains("@virtual.transit.example")) {
                            scheduleLogin(activity);
                        } else {
                            scheduleOtpRecovery(activity);
                        }
                    }
                    handled = true;
                } else if (errorCode == 10) { // Wrong PIN

                    // The user is logged out only after dismissing the PIN dialog, whichever way
                    // it is closed.
                    DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onOtpDialogDismissed(activity, dialog);
                        }
                    };

                    ConfirmDialogFragment.showResources(fragmentManager, 0, R.string.dlg_pin_logout_message)
                            .setDismissListener(listener);
                    handled = true;
                } else if (errorCode == 18) { // Need verify email

                    ConfirmDialogFragment.showResources(fragmentManager, R.string.dlg_need_verify_email_title, R.string.dlg_need_verify_email_message);
                    handled = true;

                } else if (errorCode == 27) {

                    // A null or empty server message shows no dialog, yet the error is still
                    // reported as handled.
                    String descMessage = response.getMessage();
                    if (descMessage != null && !"".equals(descMessage)) {
                        ConfirmDialogFragment.showText(fragmentManager, null, descMessage);
                    }
                    handled = true;

                } else if (errorCode == 30) { // wrong otp

                    Log.e("ErrorHelper", "wrong otp");
                    // Same routing as the session errors above: skipped during login or reLogin,
                    // otherwise logout followed by login or OTP recovery depending on the identity
                    // suffix.
                    if(!(response.getAction().equals("login") || response.getAction().equals("reLogin"))) {
                        if(!PaymentSdk.getInstance().getLoginIdentity().contains("@virtual.transit.example")) {
                            scheduleLogin(activity);
                        } else {
                            scheduleOtpRecovery(activity);
                        }
                    }
                    handled = true;

                } else if (errorCode == 1001) {
                    // Code 1001 is swallowed silently.
                    handled = true;
                } else if (errorCode == 8345) {

                    // Code 8345 resets the stored session and restarts at app start. The activity
                    // is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
                    // because that context isn't an activity.
                    SessionCleaner sessionCleaner = new SessionCleaner();
                    sessionCleaner.initialize(activity.getApplication(), activity.getBaseContext());
                    sessionCleaner.reset(activity.getBaseContext());
                    Intent intent = new Intent(activity, AppStartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplicationContext().startActivity(intent);
                    handled = true;

                } else if (errorCode == 4) { // Security error

                    // As with the PIN dialog, logout waits for the security-error dialog to be
                    // dismissed.
                    DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onLogoutDialogDismissed(activity, dialog);
                        }
                    };

                    ConfirmDialogFragment.showResources(fragmentManager, 0, R.string.dlg_message_security_error_message)
                            .setDismissListener(listener);
                    handled = true;
                } else if (errorCode == 8194) { // Connection error

                    showErrorToast(activity, activity.getString(R.string.dlg_bad_connection_message));
                    handled = true;

                } else {
                    String message1 = response.getMessage();
                    if (message1 != null) {
                    }
                }
            }
        }

        return handled;
    }

    /**
     * Opens the login screen only from PaymentSdk's logout callback, so the screen appears after
     * logout completes.
     */
    private static synchronized void scheduleLogin(Activity activity) {
        PaymentSdk.getInstance().logoutWithListener(
                () -> openLoginScreenTask(activity)
        );
    }

    /**
     * Same ordering as scheduleLogin, but ends at the OTP recovery stage.
     */
    private static synchronized void scheduleOtpRecovery(Activity activity) {
        PaymentSdk.getInstance().logoutWithListener(
                () -> openOtpRecovery(activity)
        );
    }

    /**
     * Starts AppStartActivity at stage 13 with the consumerOTPRotten flag, as a new task but
     * reusing an instance already on top.
     */
    private static synchronized void openLoginScreen(Activity activity) {

        Intent intent = new Intent(activity, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 13);
        intent.putExtra("consumerOTPRotten", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The dialog argument is unused; dismissal simply triggers a full logout.
     */
    private static void onLogoutDialogDismissed(Activity activity, DialogInterface dialog) {
        logout(activity);
    }

    private static void onOtpDialogDismissed(Activity activity, DialogInterface dialog) {
        logout(activity);
    }

    /**
     * Wraps the void openLoginScreen in a method returning true so it fits the logout callback's
     * shape.
     */
    private static boolean openLoginScreenTask(Activity activity) {
        openLoginScreen(activity);
        return true;
    }
}
