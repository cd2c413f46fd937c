package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.binding.ManageChangersBinding;

import app.dialog.ProgressDialogFragment;

import java.util.HashMap;

import tracking.TrackingException;
import tracking.TrackingManager;

import app.core.PaymentSdk;

import net.valdeza.turunjoukkoliikenne.MainApp;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.vilkku.R;

import app.model.ApiResponse;

/**
 * Simple activity for managing the "Change-ers" functionality
 */

public class ManageChangersActivity extends AppCompatActivity {

    // Model-view binding
    private ManageChangersBinding binding;

    /**
     *
     * @param d progress dialog shown while the request runs
     * @param wasOn requested changers state
     * @param result server response to the request
     * @return always false
     */
    private boolean onChangersDialogResult(DialogFragment d, boolean wasOn, ApiResponse result)
    {
        // Dismiss the dialog spawned
        d.dismiss();

        // The "started" label is shown only if the server accepted the change and tracking
        // actually started.
        boolean isOn = false;

        // Check the response
        if(result.getStatus() == 1)  {

            // The local flag is updated only after the server confirms, so a failed request leaves
            // the stored state and the switch unchanged.
            PaymentSdk.getInstance().getApiClient().setBiometric(wasOn);
            isOn = updateTracking(wasOn);
            if(isOn == true && wasOn == true)
                binding.manageChangersStarted.setVisibility(View.VISIBLE);

            // On success the app restarts at start stage 3. CLEAR_TASK removes this activity and
            // everything below it from the task.
            Intent intent = new Intent(this, AppStartActivity.class);
            intent.putExtra("appStartActivityNextStage", 3);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else
        {
            // The switch is not reset here. refreshSwitch below sets it back to the stored state
            // and shows this message.
            binding.manageChangersError.setText(getString(R.string.dlg_changers_error_message));
        }

        // Refresh UI state
        refreshSwitch();
        return false;
    }

    /**
     * @brief Request the server to change the traveler change-ers state.
     * @param on current state of the switch control
     */
    private void requestChangersState(boolean on)
    {
        boolean currentServerState = false;

        try
        {
            // If getChangersEnabled returns null, unboxing it into the primitive throws, and the
            // state is treated as off.
            currentServerState = PaymentSdk.getInstance().getApiClient().getChangersEnabled();
        }
        catch (NullPointerException e)
        {
            // Server state unknown, treat as off
        }

        // Is the app in sync with the server?
        if(currentServerState == on)
        {
            // This early return also stops a loop: refreshSwitch calls setChecked, which fires the
            // switch listener with a value that already matches the stored state.
            return;
        }

        // Request the change
        HashMap<String, Object> flags = new HashMap<>();
        // The server expects this exact settings key, and the value is the requested state, not
        // the current one.
        flags.put("consumer_bool_changers", on);

        // Clears any earlier error so a stale message is not shown after this request completes.
        binding.manageChangersError.setText("");

        // The dialog is handed to the response callback, which is the only place it gets
        // dismissed.
        DialogFragment d = ProgressDialogFragment.showProgress(getSupportFragmentManager());

        PaymentSdk.getInstance().getApiClient().updateConsumer(
                (response) -> {
                    return onChangersDialogResult(d, on, response);
                },
                flags, null);
    }


    /**
     * @brief Refresh UI state
     */
    private void refreshSwitch()
    {
        Boolean isOn = PaymentSdk.getInstance().getApiClient().getChangersEnabled();
        // A null stored state shows as off. Setting the switch fires onSwitchChanged, which stops
        // early because the state already matches.
        binding.enableChangersSwitch.setChecked(Boolean.TRUE.equals(isOn));
        if(Boolean.TRUE.equals(isOn))
            binding.manageChangersStarted.setVisibility(View.VISIBLE);
        else
            binding.manageChangersStarted.setVisibility(View.GONE);

        // The error view is visible only while it holds text, so clearing the text also hides it
        // on the next refresh.
        if(binding.manageChangersError.getText().length() == 0)
            binding.manageChangersError.setVisibility(View.GONE);
        else
            binding.manageChangersError.setVisibility(View.VISIBLE);
    }


    /**
     * @brief Start the tracking
     * @param start if false stop else start
     * @return false for errors only
     */
    private boolean updateTracking(boolean start)
    {
        if(start == true)
        {
            try
            {
                MainApp app = (MainApp)getApplication();
                // Changers and tracking start only once. If getChangers already returns a value,
                // nothing is restarted.
                if (app.getChangers() == null)
                {
                    app.startChangers();
                    TrackingManager.startTracking(this, getApplicationContext(), false);
                }
            }
            catch (TrackingException e)
            {
                // An exception marked as handled still counts as success, and no message is shown.
                if (e.isHandled() == true)
                    return true;

                // Inform the user of the failure.
                binding.manageChangersError.setText(e.getMessage());
                return false;
            }
        }
        else
        try
        {
            MainApp app = (MainApp)getApplication();
            // Any failure while stopping, including having no changers object, is only logged, and
            // stopping always reports success.
            app.getChangers().stopTracking();
        }
        catch (Exception e)
        {
            Log.w("ManageChangersActivity", "Error disabling changers");
        }

        return true;
    }


    /**
     * Activity create
     * @param savedInstanceState saved state info
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ManageChangersBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        // Setup listener for swithch changed.
        binding.enableChangersSwitch.setOnCheckedChangeListener((switchView, checked) ->
                {
                    onSwitchChanged(switchView, checked);
                });
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The error is reset each time the screen becomes visible, so only failures from this
        // start are shown.
        binding.manageChangersError.setText("");

        // Is the changers enabled by the traveler?
        Boolean isChangersEnabled = PaymentSdk.getInstance().getApiClient().getChangersEnabled();

        // Tracking is started again on every start while changers are enabled. A failure only sets
        // the error text, and refreshSwitch then shows it.
        if(Boolean.TRUE.equals(isChangersEnabled))
        {
            try
            {
                TrackingManager.startTracking(this, getApplicationContext(), false);
            }
            catch (TrackingException e)
            {
                // Inform the user of the failure.
                binding.manageChangersError.setText(e.getMessage());
            }
        }

        // Refresh UI state
        refreshSwitch();
    }

    /**
     * Event handler for on switch changed.
     * @param switchView the switch
     * @param checked if true then the switch is on
     */
    private void onSwitchChanged(CompoundButton switchView, boolean checked)
    {
        requestChangersState(checked);
    }
}
