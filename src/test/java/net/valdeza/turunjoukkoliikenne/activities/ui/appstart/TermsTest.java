package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.PaymentSdk;
import app.ui.WebPagesTest;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.BackendTest;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;

/** The terms page (states 8 and 9) with the terms from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.WebViewShadow.class)
public class TermsTest extends BackendTest {

    private AppStartActivity activity;
    private AppStartViewModel viewModel;

    private void open(int stage) {
        assertTrue(shopInfo().isSuccess());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class).putExtra("appStartActivityNextStage", stage);
        activity = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
        viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
    }

    private View page(String tag) {
        waitFor(() -> tag.equals(viewModel.getFragmentTag()) && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** The terms web page loads the shop's license page; when it has finished the agree box opens the OK button. */
    private View loadAndAgree() {
        View terms = page("terms");
        assertFalse(terms.findViewById(R.id.cbAgree).isEnabled());
        waitFor(() -> terms.findViewById(R.id.webView) != null);
        WebView web = terms.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, "<html><head></head><body></body></html>");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.url() + "/app/demo-shop/license/"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        ((CheckBox) terms.findViewById(R.id.cbAgree)).setChecked(true);
        assertTrue(terms.findViewById(R.id.btnOk).isEnabled());
        return terms;
    }

    /** State 8: the logged-in consumer without accepted terms accepts them; the acceptance is stored on the backend. */
    @Test
    public void aConsumerWhoLogsInAcceptsTheTermsOnTheBackend() {
        open(13);
        View form = page("login");
        ((TextInputLayout) form.findViewById(R.id.edLoginInput)).getEditText().setText("tester@example.com");
        ((TextInputLayout) form.findViewById(R.id.edPasswordInput)).getEditText().setText("tester-password");
        form.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> Integer.valueOf(8).equals(viewModel.getPageAction().getValue()));
        loadAndAgree().findViewById(R.id.btnOk).performClick();
        waitFor(() -> backend.consumer("tester@example.com").optJSONObject("consumer_dict_keystore").has("_TERMS"));
        waitFor(() -> !PaymentSdk.getInstance().getApiClient().needsInitialSetup());
    }

    /** State 9: accepting the terms opens the registration, asking for the phone too. */
    @Test
    public void acceptingTheTermsForRegistrationOpensIt() {
        open(9);
        loadAndAgree().findViewById(R.id.btnOk).performClick();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("askPhone", false));
    }
}
