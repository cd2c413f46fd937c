/*
 * Landing page where the user picks how to sign in, driving navigation by writing page codes to
 * the activity-scoped AppStartViewModel. The change-region button leads to page 12, the
 * purchase-without-registration button to page 14, and the login button to page 13. Google sign-in
 * hands its account straight to the view model. onCreateView wires these according to feature
 * flags, and onVisibleChanged refreshes the ticket button, the region selector and SDK
 * initialisation each time the page appears.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.binding.SelectLoginMethodBinding;
import app.common.AssetsPropertyReader;
import app.common.FormatUtils;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.user.UserSession;

import app.config.FeatureFlags;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.Properties;

import app.setup.ShopInitializer;

import base.BaseFragment;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;

public class LoginSelectFragment extends BaseFragment {
    private SelectLoginMethodBinding binding;
    private AppStartViewModel viewModel;
    /**
     * Set from the SDK consumer secret at the end of onCreateView, after txtRegion has already
     * been given its value. The country label is refreshed from it in onVisibleChanged.
     */
    private String fileName = "";

    /**
     * Guards onVisibleChanged until the binding exists; cleared in onDestroy.
     */
    private boolean viewCreated = false;

    private void openHelp(View v) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "login");
        startActivity(intent);
    }

    public static LoginSelectFragment newInstance() {
        LoginSelectFragment fragment = new LoginSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", "loginSelect");
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private synchronized void openCredentialLogin(View view) {
        viewModel.getPageAction().setValue(12);
    }

    private synchronized void openVirtualLogin(View view) {
        viewModel.getPageAction().setValue(14);
    }

    private synchronized void onGuestClicked(View view) {
        openGuestLogin();
    }

    // Show the full logo only when the screen height in dp is large enough.
    private void updateLogoForScreen(View v) {
        ImageView logo = v.findViewById(R.id.landingProductLogo);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int heightPx = dm.heightPixels;
        int dpi      = dm.densityDpi;
        int dp = heightPx * 160 / dpi;
        if (dp > 790) {
            logo.setImageResource(R.drawable.logo_full);
        } else {
            logo.setImageResource(R.drawable.logo_compact);
        }
    }

    private synchronized void openGuestLogin() {
        viewModel.getPageAction().setValue(13);
    }

    /**
     * Runs each time the page is shown. The purchase button is relabelled and tinted only when the
     * conditions hold; otherwise its earlier text and tint are left unchanged.
     */
    @Override
    public void onVisibleChanged(boolean enable) {
        if (enable && viewCreated) {
            if (hasActiveTickets() && UserSession.getInstance().isLoggedIn()) {
                String showTickets = getResources().getString(R.string.show_tickets);
                binding.purchaseWithoutRegButton.setText(showTickets);
                // Set button color to green
                int greenColor = ContextCompat.getColor(getActivity(), R.color.green);
                // The single state spec matches only an enabled button.
                int[][] states = new int[][] {
                        new int[] { android.R.attr.state_enabled } // enabled
                };
                int[] colors = new int[] {
                        greenColor
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);
                binding.purchaseWithoutRegButton.setBackgroundTintList(colorStateList);
            }
            ArrayList<Properties> list = AssetsPropertyReader.getInstance().getRegionList();
            // The region row appears only when more than one region file exists, and its label is
            // replaced only when fileName is non-empty.
            if (list.size() > 1) {
                binding.regionLayout.setVisibility(View.VISIBLE);
                if (!fileName.isEmpty()) {
                    String language = PaymentSdk.getInstance().getCurrentLanguage();
                    String country = AssetsPropertyReader.getInstance().getCountryName(
                            getContext(), fileName, language);
                    binding.txtRegion.setText(country);
                }
            } else {
                binding.regionLayout.setVisibility(View.GONE);
            }
            // The shop is initialised and server info fetched only while the SDK reports itself
            // uninitialised. The callback ignores the response.
            if (!PaymentSdk.getInstance().isInitialized()) {
                ShopInitializer.initialize(getContext());
                PaymentSdk.getInstance().fetchServerInfo(LoginSelectFragment::processResponse);
            }
        }
    }
    /**
     * Only marks the view model busy; it does not navigate anywhere.
     */
    @Override
    public void onBackPressed() {
        if (viewModel != null) {
            viewModel.getBusy().setValue(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SelectLoginMethodBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        updateLogoForScreen(view);
        if (FeatureFlags.getInstance().isEnabled("SHOW_PARTNER_LOGO"))
        {
            binding.landingPartnerLogo.setVisibility(View.VISIBLE);
        }
        else {
            binding.landingPartnerLogo.setVisibility(View.GONE);
        }
        binding.loginButton.setOnClickListener(this::onGuestClicked);
        binding.infoTextView.setVisibility(View.GONE);
        binding.txtRegion.setText(fileName);
        LinearLayout helpButtonButton = view.findViewById(R.id.help_button);
        if (helpButtonButton != null) {
            helpButtonButton.setVisibility(View.VISIBLE);
            helpButtonButton.setOnClickListener(this::openHelp);
        }
        // The listener and the activity's result registry are supplied before initialize is
        // called, and the view is shown only when the flag is on.
        if (FeatureFlags.getInstance().isEnabled("SHOW_GOOGLE_LOGIN")) {
            binding.googleSignInView.setOnGoogleSignInCompleteListener(this::onGoogleSignIn);
            binding.googleSignInView.setResultRegistry(requireActivity().getActivityResultRegistry());
            binding.googleSignInView.initialize();
            binding.googleSignInView.setVisibility(View.VISIBLE);
        } else {
            binding.googleSignInView.setVisibility(View.GONE);
        }
        binding.changeRegionButton.setOnClickListener(this::openCredentialLogin);
        Context context = getContext();
        if (context != null) {
            FormatUtils.tintDrawables(
                    binding.loginButton.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(context, R.color.app_button_icon_color));
        }
        // The purchase-without-registration entry is hidden when the HIDE_VIRTUAL_LOGIN flag is on
        // or the session is already a virtual user.
        if (!FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN")
                && !UserSession.getInstance().isVirtualUser()) {
            binding.purchaseWithoutRegButton.setVisibility(View.VISIBLE);
            binding.purchaseWithoutRegButton.setOnClickListener(this::openVirtualLogin);
        } else {
            binding.purchaseWithoutRegButton.setVisibility(View.GONE);
        }
        String region = PaymentSdk.getInstance().getConsumerSecret();
        if (region != null && region.length() > 0) {
            fileName = region;
        }

        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * True when the API client's account list is non-empty; this is what switches the purchase
     * button to the show-tickets label.
     */
    private boolean hasActiveTickets() {
        return !PaymentSdk.getInstance().getApiClient().getAccountList().isEmpty();
    }

    /**
     * Callback for fetchServerInfo that ignores the response and always returns true.
     */
    private static boolean processResponse(ApiResponse response) {
        return true;
    }

    /**
     * The Google account is handled entirely by the view model.
     */
    private void onGoogleSignIn(GoogleSignInAccount account) {
        viewModel.handleSignInResult(account);
    }
}
