/*
 * Hosts one feedback fragment chosen from the launching intent. An empty or missing ext_url extra
 * gives a DisputeFormFragment for the id extra; otherwise an ExternalLinkFragment receives the URL
 * as target_url. onStart tells the external-link fragment that it is visible.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.binding.CustomerFeedbackBinding;

import app.ui.DisputeFormFragment;
import app.ui.ExternalLinkFragment;

import app.common.LocaleUtils;

import net.payiq.vilkku.R;

public class CustomerFeedbackActivity extends AppCompatActivity {
    private CustomerFeedbackBinding binding;
    /**
     * These empty defaults mean an intent without extras falls through to the form fragment with
     * an empty id.
     */
    private String feedbackId = "";
    private String externalUrl = "";
    private String fragmentTag = "appFeedback";
    private Fragment fragment = null;

    @Override
    public void onCreate(Bundle imSt) {

        super.onCreate(imSt);
        binding = CustomerFeedbackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // pick the feedback fragment: form field or external link.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            feedbackId = bundle.getString("id", "");
            externalUrl = bundle.getString("ext_url", "");
        }

        if (externalUrl.isEmpty()) {
            fragment = DisputeFormFragment.newInstance(feedbackId);
        } else {
            fragmentTag = "urlFeedback";
            Bundle args = new Bundle();
            args.putString("target_url", externalUrl);
            fragment = new ExternalLinkFragment();
            fragment.setArguments(args);
        }

        // replace swaps whatever sits in the container for the chosen fragment under its tag,
        // which onStart checks later.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment,
                fragmentTag).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fragment != null) {
            String frTag = fragment.getTag();
            // The tag check guards the cast, since only the external-link branch uses the
            // urlFeedback tag.
            if (frTag != null && frTag.equals("urlFeedback")) {
                ((ExternalLinkFragment) fragment).onVisibilityChanged(true);
            }
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(base));
    }

}
