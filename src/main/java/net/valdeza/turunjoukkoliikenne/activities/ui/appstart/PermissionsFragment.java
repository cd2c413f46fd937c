/*
 * Walks the user through the app-start permission requests, step by step. A numeric step field
 * does two jobs. It picks what showStep draws, and it tells proceed and the result observer which
 * request comes next. Missing permissions are read from the shared AppStartViewModel into needs*
 * flags. Runtime permission answers arrive through the view model's permission-result LiveData,
 * while the battery-optimization exemption goes through a settings activity started by an
 * activity-result launcher. Each continue tap runs proceed, which picks the next request from the
 * flags. Once no flag is left, proceed hands control back through finishPermissionCheck. onAttach
 * must have set the view model before onCreateView runs.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.config.FeatureFlags;
import app.core.PaymentSdk;

import base.BaseFragment;

import app.binding.PermissionsBinding;

import dialogs.ErrorDialog;

import app.common.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import net.payiq.vilkku.R;

import app.callback.ResponseCallback;
import app.model.ApiResponse;

public class PermissionsFragment extends BaseFragment {

    private PermissionsBinding binding;

    /**
     * Meaning of each value, as used below: 0 is welcome, 1 is the location intro, 2 means
     * location was requested, 3 and 4 show location granted or denied, 5 is the advanced intro, 6,
     * 7 and 8 mean activity recognition, background location or the battery exemption was
     * requested, and 9 and 10 show the advanced results.
     */
    private int step = 0;
    private AppStartViewModel viewModel;
    /**
     * Once true it is never reset, so every later proceed call ends in finishPermissionCheck.
     */
    private boolean finished = false;
    /**
     * Links a runtime request to its answer: the observer acts only while this is true, and
     * proceed ignores taps meanwhile so requests do not stack.
     */
    private boolean requestInProgress = false;

    private boolean needsLocation = false;
    private boolean needsActivityRecognition = false;
    private boolean needsBackgroundLocation = false;
    private boolean needsBatteryOptimization = false;
    /**
     * The *Granted flags feed the on/off icons drawn at steps 9 and 10.
     */
    private boolean backgroundLocationGranted = false;
    private boolean activityRecognitionGranted = false;
    private boolean batteryOptimizationGranted = false;

    /**
     * Built once in the constructor so the same instance can be added in each onCreateView and can
     * remove itself.
     */
    private final Observer<Boolean> permissionResultObserver;

    /**
     * AndroidX requires launchers to be registered before the fragment is created, which is why
     * this is done in the constructor.
     */
    private final ActivityResultLauncher<Intent> batteryOptimizationLauncher;

    public PermissionsFragment() {
        permissionResultObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // LiveData hands its current value to a newly added observer, so without this
                // check a stale answer from an earlier request would advance the step.
                if (! requestInProgress) {
                    return; // ignore results of requests not made here
                }

                // The step still holds the request that was issued, which tells which permission
                // this answer belongs to.
                switch (step) {
                    case 2:
                        needsLocation = false;
                        // If advanced permissions are also missing, the location outcome is not
                        // shown. For example, with needsLocation and needsBackgroundLocation both
                        // true, granting location goes straight to step 5, not to step 3.
                        if (needsAdvancedPermissions()) {
                            showStep(5); // show advanced permissions step
                        } else if (aBoolean == Boolean.TRUE) {
                            showStep(3); // location permission granted
                        } else {
                            showStep(4); // location permission failed
                        }
                        break;
                    case 6:
                        needsActivityRecognition = false;
                        activityRecognitionGranted = aBoolean == Boolean.TRUE;
                        if (needsBatteryOptimization) {
                            // step is set directly and the screen is not redrawn, so the
                            // disabled-button layout of the pending request stays. The answer then
                            // comes through onBatteryOptimizationResult.
                            step = 8;
                            requestBatteryOptimization(); // request also battery optimization permission
                        } else {
                            if (aBoolean == Boolean.TRUE) {
                                showStep(9); // permission granted
                            } else {
                                showStep(10); // permission denied
                            }
                        }
                        break;
                    case 7:
                        needsBackgroundLocation = false;
                        backgroundLocationGranted = aBoolean == Boolean.TRUE;
                        // In one pass the order is background location, then activity recognition,
                        // then the battery exemption. Each later request starts from the previous
                        // request's answer.
                        if (android.os.Build.VERSION.SDK_INT >= 29 && needsActivityRecognition) {
                            step = 6;
                            requestPermission(Manifest.permission.ACTIVITY_RECOGNITION);
                            // Returning keeps requestInProgress true as set by requestPermission.
                            // Reaching the clear at the end would make the observer drop the
                            // activity recognition answer.
                            return; // wait for the activity recognition result
                        } else {
                            if (aBoolean == Boolean.TRUE) {
                                showStep(9); // permission granted
                            } else {
                                showStep(10); // permission denied
                            }
                        }
                        break;
                    case 8:
                        needsBatteryOptimization = false;
                        if (aBoolean == Boolean.TRUE) {
                            showStep(9); // permission granted
                        } else {
                            showStep(10); // permission denied
                        }
                        break;
                }

                // The battery flag is not checked here because its answer comes through the
                // launcher, not through this LiveData.
                if (! needsLocation && ! needsBackgroundLocation && ! needsActivityRecognition) {
                    viewModel.getPermissionResult().removeObserver(this);
                }
                // Cleared last, so proceed accepts the next tap only after this answer is handled.
                requestInProgress = false;
            }
        };

        batteryOptimizationLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onBatteryOptimizationResult(result)
        );
    }

    /**
     * The same pattern is used for all four sections: chevron up and description shown when
     * expanded, chevron down and description gone when collapsed.
     */
    private void setBackgroundExpanded(boolean show) {
        Drawable chevron = getChevron(show);

        binding.backgroundChevron.setImageDrawable(chevron);

        int visible = View.GONE;
        if (show) {
            visible = View.VISIBLE;
        }
        binding.backgroundLocationPermissionDescriptionLayout.setVisibility(visible);
    }

    private void setBatteryExpanded(boolean show) {
        Drawable chevron = getChevron(show);

        binding.batteryChevron.setImageDrawable(chevron);

        int visible = View.GONE;
        if (show) {
            visible = View.VISIBLE;
        }
        binding.batteryPermissionDescriptionLayout.setVisibility(visible);
    }

    private void setLocationExpanded(boolean show) {
        Drawable chevron = getChevron(show);

        binding.locationChevron.setImageDrawable(chevron);

        int visible = View.GONE;
        if (show) {
            visible = View.VISIBLE;
        }
        binding.locationPermissionDescriptionLayout.setVisibility(visible);
    }

    private void setActivityExpanded(boolean show) {
        Drawable chevron = getChevron(show);

        binding.trackingChevron.setImageDrawable(chevron);

        int visible = View.GONE;
        if (show) {
            visible = View.VISIBLE;
        }
        binding.activityTrackingPermissionDescriptionLayout.setVisibility(visible);
    }

    private Drawable getChevron(boolean show) {
        Context ctx = getContext();

        // Stays null when the fragment is detached, and setImageDrawable(null) then just clears
        // the icon.
        Drawable chevron = null;
        if (ctx != null) {
            if (show) {
                chevron = ContextCompat.getDrawable(ctx, R.drawable.ic_chevron_up_solid);
            } else {
                chevron = ContextCompat.getDrawable(ctx, R.drawable.ic_chevron_down_solid);
            }
        }

        return chevron;
    }

    /**
     * Decides between the advanced intro (step 5) and the plain location outcome.
     */
    private boolean needsAdvancedPermissions() {
        return needsActivityRecognition || needsBackgroundLocation || needsBatteryOptimization;
    }

    private boolean isPermissionMissing(String permission) {
        boolean missing = false;
        // A list that is still null counts as nothing missing, so every needs flag comes out
        // false.
        List<String> missingPermissions = viewModel.getNeededPermissions().getValue();
        if (missingPermissions != null) {
            missing = missingPermissions.contains(permission);
        }
        return missing;
    }

    private void onBatteryOptimizationResult(ActivityResult result) {
        // Cleared first so that a later proceed does not ask for the exemption again.
        needsBatteryOptimization = false;

        if (getActivity() != null) {
            // Records through PermissionHelper a never-ask flag for the exemption, whatever the
            // user chose.
            PermissionHelper.setNeverAskPermission(getActivity().getApplication(), Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, true);
        }

        if (getContext() != null) {
            // The grant state is read back through PermissionHelper rather than taken from the
            // activity result. When detached, the earlier value is kept.
            batteryOptimizationGranted = PermissionHelper.isIgnoringBatteryOptimizations2(getContext());
        }

        if (batteryOptimizationGranted) {
            showStep(9); // permission granted
        } else {
            showStep(10); // permission denied
        }
    }

    public static PermissionsFragment newInstance() {
        PermissionsFragment fragment = new PermissionsFragment();

        Bundle args = new Bundle();
        args.putString("name", "permission");
        fragment.setArguments(args);
        return fragment;
    }

    private void toggleBackground() {
        if (binding.backgroundLocationPermissionDescriptionLayout.getVisibility() == View.VISIBLE) {
            setBackgroundExpanded(false);
        } else {
            setBackgroundExpanded(true);
        }
    }

    private void toggleBattery() {
        if (binding.batteryPermissionDescriptionLayout.getVisibility() == View.VISIBLE) {
            setBatteryExpanded(false);
        } else {
            setBatteryExpanded(true);
        }
    }

    /**
     * Example first run: at step 0 the first-start flag is cleared, and updateStep shows step 1.
     * The next tap finds needsLocation and requests location at step 2. The observer then moves to
     * step 3, 4 or 5. A tap at 3 reaches updateStep, which sets finished when nothing else is
     * needed.
     */
    private synchronized void proceed() {
        if (requestInProgress) {
            return;
        }

        if (step == 0) {
            viewModel.getFirstStart().setValue(Boolean.FALSE);
            setWelcomeVisible(false);
        }

        // These steps only show an outcome or the welcome, so a tap re-evaluates through
        // updateStep. From steps 1 and 5 the tap instead picks the next request by priority:
        // location, background location, activity recognition, then battery.
        if (step == 0 || step == 3 || step == 4 || step == 9 || step == 10) {
            updateStep();
        } else if (needsLocation) {
            step = 2;
        } else if (needsBackgroundLocation) {
            step = 7;
        } else if (needsActivityRecognition) {
            step = 6;
        } else if (needsBatteryOptimization) {
            step = 8;
        } else {
            finished = true;
        }

        // Set either by the else branch above or by updateStep inside the first branch.
        if (finished) {
            viewModel.finishPermissionCheck();
            return;
        }

        if (step == 2) {
            // Coarse and fine location are asked for in a single system request.
            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            requestPermissions(permissionList);
        } else if (step == 7) {
            // Steps 6 and 7 are only reached on API 29+, because updateMissingPermissions sets
            // those flags only there. These two permissions exist from that level on.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                requestPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        } else if (step == 6) {
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                requestPermission(Manifest.permission.ACTIVITY_RECOGNITION);
            }
        } else if (step == 8) {
            requestBatteryOptimization();
        }
    }

    private void toggleLocation() {
        if (binding.locationPermissionDescriptionLayout.getVisibility() == View.VISIBLE) {
            setLocationExpanded(false);
        } else {
            setLocationExpanded(true);
        }
    }

    private void toggleActivity() {
        if (binding.activityTrackingPermissionDescriptionLayout.getVisibility() == View.VISIBLE) {
            setActivityExpanded(false);
        } else {
            setActivityExpanded(true);
        }
    }

    private void requestBatteryOptimization() {
        // Opens the system prompt to exempt the package named in the data URI from battery
        // optimizations. The answer arrives in onBatteryOptimizationResult.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:net.payiq.vilkku"));
        batteryOptimizationLauncher.launch(intent);
    }

    private void requestPermission(String permission) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(permission);
        requestPermissions(permissionList);
    }

    private void requestPermissions(List<String> permissionList) {
        // Set before the request so the observer accepts its answer.
        requestInProgress = true;
        if (getActivity() != null) {
            PermissionHelper.requestPermissions(getActivity(), permissionList);
        }
    }

    private void updateMissingPermissions() {
        // Location counts as needed if either the fine or the coarse permission is missing.
        needsLocation = isPermissionMissing(Manifest.permission.ACCESS_FINE_LOCATION) || isPermissionMissing(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The three advanced permissions are considered only if the feature flag is on, the API
        // client reports getChangersEnabled as TRUE (null counts as false), and the device runs
        // API 29+. Otherwise all three flags are cleared.
        if (FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS")
                && Boolean.TRUE.equals(PaymentSdk.getInstance().getApiClient().getChangersEnabled())
                && android.os.Build.VERSION.SDK_INT >= 29) {
            needsBackgroundLocation = isPermissionMissing(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            needsActivityRecognition = isPermissionMissing(Manifest.permission.ACTIVITY_RECOGNITION);

            needsBatteryOptimization = isPermissionMissing(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        } else {
            needsBackgroundLocation = false;
            needsActivityRecognition = false;
            needsBatteryOptimization = false;
        }
    }

    private void showActivityResult(boolean status) {
        binding.activityTrackingPermissionLayout.setVisibility(View.VISIBLE);
        showResultIcon(status, binding.activityTrackingOnIcon, binding.activityTrackingOffIcon);
    }

    private void showBackgroundResult(boolean status) {
        binding.backgroundLocationPermissionLayout.setVisibility(View.VISIBLE);
        showResultIcon(status, binding.backgroundOnIcon, binding.backgroundOffIcon);
    }

    /**
     * id is a string resource for the button label. A disabled button blocks proceed while a
     * request is pending.
     */
    private void setNextButton(int id, boolean enabled) {
        binding.continueButton.setText(id);
        binding.continueButton.setEnabled(enabled);
    }

    /**
     * Draws the screen for a phase and then records it in step. Phases without a case only update
     * step. Phases 9 and 10 draw the same screen and differ only in the stored step.
     */
    private void showStep(int phase) {
        switch (phase) {
            case 0:
                setWelcomeVisible(true);
                Resources res = getResources();
                // The {appName} placeholder in the header is replaced with the app name.
                binding.welcomeHeaderText.setText(res.getString(R.string.permissions_welcome_header).replace("{appName}", res.getString(R.string.app_name)));
                binding.welcomeText.setVisibility(View.VISIBLE);
                setNextButton(R.string.registration_btn_next, true);
                break;
            case 1:
                setLocationExpanded(true);
                binding.locationPermissionLayout.setVisibility(View.VISIBLE);
                binding.locationOnIcon.setVisibility(View.VISIBLE);
                binding.locationOffIcon.setVisibility(View.GONE);
                setNextButton(R.string.registration_btn_next, true);
                break;
            case 2:
                setBackgroundExpanded(true);
                // The continue button stays disabled until the location answer redraws the screen.
                setNextButton(R.string.registration_btn_next, false);
                break;
            case 3:
                showContinueButton();
                showLocationResult(true);
                break;
            case 4:
                showContinueButton();
                showLocationResult(false);
                break;
            case 5:
                // The location row gives way to the three advanced rows, each expanded with its
                // description.
                setLocationRowVisible(false);
                setBackgroundExpanded(true);
                setAdvancedRowsVisible(true);
                setLocationExpanded(false);
                setActivityExpanded(true);
                setBatteryExpanded(true);
                setNextButton(R.string.registration_btn_next, true);
                break;
            case 6:
            case 7:
            case 8:
                setBackgroundExpanded(true);
                setNextButton(R.string.registration_btn_next, false);
                break;
            case 9:
            case 10:
                showContinueButton();
                // Permissions that were never requested were already set to granted in updateStep,
                // so they show the on icon.
                showActivityResult(activityRecognitionGranted);
                showBackgroundResult(backgroundLocationGranted);
                showBatteryResult(batteryOptimizationGranted);
            default:
                break;
        }

        // Assigned after drawing, so the observer and proceed see the new phase.
        step = phase;
    }

    private void resetViews() {
        // initial state: welcome and result icons hidden
        setWelcomeVisible(false);
        binding.locationOffIcon.setVisibility(View.GONE);
        binding.backgroundOffIcon.setVisibility(View.GONE);
        binding.activityTrackingOffIcon.setVisibility(View.GONE);
        binding.batteryOptimizationsOffIcon.setVisibility(View.GONE);

        Resources res = getResources();
        binding.backgroundLocationTrackingPermissionText.setText(res.getString(R.string.permissions_location_always_on).replace("{appName}", res.getString(R.string.app_name)));

        // only the location row is shown, all sections collapsed
        setLocationRowVisible(true);
        setAdvancedRowsVisible(false);
        setLocationExpanded(false);
        setBackgroundExpanded(false);
        setActivityExpanded(false);
        setBatteryExpanded(false);
    }

    private void showLocationResult(boolean granted) {
        binding.locationPermissionLayout.setVisibility(View.VISIBLE);
        showResultIcon(granted, binding.locationOnIcon, binding.locationOffIcon);
    }

    /**
     * Shows one icon of the pair and tints it with the success or reject colour. Nothing changes
     * while detached, because the colours need an activity.
     */
    private void showResultIcon(boolean granted, ImageView doneIcon, ImageView undoneIcon) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int accept = ContextCompat.getColor(activity, R.color.validation_success);
            int reject = ContextCompat.getColor(activity, R.color.validation_reject);

            if (granted) {
                doneIcon.setVisibility(View.VISIBLE);
                undoneIcon.setVisibility(View.GONE);
                DrawableCompat.setTint(doneIcon.getDrawable(), accept);
            } else {
                doneIcon.setVisibility(View.GONE);
                undoneIcon.setVisibility(View.VISIBLE);
                DrawableCompat.setTint(undoneIcon.getDrawable(), reject);
            }
        }
    }

    private void updateStep() {
        // Location always comes before the advanced permissions. Example: only
        // needsBackgroundLocation is true, so activity and battery are marked granted, step 5 is
        // shown, and after the background answer the result screen shows their icons on.
        if (needsLocation) {
            showStep(1);
        } else if (needsAdvancedPermissions()) {
            // permissions that are not missing count as granted
            if (! needsBackgroundLocation) {
                backgroundLocationGranted = true;
            }
            if (! needsActivityRecognition) {
                activityRecognitionGranted = true;
            }
            if (! needsBatteryOptimization) {
                batteryOptimizationGranted = true;
            }

            showStep(5); // advanced permissions step
        } else {
            // Only sets the flag. finishPermissionCheck runs when the next proceed call reaches
            // its finished check.
            finished = true;
        }
    }

    private void showBatteryResult(boolean granted) {
        binding.batteryPermissionLayout.setVisibility(View.VISIBLE);
        showResultIcon(granted, binding.batteryOptimizationsOnIcon, binding.batteryOptimizationsOffIcon);
    }

    private void showContinueButton() {
        setWelcomeVisible(false);
        setNextButton(R.string.button_continue, true);
    }

    private void setAdvancedRowsVisible(boolean show) {
        int visible = View.GONE;

        if (show) {
            visible = View.VISIBLE;
        }

        binding.backgroundLocationPermissionLayout.setVisibility(visible);
        binding.activityTrackingPermissionLayout.setVisibility(visible);
        binding.batteryPermissionLayout.setVisibility(visible);
    }

    @Override
    public void onVisibleChanged(boolean onView) {
        if (onView) {
            // Re-reads the missing list every time the fragment becomes visible, so permissions
            // changed while it was hidden change the flags and the step shown.
            updateMissingPermissions(); // update permissions
            updateStep(); // fix screen layout
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so the same view model is shared with the other app-start
            // fragments.
            viewModel = (new ViewModelProvider(activity)).get(AppStartViewModel.class);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = PermissionsBinding.inflate(inflater, container, false);

        ConstraintLayout layout = binding.rootLayout;
        binding.continueButton.setOnClickListener(this::onNextClicked); // callback for submit
        // A placeholder label: showStep or updateStep below sets the real button state.
        setNextButton(R.string.loan_btn_ok, true);

        // A null first-start value counts as not the first start.
        boolean isFirstTime = Boolean.TRUE.equals(viewModel.getFirstStart().getValue());

        // expand buttons
        binding.locationChevron.setOnClickListener(this::onLocationHeaderClicked);
        binding.backgroundChevron.setOnClickListener(this::onBackgroundHeaderClicked);
        binding.trackingChevron.setOnClickListener(this::onActivityHeaderClicked);
        binding.batteryChevron.setOnClickListener(this::onBatteryHeaderClicked);

        // The flags must be filled before the first layout decision below.
        updateMissingPermissions(); // check the permissions

        // On recreation from saved state, the error callback and the view defaults are not applied
        // again.
        if (savedInstanceState == null) {
            // show security warning errors in a dialog
            PaymentSdk.getInstance().setErrorCallback(new ResponseCallback() {
                @Override
                public boolean onFailure(ApiResponse response) {
                    int errCode = response.getErrorCode();
                    String errMsg = response.getMessage();
                    // Logged first, so the error is recorded even when no activity is there to
                    // show the dialog.
                    Log.e("PermissionsFragment", "security warning " + String.format("%d", errCode) + " : " + errMsg);
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ErrorDialog.show(activity.getSupportFragmentManager(), "ErrorCode : " + errCode, errMsg);
                    }
                    // onFailure and onSuccess both return false.
                    return false;
                }

                @Override
                public boolean onSuccess(ApiResponse response) {
                    return false;
                }
            });

            // view defaults
            resetViews();

            // The first start opens on the welcome step. Later starts go straight to the location
            // or advanced step, or set finished.
            if (isFirstTime) {
                showStep(0);
            } else {
                updateStep();
            }
        }

        // The view is the lifecycle owner, so the observer is removed with this view and added
        // again when the view is recreated.
        viewModel.getPermissionResult().observe(getViewLifecycleOwner(), permissionResultObserver);
        return layout;
    }

    private void onNextClicked(View view) {
        // The only path from the continue button into the step logic.
        proceed();
    }

    private void onLocationHeaderClicked(View view) {
        toggleLocation();
    }

    private void onBackgroundHeaderClicked(View view) {
        toggleBackground();
    }

    private void onActivityHeaderClicked(View view) {
        toggleActivity();
    }

    private void onBatteryHeaderClicked(View view) {
        toggleBattery();
    }

    private void setLocationRowVisible(boolean visible) {
        int show = View.GONE;
        if (visible) {
            show = View.VISIBLE;
        }

        binding.locationPermissionLayout.setVisibility(show);
    }

    private void setWelcomeVisible(boolean visible) {
        int show = View.GONE;
        if (visible) {
            show = View.VISIBLE;
        }

        binding.welcomeLayout.setVisibility(show);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
