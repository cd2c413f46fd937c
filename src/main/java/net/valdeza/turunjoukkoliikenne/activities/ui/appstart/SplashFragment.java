/*
 * Shows the first app-start screen, either an animated loading indicator or a no-network panel
 * with a retry button, driven by the step state in the activity-scoped AppStartViewModel. When the
 * page becomes visible with a valid SDK session, it posts page action 4 at once; otherwise it
 * shows the loading animation and cancels the view model timer. Step state 2 also leads to page
 * action 4 after clearing the busy flag, and retry cancels the timer and shows the animation
 * again.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import app.binding.FragmentSplashBinding;
import app.binding.NoNetworkBinding;

import app.common.LoadingIndicator;

import app.core.PaymentSdk;

public class SplashFragment extends BaseFragment {

    private AppStartViewModel viewModel;
    /**
     * Created in onCreateView and started or stopped by the two show methods, so neither method
     * may run before the view exists.
     */
    private LoadingIndicator splashAnimator = null;


    /**
     * Set once onCreateView has run; onVisibleChanged does nothing until then.
     */
    private boolean viewReady;
    private FragmentSplashBinding binding;

    private NoNetworkBinding splashBinding;

    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putString("name", "splash");

        fragment.setArguments(args);

        return fragment;
    }

    public SplashFragment() {
        viewReady = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void showSplashView() {
        binding.rootLayout.setVisibility(View.VISIBLE);
        binding.controlsContainer.setVisibility(View.VISIBLE);
        binding.noNetworkLayout.getRoot().setVisibility(View.GONE);
        binding.loadingScreenLayout.setVisibility(View.VISIBLE);

        splashAnimator.start();
    }

    /**
     * Stops the animation and puts the no-network panel, with its retry button, in place of the
     * loading screen and controls.
     */
    private void showLoadingView()
    {
        binding.rootLayout.setVisibility(View.VISIBLE);
        splashAnimator.stop();
        binding.loadingScreenLayout.setVisibility(View.GONE);
        binding.controlsContainer.setVisibility(View.GONE);
        binding.noNetworkLayout.getRoot().setVisibility(View.VISIBLE);
    }

    /**
     * Ignores states meant for another fragment tag. State 1 shows the no-network panel, state 2
     * clears busy, shows the animation and posts page action 4, and any other value does nothing.
     */
    private void onVmStateChanged(Integer vmState) {
        if (!viewModel.getFragmentTag().equals(getTag()))
            return;

        if (vmState == null) {
            // ignore
        } else {
            switch (vmState) {
                case 1:
                    showLoadingView();
                    break;
                case 2:
                    viewModel.getBusy().setValue(Boolean.FALSE);
                    showSplashView();

                    viewModel.getPageAction().setValue(4);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSplashBinding.inflate(inflater, container, false);
        splashBinding = binding.noNetworkLayout;
        FrameLayout view = binding.getRoot();

        splashAnimator = new LoadingIndicator(getContext(), binding.payiqProgress);

        splashBinding.noNetworkRetryButton.setOnClickListener(this::onStartClick);

        viewModel.getStepState().observe(getViewLifecycleOwner(), this::onVmStateChanged);

        viewReady = true;

        return view;
    }

    private void onStartClick(View view) {
        viewModel.cancelTimer();

        showSplashView();
    }

    /**
     * A valid session skips the splash and posts page action 4; otherwise the animation is shown
     * and the timer is cancelled.
     */
    @Override
    public void onVisibleChanged(boolean isVisible) {
        if (isVisible && viewReady) {
            viewModel.getBusy().setValue(Boolean.FALSE);

            if(PaymentSdk.getInstance().isSessionValid()) {
                viewModel.getPageAction().setValue(4);
            } else {
                showSplashView();
                viewModel.cancelTimer();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            int vmState = viewModel.getStepState().getValue();

            if (vmState == 1) {
                viewModel.getBusy().setValue(Boolean.TRUE);
            }
        } catch (Exception ex) { // ignore
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
