/*
 * Runs the login of the device's virtual consumer during app start and shows its loading,
 * no-network and error views. It shares the activity's AppStartViewModel, obtained in onAttach.
 * The step-state observer set in onCreateView calls onVisibleChanged whenever this fragment's tag
 * is the view model's current one. onVisibleChanged picks step 2 or 3, runStep sends the matching
 * UserSession or SDK request, and each reply callback either runs a further step or posts a page
 * action to the view model. viewCreated is true from onCreateView until onDestroy, and it gates
 * activation, step 4 and the no-network view.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.binding.ConsumerLoginFragmentBinding;
import app.binding.ErrorLayoutBinding;
import app.binding.LoadingScreenBinding;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.user.TrafficItemFilter;
import app.user.UserSession;

import web.UrlOpener;

import net.payiq.vilkku.R;

import base.BaseFragment;

public class VirtualConsumerFragment extends BaseFragment {

    private AppStartViewModel viewModel;
    private ConsumerLoginFragmentBinding binding;
    private LoadingScreenBinding contentBinding;
    private ErrorLayoutBinding buttonsBinding;
    /**
     * Step that runStep runs: 2 queries the user status, 3 queries or refreshes the user, and 4
     * finishes without a login. Any other value posts 7.
     */
    private int step = 0;
    /**
     * The API client's cache key, read on each activation and passed to the UserSession queries.
     */
    private String userPhone = "";

    /**
     * Copied from the view model's virtual-active flag on activation; step 4 opens the web app
     * only when it is true.
     */
    private boolean virtualLoginAllowed = false;
    /**
     * When true, a successful query refreshes the consumer before choosing between 16 and step 4.
     * It is set from welcome state 1 and by onConnectionResult.
     */
    private boolean needsLoginFlow = false;
    private boolean viewCreated = false;

    /**
     * Reply to the user queries of step 3.
     */
    private final TrafficItemFilter loginCallback = new TrafficItemFilter() {
        @Override
        public boolean matches(ApiResponse state) {
            hideAllViews();
            int opStatus = state.getStatus();
            // A failure with code 1 counts as no connection: 16 still goes through when a login is
            // pending and the account is ready, and otherwise the retry view is shown. Other
            // failures show the connection-failure text, but only while the fragment is attached,
            // because getResources needs the activity.
            if (opStatus != 1) {
                int errorCode = state.getCode();
                if (errorCode == 1) {
                    Log.e("VirtualConsumerFragment", "No connection " + errorCode);

                    if (PaymentSdk.getInstance().getApiClient().hasPendingLogin() && PaymentSdk.getInstance().getApiClient().isAccountReady()) {
                        viewModel.getPageAction().setValue(16);
                    } else {
                        showNoNetwork();
                    }
                } else {

                    if (getActivity() != null) {
                        final String message = getResources().getString(R.string.webview_connection_failure_text);
                        showError(message);
                    }
                }
            } else {
                // The flag is read and captured before the refresh, so the decision after
                // refreshConsumer uses the value from before it; the refresh reply itself is not
                // examined.
                final boolean loginRequired = PaymentSdk.getInstance().getApiClient().isLoginRequired();
                if (needsLoginFlow) {
                    PaymentSdk.getInstance().getApiClient().refreshConsumer(r -> handleLoginCheck(loginRequired, r));
                } else {
                    if (loginRequired)
                        viewModel.getPageAction().setValue(16);
                    else
                        proceedWithoutLogin();
                }
            }
            return true;
        }

        private boolean handleLoginCheck(boolean loginRequired, ApiResponse response) {
            if (loginRequired)
                viewModel.getPageAction().setValue(16);
            else
                proceedWithoutLogin();
            return true;
        }
    };

    private void showError(String message) {
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        contentBinding.progressErrorText.loadingText.setVisibility(View.GONE);
        contentBinding.progressSpinner.getRoot().setVisibility(View.GONE);
        contentBinding.appLogo.getRoot().setVisibility(View.GONE);
        binding.errorView.getRoot().setVisibility(View.VISIBLE);
        buttonsBinding.errorDesc.setText(message);
    }

    private void showLoading() {
        contentBinding.appLogo.getRoot().setVisibility(View.VISIBLE);
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        contentBinding.progressErrorText.loadingText.setText(R.string.app_loading_login);
        contentBinding.progressErrorText.loadingText.setVisibility(View.VISIBLE);
        contentBinding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
    }

    /**
     * Runs step 4 only while the view exists; after onDestroy nothing happens.
     */
    private void proceedWithoutLogin() {
        if (viewCreated) {
            step = 4;
            runStep(step);
        }
    }

    private void showNoNetwork() {
        if (viewCreated) {
            String msg = getResources().getString(R.string.startup_no_network_no_user_msg);
            contentBinding.progressErrorText.loadingText.setText(msg);
            contentBinding.progressErrorText.loadingText.setVisibility(View.VISIBLE);
            contentBinding.appLogo.getRoot().setVisibility(View.VISIBLE);
            binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
            contentBinding.progressSpinner.getRoot().setVisibility(View.GONE);
        }
    }

    private void hideAllViews() {
        binding.errorView.getRoot().setVisibility(View.GONE);
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        contentBinding.progressErrorText.loadingText.setVisibility(View.GONE);
        contentBinding.progressSpinner.getRoot().setVisibility(View.GONE);
        contentBinding.appLogo.getRoot().setVisibility(View.GONE);
    }

    /**
     * Each posted step state re-runs the activation, whatever its value. LiveData also delivers
     * the current value once the view lifecycle starts, so the fragment activates on creation when
     * it is the current one.
     */
    private void onStateChanged(Integer state) {
        // Only the fragment whose tag is the current one reacts.
        if (!viewModel.getFragmentTag().equals(getTag())) {
            return;
        }

        onVisibleChanged(true);
    }

    /**
     * Reply to the step 2 status query, and code 1 posts 16 directly. Otherwise the welcome state
     * decides: null, 1, or no initial setup needed runs step 3 with the login flow, while 0 with
     * setup needed resets it to 0 and posts 8. For example, a failed status with code 5 and
     * welcome state 1 still runs step 3.
     */
    private boolean onConnectionResult(ApiResponse status) {
        if (status.getCode() == 1) {
            viewModel.getPageAction().setValue(16);
        } else {
            if (status.getStatus() == 1) {
                // The reply is the device's virtual consumer, now the logged-in one: its login is
                // kept as the device's virtual login and its one-time password signs what follows.
                PaymentSdk.getInstance().getApiClient().setSecret(PaymentSdk.getInstance().getLoginIdentity());
                PaymentSdk.getInstance().getApiClient().setPassword(status.getJson().optString("login_password"));
            }
            Integer checkedOnce = viewModel.getWelcomeState().getValue();
            if (checkedOnce == null || checkedOnce == 1 || !PaymentSdk.getInstance().getApiClient().needsInitialSetup()) {
                hideAllViews();
                needsLoginFlow = true;
                runStep(3);
            } else {
                viewModel.getWelcomeState().setValue(0);
                viewModel.getPageAction().setValue(8);
            }
        }
        return true;
    }

    /**
     * Same decision as handleLoginCheck, for the refresh in step 3; the refresh reply is ignored.
     */
    private boolean onVirtualLoginResult(boolean loginRequired, ApiResponse response) {
        if (loginRequired)
            viewModel.getPageAction().setValue(16);
        else
            proceedWithoutLogin();
        return true;
    }

    /**
     * Creates the fragment with the given arguments; the name "virtuLogin" is added to them.
     */
    public static VirtualConsumerFragment newInstanceWithArgs(Bundle bundle) {
        VirtualConsumerFragment fragment = new VirtualConsumerFragment();
        // The bundle must not be null; it is changed in place before it is set as the arguments.
        bundle.putString("name", "virtuLogin");
        fragment.setArguments(bundle);
        return fragment;
    }

    private synchronized void cancelLogin() {
        viewModel.getPageAction().setValue(7);
    }

    /**
     * Shows loading and asks the view model's network waiter to check again; any step state posted
     * afterwards reaches onStateChanged and runs the activation again.
     */
    private void onRetryClicked(View view) {
        showLoading();
        viewModel.getBusy().setValue(Boolean.FALSE);
        if (viewModel != null)
            viewModel.cancelTimer();
    }

    private void runStep(int currentStep) {
        switch (currentStep) {
            case 2: {
                showLoading();
                UserSession.getInstance().queryUserStatus(r -> onConnectionResult(r), userPhone);
                return;
            }
            case 3: {
                showLoading();
                // Without card permission the user is always queried fresh. With it, a ready
                // legacy account with stored credentials decides at once (after a refresh under
                // the login flow), stored credentials alone retry the query, and no credentials
                // start a new query.
                if (!PaymentSdk.getInstance().hasCardPermission()) {
                    UserSession.getInstance().queryUser(loginCallback, userPhone, null);
                } else {
                    if (PaymentSdk.getInstance().getApiClient().isAccountReady() && UserSession.getInstance().isLegacyUser() && UserSession.getInstance().hasStoredCredentials()) {
                        final boolean loginRequired = PaymentSdk.getInstance().getApiClient().isLoginRequired();
                        if (needsLoginFlow) {
                            PaymentSdk.getInstance().getApiClient().refreshConsumer(r -> onVirtualLoginResult(loginRequired, r));
                        } else {
                            if (loginRequired)
                                viewModel.getPageAction().setValue(16);
                            else
                                proceedWithoutLogin();
                        }
                    } else if (UserSession.getInstance().hasStoredCredentials()) {
                        UserSession.getInstance().queryUserRetry(loginCallback, userPhone, true);
                    } else {
                        UserSession.getInstance().queryUser(loginCallback, userPhone, null);
                    }
                }
                return;
            }
            case 4: {
                // Reached only through proceedWithoutLogin: it posts -2 after opening the URL, and
                // 10 when no virtual login is active.
                if (virtualLoginAllowed) {
                    // The shop's web app serves a consumer without login.
                    String url = PaymentSdk.getInstance().replaceUrlPlaceholders(PaymentSdk.getInstance().getAppUrl());
                    UrlOpener.open(getContext(), url);
                    viewModel.getPageAction().setValue(-2);
                } else {
                    viewModel.getPageAction().setValue(10);
                }
                return;
            }
            default:
                // Any other step, including the initial 0, cancels to 7.
                viewModel.getPageAction().setValue(7);
        }
    }

    /**
     * Runs only once the view exists. Welcome state 1 selects step 3 with the login flow, and any
     * other non-null value selects step 2. A null value keeps the previous flag, and an active
     * virtual login or a stored virtual user forces step 3. userPhone is the device's virtual
     * login, read on every activation.
     */
    @Override
    public void onVisibleChanged(boolean activate) {
        if (activate && viewCreated) {
            viewModel.getBusy().setValue(Boolean.FALSE);
            hideAllViews();
            Integer checkedOnce = viewModel.getWelcomeState().getValue();
            if (checkedOnce != null)
                needsLoginFlow = checkedOnce == 1;
            // Example: welcome state 0, no active virtual login and a non-virtual user give step
            // 2; the same with welcome state 1 gives step 3 with the login flow.
            if (needsLoginFlow)
                step = 3;
            else
                step = 2;

            virtualLoginAllowed = viewModel.getVirtualActive().getValue() == Boolean.TRUE;
            if (virtualLoginAllowed || UserSession.getInstance().isVirtualUser())
                step = 3;

            userPhone = PaymentSdk.getInstance().getApiClient().getCacheKey();
            runStep(step);
        }
    }

    @Override
    public void onBackPressed() {
        // Only marks the view model busy while the step state is 1; nothing else happens on back
        // here. A null step state throws on unboxing, and the empty catch swallows it.
        try {
            Integer stateValue = viewModel.getStepState().getValue();
            boolean requestActive = stateValue == 1;

            if (requestActive) {
                viewModel.getBusy().setValue(Boolean.TRUE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity act = getActivity();
        if (act != null) {
            // Scoped to the hosting activity, so what this fragment posts reaches the observers in
            // that activity.
            viewModel = new ViewModelProvider(act).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = ConsumerLoginFragmentBinding.inflate(inflater, container, false);
        buttonsBinding = binding.errorView;
        contentBinding = binding.progressLayout;
        View rootView = binding.getRoot();
        binding.noNetworkRetryButton.setOnClickListener(this::onRetryClicked);
        binding.errorView.getRoot().setVisibility(View.GONE);
        // Tapping the error view cancels the login, which posts 7.
        buttonsBinding.getRoot().setOnClickListener(this::onCancelClicked);

        contentBinding.progressErrorText.loadingText.setText(R.string.app_loading_login);
        viewCreated = true;

        viewModel.getStepState().observe(getViewLifecycleOwner(), this::onStateChanged);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops later replies from running step 4 or showing the no-network
        // view.
        viewCreated = false;
    }

    @Override
    public void onPause() {
        Log.e("VirtualConsumerFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e("VirtualConsumerFragment", "onResume");
        super.onResume();
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static VirtualConsumerFragment newInstance() {
        Bundle fragBundle = new Bundle();
        return newInstanceWithArgs(fragBundle);
    }


    private void onCancelClicked(View view) {
        cancelLogin();
    }
}
