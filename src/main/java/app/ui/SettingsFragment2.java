/*
 * Shows a screen, inflated through a view binding, that offers more payment methods. Its register,
 * login and back buttons open the registration activity, open the app-start activity with next
 * stage 13, or pass a back press to the host activity. A feature flag, read each time the view is
 * created, decides whether the logo image stays visible.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.binding.RegisterForMorePaymentMethodsBinding;
import app.config.FeatureFlags;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;

public class SettingsFragment2 extends Fragment
{
	/**
	 * Assigned in onCreateView and never cleared here, so it always refers to the most recently
	 * inflated view hierarchy.
	 */
	private RegisterForMorePaymentMethodsBinding binding;

	public static SettingsFragment2 newInstance()
	{
		SettingsFragment2 fragment = new SettingsFragment2();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	public void openAppStartStage13()
	{
		Intent intent = new Intent(getActivity(),AppStartActivity.class);
		intent.putExtra("appStartActivityNextStage",13);
		startActivity(intent);
	}

	public void openRegistration()
	{
		startActivity(new Intent(getActivity(),RegistrationActivity.class));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		binding = RegisterForMorePaymentMethodsBinding.inflate(inflater,container,false);
		ScrollView view = binding.getRoot();

		// INVISIBLE rather than GONE keeps the logo's space in the layout, so the other views do
		// not shift when the flag is off.
		if (!FeatureFlags.getInstance().isEnabled("SHOW_PAYIQ_LOGO_IN_SETTINGS"))
		{
			binding.logoImage.setVisibility(View.INVISIBLE);
		}

		binding.registerMorePaymentMethods.registerButton.setOnClickListener(v -> onRegisterClick(v));

		binding.registerMorePaymentMethods.loginButton.setOnClickListener(v -> onAppStartClick(v));

		binding.registerMorePaymentMethods.backButton.setOnClickListener(v -> onBackClick(v));

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void onRegisterClick(View view)
	{
		openRegistration();
	}

	private void onAppStartClick(View view)
	{
		openAppStartStage13();
	}

	private void onBackClick(View view)
	{
		goBack();
	}

	public void goBack()
	{
		// Needs the fragment to be attached, since getActivity() returns null otherwise.
		getActivity().onBackPressed();
	}
}
