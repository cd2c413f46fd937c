/*
 * Runs the PIN change flow by observing a shared ChangePinViewModel and swapping step fragments in
 * R.id.container as its step, PIN-check and auth LiveData change. onCreate reads the intent
 * extras, stores whether the flow came from a purchase, and seeds the step with 0 (old PIN) or 1
 * (password). Fragments scoped to this activity get the same view model and move the step forward;
 * step 3 shows a progress dialog, and later steps dismiss it. A completed new PIN returns
 * RESULT_OK, while a failed PIN check offers a logout that restarts AppStartActivity in a cleared
 * task.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.binding.ActivityEnterPinBinding;

import app.dialog.ConfirmDialogFragment;
import app.dialog.ProgressDialogFragment;

import com.squareup.picasso.NetworkPolicy;

import pin.SetNewPinFragment;

import app.common.StatusBarHelper;
import app.common.ImageLoader;
import app.common.KeyboardUtils;
import app.common.LocaleUtils;

import app.core.PaymentSdk;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.vilkku.R;

import app.user.UserSession;

public class ChangePinActivity extends AppCompatActivity {

    /**
     * The view model is scoped to this activity, and fragments fetch it with
     * ViewModelProvider(getActivity()), so step values they post reach onStepChanged here.
     */
    private ChangePinViewModel viewModel;

    /**
     * Set from the "EnableBackButton" extra; while false, back ends the activity with
     * RESULT_CANCELED instead of taking the default back handling.
     */
    private boolean backEnabled = false;

    private ActivityEnterPinBinding binding;

    /**
     * Holds the visible progress dialog so showLoading never stacks a second one and
     * dismissLoading knows what to close.
     */
    private DialogFragment loadingDialog;

    @Override
    protected void attachBaseContext(Context context) {
        // The base context is wrapped before attachBaseContext so that resources resolve in the
        // app's chosen language.
        Context localizedContext = LocaleUtils.wrapWithCurrentLanguage(context);

        super.attachBaseContext(localizedContext);

    }


    /**
     * Logout callback used when the session was logged in; it closes the activity and returns true
     * to the SDK.
     */
    private boolean finishOnSuccess() {
        finish();
        return true;
    }

    private boolean finishOnFailure() {
        finish();
        return true;
    }

    /**
     * Passes this activity's intent extras to the fragment as its arguments and replaces whatever
     * the container holds, so only one step fragment shows at a time.
     */
    private void showEnterOldPin() {
        Fragment frag = EnterOldPinFragment.newInstance();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        frag.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, frag, "EnterOldPinFragment").commit();
    }

    /**
     * Registers onPinSetComplete as the completion listener, so a finished new PIN ends this
     * activity.
     */
    public void showSetNewPin() {
        SetNewPinFragment frag = SetNewPinFragment.newInstance();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        frag.setArguments(bundle);
        frag.setCompletionListener(this::onPinSetComplete);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, frag, "SetNewPinFragment").commit();

    }

    /**
     * The complete flag is not read: any completion reports RESULT_OK with an empty intent and
     * finishes.
     */
    private void onPinSetComplete(boolean complete) {

        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        PaymentSdk.getInstance().setDebugMode(true);
        finish();
    }

    private void showEnterPassword() {
        Fragment frag = EnterPasswordFragment.newInstance();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        frag.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, frag, "EnterPasswordFragment").commit();
    }

    /**
     * The null check keeps repeated step 3 values from opening more than one progress dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogFragment.showProgress(getSupportFragmentManager());
        }
    }

    /**
     * The reference is cleared even when nothing was shown, so the next showLoading creates a
     * fresh dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Starts the app start screen as the root of a new, cleared task and passes 7 in
     * "appStartActivityNextStage". The flag constants are distinct single bits, so adding them
     * gives the same value as OR-ing them.
     */
    private synchronized void restartAppStart() {
        Intent startIntent = new Intent(this, AppStartActivity.class);
        startIntent.putExtra("appStartActivityNextStage", 7);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(startIntent);
    }

    /**
     * Same as restartAppStart, but passes stage 13 and sets "consumerOTPRotten" to true.
     */
    private synchronized void restartWithRottenOtp() {
        Intent startIntent = new Intent(this, AppStartActivity.class);
        startIntent.putExtra("appStartActivityNextStage", 13);
        startIntent.putExtra("consumerOTPRotten", true);
        startIntent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP));
        startActivity(startIntent);
    }


    /**
     * Acts only when fromPurchase holds TRUE; for null or FALSE the activity stays on its current
     * fragment.
     */
    public void handleRottenOtp() {
        Boolean rottenOtp = viewModel.getFromPurchase().getValue();
        if (rottenOtp == Boolean.TRUE) {
            restartWithRottenOtp();
        }

    }


    /**
     * Maps step values to screens: 0 old PIN, 1 password, 2 and 4 new PIN, 3 loading, 5 purchase
     * check after an error; null and other values do nothing.
     */
    public void onStepChanged(Integer integer) {
        if (integer == null) {
            return;
        }
        switch (integer) {
            case 0:
                showEnterOldPin();
                break;

            case 1:
                dismissLoading();
                showEnterPassword();
                break;

            case 2: {
                dismissLoading();
                showSetNewPin();
                break;
            }

            case 3: {
                showLoading();
                break;
            }

            case 4: {
                dismissLoading();
                showSetNewPin();
                break;
            }

            // Being the last case, it ends the switch without a break. The step 3 dialog is closed
            // before the purchase check.
            case 5: {
                dismissLoading();
                handleRottenOtp();
            }

        }
    }

    /**
     * Observer for authSuccess. Only TRUE moves on, so the FALSE that onAuthComplete posts on
     * failure leaves the current fragment in place.
     */
    private void onPinVerifiedChanged(Boolean status) {
        boolean verified = status == Boolean.TRUE;
        if (verified)
            showSetNewPin();
    }

    /**
     * Shows a confirmation with title resource 0 and the PIN logout message; dismissing it runs
     * onLogoutConfirmed. An exception while showing it is logged and not rethrown.
     */
    public void showLogoutDialog() {

        try {
            ConfirmDialogFragment.showResources(this.getSupportFragmentManager(), 0, R.string.dlg_pin_logout_message).setDismissListener(this::onLogoutConfirmed);
        } catch (Exception ex) {
            Log.e("ChangePinActivity", "Exception " + ex.getMessage());
        }

    }

    /**
     * Observer for the pinCheckResult that EnterOldPinFragment posts. TRUE opens the new-PIN step,
     * and anything else opens the logout dialog.
     */
    private void onPinStatusChanged(Boolean value) {
        boolean canSetNewPin = value == Boolean.TRUE;
        if (canSetNewPin) {
            showSetNewPin();
        } else {
            showLogoutDialog();
        }
    }

    /**
     * AppStartActivity is started before the logout call. The session state picks logoutAsync or
     * logoutWithError, and each one's callback finishes this activity.
     */
    private void onLogoutConfirmed(DialogInterface dialog) {

        try {
            restartAppStart();


            if (UserSession.getInstance().isLoggedIn()) {

                PaymentSdk.getInstance().logoutAsync(this::finishOnSuccess);

            } else {

                PaymentSdk.getInstance().logoutWithError(this::finishOnFailure);
            }

        } catch (Exception ex) {
            Log.e("ChangePinActivity", "Exception " + ex.getMessage());
        }

    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = ActivityEnterPinBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        // Loads the background image with the OFFLINE policy, so Picasso only uses an already
        // cached copy.
        ImageLoader.loadImage(this, binding.enterPinBackgroundImage, "background_main", NetworkPolicy.OFFLINE);

        // Observers are added before the step is set below; LiveData delivers that step once the
        // activity reaches STARTED.
        viewModel = new ViewModelProvider(this).get(ChangePinViewModel.class);
        viewModel.getAuthSuccess().observe(this, this::onPinVerifiedChanged);
        viewModel.getPinCheckResult().observe(this, this::onPinStatusChanged);
        viewModel.getStep().observe(this, this::onStepChanged);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            backEnabled = bundle.getBoolean("EnableBackButton", false);
            StringBuilder stringBuilder2 = new StringBuilder();
            StringBuilder append = stringBuilder2.append("onCreate: Enable backpressed ");
            boolean backButton = backEnabled;
            append.append(backButton);

            // Kept in the view model so that handleRottenOtp, the step choice below and
            // EnterPasswordFragment all read the same flag.
            boolean fromPurchase = bundle.getBoolean("FromAcceptPurchase", false);
            viewModel.getFromPurchase().setValue(fromPurchase);

        }

        UserSession session = UserSession.getInstance();
        boolean isLoggedIn = session.isLoggedIn();
        // A logged-in user coming from the app lock's lock-out signs in with the password again.
        // Other logged-in users start at the old PIN. Users who are not logged in must sign in
        // with a password first.
        if (isLoggedIn) {
            boolean fromPurchase = viewModel.getFromPurchase().getValue() == Boolean.TRUE;
            if (fromPurchase) {
                viewModel.getStep().setValue(1);
            } else {
                viewModel.getStep().setValue(0);

            }
        } else {
            viewModel.getStep().setValue(1);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard by way of the background image view whenever the activity stops.
        View view = binding.enterPinBackgroundImage;
        KeyboardUtils.hideKeyboard(this, view);
    }

}
