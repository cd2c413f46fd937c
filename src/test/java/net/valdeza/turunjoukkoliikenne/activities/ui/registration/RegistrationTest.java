package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.PaymentSdk;
import app.dialog.ConfirmDialogFragment;
import app.model.ApiResponse;
import app.setup.ShopInitializer;
import app.user.TrafficItemFilter;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.BackendTest;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

/** Registration from the terms page's intent against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends BackendTest {

    @Before
    public void newInstall() throws Exception {
        java.lang.reflect.Field instance = PaymentSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShopInitializer.initialize(RuntimeEnvironment.getApplication());
        ShopInitializer.setRegion(RuntimeEnvironment.getApplication(), "");
        ApiResponse info = call(cb -> PaymentSdk.getInstance().fetchServerAndShopInfo(cb, "force_skip_cache"));
        assertTrue(info.isSuccess());
    }

    private static void type(View root, int id, String text) {
        ((TextInputLayout) root.findViewById(id)).getEditText().setText(text);
    }

    private RegistrationActivity register(String email, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("askPhone", true);
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        type(activity.findViewById(android.R.id.content), R.id.edRegistrationEmail, email);
        type(activity.findViewById(android.R.id.content), R.id.edRegistrationPassword, password);
        activity.findViewById(R.id.btnNext).performClick();
        return activity;
    }

    @Test
    public void aNewConsumerRegistersAndGoesOnToLogin() throws Exception {
        RegistrationActivity activity = register("new@example.com", "new-password");
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("appStartActivityNextStage", 0));
        ApiResponse login = call(cb -> PaymentSdk.getInstance().loginConsumer(cb, "new@example.com", "new-password", true));
        assertTrue(login.isSuccess());
    }

    /** An email already registered gets the consumer-exists dialog. */
    @Test
    public void anExistingEmailIsToldItExists() {
        RegistrationActivity activity = register("tester@example.com", "any-password");
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(ConfirmDialogFragment.class::isInstance));
        DialogFragment exists = (DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(ConfirmDialogFragment.class::isInstance).findFirst().get();
        assertEquals(activity.getString(R.string.registration_dlg_consumer_exist_message),
                ((TextView) exists.getDialog().findViewById(R.id.text_message)).getText().toString());
    }
}
