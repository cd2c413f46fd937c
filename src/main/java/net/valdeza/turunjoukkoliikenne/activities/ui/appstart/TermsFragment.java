/*
 * Shows the terms of use in a child web fragment. The agree checkbox is enabled once the page has
 * finished loading, and the OK button only while that checkbox is checked. OK and Cancel set the
 * view model's welcome state and then route through handleTermsResult, which posts a page action,
 * requests login or launches registration, depending on the view model's error-nine flag and
 * current fragment name. The web fragment is rebuilt every time the page becomes visible and
 * removed when it is hidden.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import app.binding.FragmentTermsBinding;

import app.common.LanguageResolver;

import app.core.PaymentSdk;

import app.ui.WebPageFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;
import net.payiq.vilkku.R;

public class TermsFragment extends BaseFragment {

    /**
     * Links whose URL contains the fixed host text are opened in an external viewer through
     * ACTION_VIEW and reported as handled; every other URL returns false.
     */
    public static class TermsWebFragment extends WebPageFragment {

        @Override
        public boolean shouldOverrideUrl(String urlString) {
            Intent intent;
            boolean handled = false;

            if (urlString != null && urlString.contains("hsl.fi")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlString));
                startActivity(intent);
                handled = true;
            }

            return  handled;
        }
    }

    private AppStartViewModel viewModel;

    /**
     * True only between a finished page load and the next load-state change, and it gates both the
     * checkbox and the OK button.
     */
    private boolean termsAccepted = false;
    /**
     * Read from this fragment's arguments and passed on to the web page arguments.
     */
    private boolean setUserLogin = false;
    private boolean viewReady = false;
    private WebPageFragment termsWebFragment = null;

    private FragmentTermsBinding binding;

    public static TermsFragment newInstance() {
        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        args.putString("name", "terms");

        fragment.setArguments(args);

        return fragment;
    }

    public TermsFragment() {
    }

    /**
     * With the error-nine flag set, OK starts registration and Cancel posts action 7. Otherwise
     * "consuLogin" maps OK to requestLogin and Cancel to action 17, while "virtuLogin" ignores
     * isOk and posts 20 when the welcome state is 1, else 7. Other or null names do nothing.
     * Because onOkClick sets the state to 1 first, OK there always gives 20.
     */
    private void handleTermsResult(boolean isOk) {

        if (viewModel.isErrorCodeNine()) {
            if (isOk) {
                startRegistration();
            } else {
                viewModel.getPageAction().setValue(7);
            }
        } else {
            String currentFragment = viewModel.getCurrentFragmentName();

            if (currentFragment == null)
                return;

            if (currentFragment.equals("consuLogin")) {
                if (isOk) {
                    viewModel.requestLogin();
                } else {
                    viewModel.getPageAction().setValue(17);
                }
            } else if (currentFragment.equals("virtuLogin")) {
                // A null welcome state throws when unboxed and is caught, leaving 0, which leads
                // to page action 7.
                int vmState = 0;
                try {
                    vmState = viewModel.getWelcomeState().getValue();
                } catch (Exception ex) { // ignore
                }

                if (vmState == 1) {
                    viewModel.getPageAction().setValue(20);
                } else {
                    viewModel.getPageAction().setValue(7);
                }
            }
        }
    }

    /**
     * Checkbox changes before the page has loaded leave the OK button as it is.
     */
    private void onAcceptChecked(CompoundButton button, boolean isChecked) {

        if (termsAccepted) {
            binding.btnOk.setEnabled(isChecked);
        }
    }

    /**
     * A pending verification sets the welcome state to 0, otherwise it is set to 1, and this state
     * decides the "virtuLogin" route.
     */
    private void onCancelClick(View view) {
        if (PaymentSdk.getInstance().getApiClient().isPendingVerification()) {
            viewModel.getWelcomeState().setValue(0);
        } else {
            viewModel.getWelcomeState().setValue(1);
        }

        handleTermsResult(false);
    }

    private void onOkClick(View view) {
        viewModel.getWelcomeState().setValue(1);

        handleTermsResult(true);
    }

    private void onHelpClick(View view) {
            Intent intent = new Intent(getActivity(), HelpActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("HELP_TOPIC", "registration");
            startActivity(intent);
    }

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment is created.
     */
    private final ActivityResultLauncher<Intent> registrationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onRegistrationResult);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private synchronized void startRegistration() {
        Context context = getContext();

        if (context == null)
            return;

        Intent intent = new Intent(getContext(), RegistrationActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("askPhone", true);

        registrationLauncher.launch(intent);
    }

    /**
     * Any result, including a cancelled one, posts page action 7.
     */
    private void onRegistrationResult(ActivityResult activityResult) {
        viewModel.getPageAction().setValue(7);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {

        if (isVisible) {
            Bundle bundle = getArguments();

            if (bundle != null) {
                setUserLogin = bundle.getBoolean("set_user_login", false);
            }

            if (viewReady) {

                // Without a network the page cannot be accepted, so OK is disabled and the
                // checkbox and text are hidden.
                if (!PaymentSdk.getInstance().hasNetwork()) {
                    binding.btnOk.setEnabled(false);
                    binding.cbAgree.setVisibility(View.GONE);
                    binding.termsText.setVisibility(View.GONE);
                } else {
                   binding.btnOk.setText(getString(R.string.registration_btn_next));
                    binding.termsText.setVisibility(View.VISIBLE);
                    binding.btnCancel.setVisibility(View.VISIBLE);
                    binding.cbAgree.setChecked(false);
                    // The checkbox starts unchecked and is enabled only if an earlier page load
                    // finished.
                    binding.cbAgree.setEnabled(termsAccepted);
                    binding.cbAgree.setVisibility(View.VISIBLE);
                    binding.btnOk.setEnabled(false); // set false, it will be enabled when terms accepted
                }
            }

            // A new web fragment is created on each show; its load-state callback disables the
            // checkbox again until this load finishes.
            termsWebFragment = new TermsWebFragment();

            Bundle pageArgs = new Bundle();
            pageArgs.putString("command", "license");
            pageArgs.putString("command_params", LanguageResolver.getPreferredLanguage());
            pageArgs.putBoolean("set_user_login", setUserLogin);

            termsWebFragment.setArguments(pageArgs);
            termsWebFragment.setPageLoadListener(createTermsListener());

            getChildFragmentManager().beginTransaction().replace(R.id.container, termsWebFragment, "TermsOfUseFragment").commit();
        } else {
            // Removing the web page on hide means the next show loads it fresh.
            if (termsWebFragment != null)
                getChildFragmentManager().beginTransaction().remove(termsWebFragment).commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(AppStartViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTermsBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        binding.btnOk.setOnClickListener(this::onOkClick);
        binding.btnCancel.setOnClickListener(this::onCancelClick);

        binding.termsText.setText(getString(R.string.accept_terms_of_use));
        binding.cbAgree.setEnabled(false);
        binding.cbAgree.setOnCheckedChangeListener(this::onAcceptChecked);

        // A consumer token equal to this fixed value selects the other checkbox label.
        if (PaymentSdk.getInstance().getConsumerToken().equals("ru")) {
            binding.cbAgree.setText(R.string.loan_cb_agree);
        }

        LinearLayout help_button = view.findViewById(R.id.help_button);
        if (help_button != null) {
            help_button.setVisibility(View.VISIBLE);
            help_button.setOnClickListener(this::onHelpClick);
        }

        termsAccepted = false;
        viewReady = true;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewReady = false;
    }

    /**
     * onLoadFinished enables the checkbox whatever errCode it receives, and any load-state change
     * disables it again.
     */
    private WebPageFragment.PageLoadListener createTermsListener() {
        return new WebPageFragment.PageLoadListener() {
            @Override
            public void onLoadFinished(int errCode, String message) {
                binding.cbAgree.setVisibility(View.VISIBLE);

                termsAccepted = true;
                binding.cbAgree.setEnabled(true);
            }

            @Override
            public void onLoadStateChanged(int state) {
                termsAccepted = false;
                binding.cbAgree.setEnabled(false);
            }
        };
    }

    /**
     * Back behaves exactly like the Cancel button.
     */
    @Override
    public void onBackPressed() {
        onCancelClick(binding.btnCancel);
    }
}
