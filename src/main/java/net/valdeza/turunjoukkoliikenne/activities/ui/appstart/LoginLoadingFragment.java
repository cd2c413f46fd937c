/*
 * Drives the login-progress screen of app start from the step state of an AppStartViewModel that
 * it shares with the other fragments of the activity. onCreateView wires the buttons and observes
 * that state. Each state change switches the screen between three views: the loading layer with
 * its spinner, the error view with a status text and an OK button, and a no-network message with a
 * retry button. Depending on the state and the user session, it either starts a login in the view
 * model or posts a numbered page action for the activity to act on. The viewAttached flag keeps
 * view updates from running before onCreateView or after onDestroy.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.binding.ConsumerLoginFragmentBinding;
import app.binding.ErrorLayoutBinding;

import app.common.StatusBarHelper;

import app.core.PaymentSdk;

import app.user.UserSession;

import base.BaseFragment;
import base.LoginData;

import net.payiq.vilkku.R;

/**
 * Shows the login progress and its errors while the app starts.
 */

public class LoginLoadingFragment extends BaseFragment {
  private ConsumerLoginFragmentBinding binding;
  /**
   * Same object as binding.errorView, kept as a shortcut to the error view's OK button and
   * description text.
   */
  private ErrorLayoutBinding buttonsBinding;

  private AppStartViewModel viewModel;
  private ProgressBar progressBar = null;

  private TextView loadingText = null;
  /**
   * True from the end of onCreateView until onDestroy, and checked before any code that touches
   * loadingText, progressBar or the bindings outside the view callbacks.
   */
  private boolean viewAttached = false;

  /**
   * Needs both a context, for the string resource, and a created view. It keeps the loading layer
   * visible but swaps the spinner for the retry button.
   */
  private void showNoNetworkMessage() {
    Context ctx = getContext();
    if (ctx != null && viewAttached) {
      String msg = ctx.getResources().getString(R.string.startup_no_network_no_user_msg);
      loadingText.setText(msg);
      loadingText.setVisibility(View.VISIBLE);
      binding.errorView.getRoot().setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
      binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
      showLoadingLayer();
    }
  }

  /**
   * Handles the login state of the view model.
   *
   * @param stateValue Login state of the process
   */
  private void onVmStateChanged(Integer stateValue) {
    // The view model comes from the activity, so every fragment of that activity observes the same
    // step state. A state is handled only when the view model's fragment tag matches this
    // fragment's tag.
    if (!viewModel.getFragmentTag().equals(getTag())) {
      return;
    }

    if (stateValue == null) {
      return;
    }

    switch (stateValue) {
      // State 2 resets the screen to the spinner and then asks the view model to start the login.
      case 2:
        showLoading();
        viewModel.startLogin();
        break;
      case -1: {
        LoginData loginData = viewModel.getLoginRequest().getValue();
        // A missing login result or a response code of 0 counts as a network problem. For example,
        // code 0 in email mode posts page action 18. Any other failure shows the view model's
        // error text, and an empty or null text leaves the screen as it is.
        boolean networkProblem = loginData == null || loginData.getResponseCode() == 0;
        if (networkProblem && UserSession.getInstance().isEmailMode()) {
          viewModel.getPageAction().setValue(18);
        }
        else {
          String msg = viewModel.getErrorText();
          if (msg != null && !msg.isEmpty()) {
            showStatusText(msg);
          }
        }
        break;
      }
      case 1:
        if (!UserSession.getInstance().isEmailMode()) {
          String account = PaymentSdk.getInstance().getApiClient().getAccountPhone();
          String phone = viewModel.getPhoneNumber();
          // The stored phone counts as the same user when it is empty or equal to the account
          // phone. A null stored phone counts as a different user and gets the no-network message.
          boolean sameUser = phone != null && (account.equals(phone) || phone.isEmpty());
          if (sameUser) {
            // With at least one account, page action 16 is posted only if canProceedWithLogin
            // agrees; otherwise nothing changes. With no accounts, the default phone is shown in
            // the error view.
            if (PaymentSdk.getInstance().getApiClient().getAccounts() != null &&
              PaymentSdk.getInstance().getApiClient().getAccounts().size() > 0) {
              if (viewModel.canProceedWithLogin()) {
                viewModel.getPageAction().setValue(16);
              }
            }
            else {
              showStatusText(viewModel.getDefaultPhone());
            }
          }
          else {
            showNoNetworkMessage();
          }
        }
        else {
          showNoNetworkMessage();
        }
        break;
    }
  }

  @Override
  public void onVisibleChanged(boolean active) {
    // Restart the login process when the fragment is shown
    if (active && viewAttached) {
      // Clears the error code before the login restarts.
      viewModel.getErrorCode().setValue(0);
      showLoading();
      viewModel.startLogin();
    }
  }

  public static LoginLoadingFragment newInstance() {
    LoginLoadingFragment fragment = new LoginLoadingFragment();
    Bundle args = new Bundle();
    // Stores the fixed name "consuLogin" under the "name" argument.
    args.putString("name", "consuLogin");
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // Scoping the view model to the activity gives this fragment the same instance as the
      // activity's other fragments.
      viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
    }
  }

  private synchronized void startLogin() {
    // Comparing with Boolean.TRUE makes a null value count as false. Both branches post page
    // action 13.
    boolean googlePlay = viewModel.getVirtualActive().getValue() == Boolean.TRUE;
    if (!googlePlay || UserSession.getInstance().isEmailMode()) {
      viewModel.getPageAction().setValue(13);
    }
    else {
      viewModel.getPageAction().setValue(13);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflates without attaching to the container, because the fragment manager adds the returned
    // view itself.
    binding = ConsumerLoginFragmentBinding.inflate(inflater, container, false);
    buttonsBinding = binding.errorView;
    View view = binding.getRoot();

    FragmentActivity activity = getActivity();
    StatusBarHelper.applyStatusBarColor(activity, R.color.statusBarColor);

    buttonsBinding.errorOkButton.setOnClickListener(v -> onLoginClicked(v));
    binding.noNetworkRetryButton.setOnClickListener(v -> onRetryClicked(v));
    loadingText = view.findViewById(R.id.loadingText);
    loadingText.setText(R.string.app_loading_login);
    progressBar = view.findViewById(R.id.progressSpinner);
    // Set before the observer is registered, so state callbacks can already update the views. The
    // loading layer starts hidden until a state asks for it.
    viewAttached = true;
    hideLoadingLayer();
    // Tied to the view lifecycle, so the observer is removed when the view is destroyed and is not
    // added twice when the view is recreated.
    viewModel.getStepState().observe(getViewLifecycleOwner(), v -> onVmStateChanged(v));
    return view;
  }

  /**
   * Retry button pressed: show the loading view and cancel the view model's timer.
   */
  private void retryLogin() {
    if (viewAttached) {
      showLoading();
      if (viewModel != null) {
        viewModel.cancelTimer();
      }
    }
  }

  /**
   * Back while the network is missing (state 1) goes on to the login page.
   */
  @Override
  public void onBackPressed() {
    try {
      Integer sessionState = viewModel.getStepState().getValue();
      // A null state fails on unboxing here. The catch swallows that failure, so back then does
      // nothing.
      if (sessionState == 1) {
        startLogin();
      }
    }
    catch (Exception ex) {
      // ignored
    }
  }

  private void showLoadingLayer() {
    binding.loadingScreenLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Hide loading layer to show the status
   */
  private void hideLoadingLayer() {
    binding.loadingScreenLayout.setVisibility(View.GONE);
  }

  /**
   * Continue to login
   */
  private void onLoginClicked(View v) {
    startLogin();
  }

  /**
   * Retry the login
   */
  private void onRetryClicked(View v) {
    retryLogin();
  }

  /**
   * Shows the status text in the error view
   */
  private void showStatusText(@NonNull String errorText) {
    // Shows the error view on its own: the retry button and the loading layer are hidden first.
    binding.noNetworkRetryButton.setVisibility(View.GONE);
    hideLoadingLayer();
    binding.errorView.getRoot().setVisibility(View.VISIBLE);
    buttonsBinding.errorDesc.setText(errorText);
  }

  private void showLoading() {
    binding.errorView.getRoot().setVisibility(View.GONE);
    binding.noNetworkRetryButton.setVisibility(View.GONE);
    // The text is reset because showNoNetworkMessage may have replaced it with the no-network
    // message.
    loadingText.setText(R.string.app_loading_login);
    loadingText.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.VISIBLE);
    showLoadingLayer();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cleared in onDestroy rather than when the view is destroyed.
    viewAttached = false;
  }
}
