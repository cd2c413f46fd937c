/*
 * Runs the phone number change flow by observing the shared view model's state and switching
 * between the number entry and code entry fragments in one container. A number entered in the
 * number fragment goes through its listener to the view model, whose asynchronous replies change
 * the state. handleState then picks the fragment, shows or dismisses the progress dialog, and
 * shows the success or error dialogs. The activity result starts as cancelled and becomes OK only
 * when the success dialog is confirmed.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import app.common.ErrorHelper;
import app.core.PaymentSdk;
import app.dialog.MessageDialogFragment;
import app.dialog.ProgressDialogFragment;

import java.util.HashMap;

import net.payiq.vilkku.R;

public class PhoneChangeActivity extends AppCompatActivity
{
    private final String TAG = "PhoneChangeActivity";
    private PhoneChangeViewModel viewModel;
    private DialogFragment progressDialog;
    /**
     * Chosen once in onCreate: a different text is used when the account had no phone before.
     */
    private int successMessageRes;
    /// Active fragment in the top level frame
    private String currentFragmentTag = "fragmentNone";
    /// Map of top level fragments
    private final HashMap<String, Fragment> fragments;

    public PhoneChangeActivity() {
        fragments = new HashMap<>();
    }

    /**
     * Activate fragment
     */
    private void showFragment(Fragment fragment) {
        try
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // The new fragment slides in from the right while the old one slides out to the left.
            ft.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
            );
            ft.replace(R.id.container, fragment);
            ft.show(fragment);
            ft.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            ft.commit();

        } catch (Exception e) {
            // A failed transaction is logged and not rethrown, so state handling goes on.
            Log.e(TAG, "Exception, could not activate fragment", e);
        }
    }

    private Fragment createFragment(String tag) {
        if (tag == null) return null;
        if (tag.isEmpty()) return null;

        // Tags other than the two known ones give null.
        Fragment fragment = null;
        if (tag.equals("fragmentPhoneChange")) {
            fragment = createPhoneChangeFragment();
        } else if (tag.equals("fragmentEnterCode")) {
            fragment = createEnterCodeFragment();
        }
        return fragment;
    }

    /**
     * Main layout fragment selection
     *
     * @param tag Tag of the fragment.
     */
    private void selectFragment(String tag) {
        Fragment fragment;

        // Selecting the fragment that is already shown does nothing, so the states 2 and 3 one
        // after the other do not replay the slide.
        if(tag==null || tag.isEmpty() || currentFragmentTag.equals(tag)) {
            Log.e(TAG, "fragmentSelector: fragmentBundle null!");
            return;
        }

        fragment = fragments.get(tag);
        if(fragment == null) {
            fragment = createFragment(tag);
        }

        showFragment(fragment);
        currentFragmentTag = tag;
    }

    /**
     * Create code enter fragment
     */
    private Fragment createEnterCodeFragment() {
        EnterCodeFragment enterFragment = EnterCodeFragment.newInstance();

        fragments.put("fragmentEnterCode", enterFragment);

        return enterFragment;
    }

    /**
     * Create phone change fragment
     */
    private Fragment createPhoneChangeFragment() {
        PhoneNumberFragment phoneFragment = PhoneNumberFragment.newInstance();
        // The listener passes the entered number to onPhoneNumberSubmitted, which hands it to the
        // view model.
        phoneFragment.setListener(phone -> onPhoneNumberSubmitted(phone));
        fragments.put("fragmentPhoneChange", phoneFragment);

        return phoneFragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissProgressDialog();
    }

    /**
     * Phone number entered
     */
    private void onPhoneNumberSubmitted(String phone) {
        // The view model ignores a number equal to the account's current phone, and the state does
        // not change then.
        viewModel.setPhoneNumber(phone);
    }

    /**
     * Enter phone code dialog onError message dismiss.
     */
    private void onErrorDialogDismiss(DialogInterface dialog, int which) {
        // An activation error closes the activity with the cancelled result set in onCreate.
        finish();
    }

    /// Dialog confirmation
    private void onDialogConfirm(DialogInterface dialog, int which){
        setResult(RESULT_OK);
        finish();
    }

    private void showProgressDialog() {
        // Only one progress dialog at a time: another state 4 while it is shown does nothing.
        if(progressDialog != null)
            return;

        FragmentManager fm = getSupportFragmentManager();
        if(fm!=null)
            progressDialog = ProgressDialogFragment.showProgress(fm);
    }

    private void dismissProgressDialog() {
        if(progressDialog != null)
            progressDialog.dismiss();

        // Set to null even when no dialog was shown, so the next state 4 can show one again.
        progressDialog = null;
    }

    /// Phone number change and activation flow logic
    public void handleState() {

        Integer phoneState = viewModel.getState().getValue();

        if (phoneState == null) return;

        // The view model sets 4 while a request runs, 1 when there is no pending number, 3 when a
        // pending number awaits its code, 5 when verified, -1 on failure, -2 when activation is
        // asked again, and 6 for wrong credentials while loading. For example, a number change
        // reply with a pending number sets 3, which shows the code fragment and closes the
        // spinner. Values not listed are ignored.
        switch (phoneState) {
            case 1:
                selectFragment("fragmentPhoneChange");
                dismissProgressDialog();
            break;
            case 2:
                selectFragment("fragmentEnterCode");
                dismissProgressDialog();
            break;
            case 3:
                selectFragment("fragmentEnterCode");
                dismissProgressDialog();
            break;
            case 4:
                showProgressDialog();
            break;
            case 6:
                selectFragment("fragmentPhoneChange");
                dismissProgressDialog();
                // The last response is passed to the shared error handler, which decides what to
                // show.
                ErrorHelper.handleError(getSupportFragmentManager(), this, viewModel.getLastResult());
            break;

            case 5:
                dismissProgressDialog();
                // Confirming this dialog sets RESULT_OK and finishes the activity.
                MessageDialogFragment.showWithResources(
                        getSupportFragmentManager(),
                        successMessageRes, 0, this::onDialogConfirm
                );
            break;

            case -1:
                // A failure keeps the current fragment; the fragments show the error themselves.
                dismissProgressDialog();
            break;
            case -2:
                dismissProgressDialog();
                MessageDialogFragment.showWithResources(
                        getSupportFragmentManager(),
                        0, R.string.registration_dlg_activation_error_message,
                        this::onErrorDialogDismiss
                );
            break;
        }

    }

    private void onStateChanged(Integer state) { handleState(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(PhoneChangeViewModel.class);

        setContentView(R.layout.phone_change_activity);

        // The context must be set before getState is first read below, because that first read
        // starts the consumer load, whose failure handler uses the context.
        viewModel.setContext(this);
        /// Change observer
        viewModel.getState().observe(this, this::onStateChanged);

        successMessageRes = R.string.phone_number_changed;
        /// Use different message if phone number was not set up already
        if (PaymentSdk.getInstance().getApiClient().getAccountPhone().isEmpty()) {
            successMessageRes = R.string.phone_added;
        }
        // Stays cancelled unless the success dialog is confirmed.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
