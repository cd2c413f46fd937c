/*
 * Shows a progress state while the payment SDK pings the server with location, then either tells
 * the registered Callback that it is done or shows a no-network message with a retry button.
 * startLogin resets the flags of the single shared LoginTask, switches the views to loading and
 * posts the task to the main looper. The SDK callback sets the task flags and then posts its UI
 * work back through the hosting activity's main looper. The view model comes from the activity
 * scope in onCreate and is used in onCreateView, so it is shared with other fragments of that
 * activity.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.binding.ConsumerLoginFragmentBinding;

import app.core.PaymentSdk;

import net.payiq.vilkku.R;

import app.callback.ApiCallback;

import app.model.ApiResponse;

public class RegisteringFragment extends RegistrationFragment {

	private Callback listener;
	private ConsumerLoginFragmentBinding binding;
	private RegistrationViewModel viewModel;
	/**
	 * One task instance is reused for every attempt, so its two flags are what stop a second ping
	 * from starting while one is pending.
	 */
	private final LoginTask loginTask = new LoginTask();

	private class LoginTask implements Runnable {
		/**
		 * Set true by startLogin and cleared by either SDK callback.
		 */
		boolean running = false;
		/**
		 * Set true by either SDK callback, whether the ping failed or completed.
		 */
		boolean finished = false;

		@Override
		public void run() {

			PaymentSdk psnap = PaymentSdk.getInstance();
			psnap.pingServerWithLocation(new ApiCallback() {

				@Override
				public void onError(ApiResponse r) {

					finished = true;
					running = false;

					// The callback can arrive after the fragment has left its activity;
					// getActivity is then null and the UI update is dropped.
					if (getOuter().getActivity() != null) {
						// Posting to the main looper keeps the view changes on the UI thread
						// whatever thread delivers the callback.
						Handler h = new Handler(getOuter().getActivity().getMainLooper());
						h.post(() -> showNoNetwork(getOuter()));
					}
				}

				@Override
				public void onComplete() {

					finished = true;
					running = false;

					if (getActivity() != null) {
						Handler h = new Handler(getActivity().getMainLooper());
						h.post(() -> notifyDone());
					}
				}

				// Takes the fragment explicitly because a static method has no enclosing instance.
				private static void showNoNetwork(RegisteringFragment frag) {
					frag.showNoNetworkState();
				}

				// With no listener set yet, a completed ping is silently ignored.
				private void notifyDone() {
					if (listener != null)
						listener.onDone();
				}

			});
		}

		/**
		 * Lets the anonymous callback reach the enclosing fragment.
		 */
		final RegisteringFragment getOuter() {
			return RegisteringFragment.this;
		}
	}

	/**
	 * Implemented by the host to learn that the ping completed without error.
	 */
	public interface Callback {
		void onDone();
	}

	/**
	 * Uses binding, so it only works after onCreateView has run.
	 */
	private void showNoNetworkState() {
		showMessage(getResources().getString(R.string.startup_no_network_no_user_msg));
		binding.progressLayout.progressSpinner.progressBar.setVisibility(View.GONE);
		binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
	}

	private void showMessage(String message) {
		binding.progressLayout.progressErrorText.loadingText.setText(message);
		binding.progressLayout.progressErrorText.loadingText.setVisibility(View.VISIBLE);
	}

	void startLogin() {

		// Blocks a restart only while a ping is pending. Two fast retry taps: the first sets
		// running true and finished false, so the second sees both conditions false and does
		// nothing.
		if (loginTask.finished || !loginTask.running) {
			Handler h = new Handler(Looper.getMainLooper());

			loginTask.running = true;
			loginTask.finished = false;

			// Views are switched to the loading state before the task runs, because the task is
			// only posted and runs after this method returns.
			binding.progressLayout.progressErrorText.loadingText.setText(R.string.app_loading_login);
			binding.noNetworkRetryButton.setVisibility(View.GONE);
			binding.progressLayout.progressErrorText.loadingText.setVisibility(View.VISIBLE);
			binding.progressLayout.progressSpinner.progressBar.setVisibility(View.VISIBLE);

			h.post(loginTask);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		viewModel = new ViewModelProvider(activity).get(RegistrationViewModel.class);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		binding = ConsumerLoginFragmentBinding.inflate(inflater, container, false);
		View root = binding.getRoot();

		String reg = getResources().getString(R.string.login_btn_registration);
		// Written to the activity-scoped view model so whatever observes getMessage shows this
		// text.
		viewModel.getMessage().setValue(reg);// show registration text
		binding.progressLayout.progressErrorText.loadingText.setText(R.string.app_loading_registering);

		// Retry goes through startLogin, so the same in-flight guard applies.
		binding.noNetworkRetryButton.setOnClickListener(view -> onRegisterClick(view));

		return root;
	}

	@Override
	public void onPause() {
		Log.e("RegFragRegistering", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e("RegFragRegistering", "onResume");
		super.onResume();
	}

	private void onRegisterClick(View view) {
		startLogin();
	}

	/**
	 * Must be called before the ping completes, or onDone is missed.
	 */
	void setCallback(Callback callback) {
		listener = callback;
	}

}
