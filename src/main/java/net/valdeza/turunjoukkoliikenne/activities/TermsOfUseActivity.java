/*
 * Shows the licence page in a web fragment and returns RESULT_OK or RESULT_CANCELED from the OK
 * and Cancel buttons. The fragment's load callbacks set licenseLoaded, and the agree checkbox
 * changes the OK button only while that flag is true. onStart then arranges the controls by
 * network state. Without a network, OK is disabled and the checkbox and text are hidden; with one,
 * Cancel and OK are hidden and the checkbox is checked and locked.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.FragmentTermsBinding;

import app.common.LanguageResolver;
import app.common.LocaleUtils;
import app.common.StatusBarHelper;

import app.core.PaymentSdk;

import app.ui.WebPageFragment;

import net.payiq.vilkku.R;

public class TermsOfUseActivity extends AppCompatActivity {

    private FragmentTermsBinding binding;
    /**
     * True between a finished page load and the next load state change; onAgreeCheckChanged
     * ignores changes while it is false.
     */
    private boolean licenseLoaded = false;

    private void onAgreeCheckChanged(CompoundButton cb, boolean checked) {
        if (licenseLoaded) {
            binding.btnOk.setEnabled(checked);
        }
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FragmentTermsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        binding.termsText.setText(getString(R.string.accept_terms_of_use));

        // Every path in this class keeps the checkbox disabled, so only code sets its checked
        // state.
        binding.cbAgree.setEnabled(false);
        binding.cbAgree.setOnCheckedChangeListener((cb, checked) -> onAgreeCheckChanged(cb, checked));

        String consumerToken = PaymentSdk.getInstance().getConsumerToken();
        // A consumer token equal to "ru" switches the checkbox to the loan agreement label.
        if (consumerToken.equals("ru")) {
            binding.cbAgree.setText(R.string.loan_cb_agree);
        }

        // The arguments ask the fragment for the license command in the preferred language, with
        // user login not set.
        ExternalLinkFragment fragment = new ExternalLinkFragment();
        Bundle args = new Bundle();
        args.putString("command", "license");
        args.putString("command_params", LanguageResolver.getPreferredLanguage());
        args.putBoolean("set_user_login", false);
        fragment.setArguments(args);
        fragment.setPageLoadListener(createLicenseCallback());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "termsActivity").commit();
    }

    public void onOkClick(View view) {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean haveNetwork = PaymentSdk.getInstance().hasNetwork();
        if (!haveNetwork) {
            binding.btnOk.setEnabled(false);
            binding.cbAgree.setVisibility(View.GONE);
            binding.termsText.setVisibility(View.GONE);
        } else {
            binding.termsText.setVisibility(View.GONE);
            binding.btnCancel.setVisibility(View.GONE);
            binding.cbAgree.setChecked(true);
            binding.cbAgree.setEnabled(false);
            binding.btnOk.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context ctxWrapper = LocaleUtils.wrapWithCurrentLanguage(newBase);
        super.attachBaseContext(ctxWrapper);
    }

    WebPageFragment.PageLoadListener createLicenseCallback() {
        return new WebPageFragment.PageLoadListener() {
            @Override
            public void onLoadFinished(int state, String url) {
                binding.cbAgree.setVisibility(View.VISIBLE);
                // licenseLoaded is set before setChecked(true), so if the check state changes,
                // onAgreeCheckChanged sees the page as loaded and enables OK.
                licenseLoaded = true;
                binding.cbAgree.setEnabled(false);
                binding.cbAgree.setChecked(true);
            }

            @Override
            public void onLoadStateChanged(int state) {
                // Any load state change marks the licence as not loaded until onLoadFinished runs
                // again.
                licenseLoaded = false;
                binding.cbAgree.setEnabled(false);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static class ExternalLinkFragment extends WebPageFragment {

        @Override
        public boolean shouldOverrideUrl(String url) {
            // Any URL containing "hsl.fi", such as a page under that domain, opens in an external
            // viewer through ACTION_VIEW and is reported as handled; every other URL, and null,
            // returns false.
            if (url != null && url.contains("hsl.fi")) {
                // open in a browser
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return false;
        }
    }
}
