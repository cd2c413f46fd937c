package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Base64;
import java.util.HashSet;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.config.FeatureFlags;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.setup.ShopInitializer;
import backend.Backend;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseTest;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.TicketsTest;
import views.GoogleSignInView;

/**
 * The app start as a new user goes through it, from the launcher intent against the backend
 * stand-in: splash, the first-start welcome of the permissions page, the login choice, the login
 * form and the consumer login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {app.ui.WebPagesTest.WebViewShadow.class, net.valdeza.turunjoukkoliikenne.activities.ui.MainScreenTest.SpinnerShadow.class})
public class AppStartFlowTest {

    private static Backend backend;

    /** The region file names one port; another run holding it is waited for, three minutes at most. */
    @BeforeClass
    public static void startBackend() throws Exception {
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                backend = Backend.start();
                return;
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Each test is a new install: the facade, a process-wide singleton, is made anew on the fresh
     * application, as MainApp does at a process start.
     */
    @Before
    public void newInstall() throws Exception {
        java.lang.reflect.Field instance = PaymentSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.config.AppSettings.getInstance().clearCaches(); // the last test's consumer replies
        ShopInitializer.initialize(RuntimeEnvironment.getApplication());
    }

    private AppStartActivity activity;
    private AppStartViewModel viewModel;

    private void launch() {
        launch(true);
    }

    private void launch(boolean locationGranted) {
        Application app = RuntimeEnvironment.getApplication();
        if (locationGranted) {
            // The permissions page then has nothing to ask after its welcome.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, AppStartActivity.class.getName());
        ActivityController<AppStartActivity> controller = Robolectric.buildActivity(AppStartActivity.class, main).setup();
        activity = controller.get();
        viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
    }

    /** Runs the main looper (and so the replies of the backend) until the condition holds. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    private void awaitPage(String tag) throws InterruptedException {
        await("page " + tag + " (now " + viewModel.getFragmentTag() + ")", () -> tag.equals(viewModel.getFragmentTag()));
    }

    private View page(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        assertTrue(tag + " shown", fragment.isVisible());
        return fragment.requireView();
    }

    /** Launcher, splash, the welcome of the first start, the login choice and the login form. */
    private View openLoginForm() throws InterruptedException {
        launch();
        awaitPage("permission");
        View permissions = page("permission");
        TextView welcome = permissions.findViewById(R.id.welcomeHeaderText);
        assertTrue(welcome.getText().toString().contains(activity.getString(R.string.app_name)));
        permissions.findViewById(R.id.continueButton).performClick();

        awaitPage("loginSelect");
        assertTrue(PaymentSdk.getInstance().isInitialized());
        page("loginSelect").findViewById(R.id.loginButton).performClick();

        awaitPage("login");
        return page("login");
    }

    /** The texts shown under the view. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i)));
        }
        return all.toString();
    }

    private static void type(View form, int layoutId, String text) {
        TextInputLayout layout = form.findViewById(layoutId);
        EditText field = layout.getEditText();
        field.setText(text);
    }

    /**
     * The registered consumer of the stand-in logs in. It has not accepted the terms of use on
     * the server (no "_TERMS" in its keystore), so the flow asks for the terms next (state 8);
     * accepting them opens the main screen (state 16).
     */
    @Test
    public void aRegisteredConsumerLogsInAcceptsTheTermsAndReachesTheMainScreen() throws Exception {
        View form = openLoginForm();
        type(form, R.id.edLoginInput, "tester@example.com");
        type(form, R.id.edPasswordInput, "tester-password");
        form.findViewById(R.id.btnLogin).performClick();

        await("the login", () -> Integer.valueOf(8).equals(viewModel.getPageAction().getValue()));
        assertEquals("tester@example.com", PaymentSdk.getInstance().getLoginIdentity());
        assertTrue(PaymentSdk.getInstance().getApiClient().isAccountReady());
        assertTrue(PaymentSdk.getInstance().getApiClient().needsInitialSetup());

        TicketsTest.buyTicket(backend, PaymentSdk.getInstance(), "short-hop");

        // the terms page loads; the box is ticked and OK accepts
        awaitPage("terms");
        acceptTerms();

        // a new PIN (state 10), then the main screen (state 16)
        awaitPage("newPin");
        int[] boxes = {R.id.pinEditBox1, R.id.pinEditBox2, R.id.pinEditBox3, R.id.pinEditBox4};
        for (int box : boxes) {
            ((EditText) page("newPin").findViewById(box)).setText("5");
        }
        page("newPin").findViewById(R.id.newPinOKButton).performClick();
        await("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity screen = mainScreen(main);
        com.google.android.material.bottomnavigation.BottomNavigationView tabs = screen.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.menu_products);
        await("the tickets", () -> texts(screen.getWindow().getDecorView()).contains("Short hop"));
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("fragmentProducts").isVisible());
    }

    /** Purchase without registration: the backend makes the device's virtual consumer (its own login, no email); after the terms the guest reaches the main screen. */
    private MainActivity makeGuest() throws Exception {
        launch();
        awaitPage("permission");
        page("permission").findViewById(R.id.continueButton).performClick();
        awaitPage("loginSelect");
        page("loginSelect").findViewById(R.id.purchaseWithoutRegButton).performClick();

        awaitPage("terms");
        assertTrue(app.user.UserSession.getInstance().isVirtualUser());
        assertEquals("", backend.consumer(PaymentSdk.getInstance().getLoginIdentity()).optString("consumer_str_email"));
        acceptTerms();
        await("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return mainScreen(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The guest, kept as the device's virtual login, buys in the shop tab with the account the
     * backend opened it with (purchase screen, accept, billing's page), sees the ticket and adds
     * an email on the guest tab.
     */
    @Test
    public void theGuestIsMadeBuysAndAddsAnEmail() throws Exception {
        MainActivity screen = makeGuest();
        String guest = PaymentSdk.getInstance().getLoginIdentity();
        com.google.android.material.bottomnavigation.BottomNavigationView tabs = screen.findViewById(R.id.bottom_navigation);

        tabs.setSelectedItemId(R.id.menu_shop);
        WebView shop = screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof app.ui.WebShopFragment)
                .findFirst().get().requireView().findViewById(R.id.webView);
        shadowOf(shop).getWebViewClient().onPageFinished(shop, shadowOf(shop).getLastLoadData().data);
        assertTrue(shadowOf(shop).getWebViewClient().shouldOverrideUrlLoading(shop, backend.url() + "/shop/n-buy/short-hop"));
        await("the purchase screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity buy = Robolectric.buildActivity(
                net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        String[] payment = new String[1];
        net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity processing = PurchaseTest.pay(buy, payment);
        backend.markPaid(payment[0]);
        PurchaseTest.returnTo(buy, processing);
        assertTrue(buy.isFinishing());

        tabs.setSelectedItemId(R.id.menu_products);
        await("the ticket", () -> texts(screen.getWindow().getDecorView()).contains("Short hop"));

        tabs.setSelectedItemId(42000);
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(42001, 0);
        Fragment tab = screen.getSupportFragmentManager().findFragmentByTag("fragmentSettings");
        assertTrue(tab instanceof app.ui.SettingsFragment);
        tab.requireView().findViewById(R.id.settings_add_email).performClick();
        net.valdeza.turunjoukkoliikenne.activities.SettingsAddVirtuEmailActivity add = Robolectric.buildActivity(
                net.valdeza.turunjoukkoliikenne.activities.SettingsAddVirtuEmailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((TextInputLayout) add.findViewById(R.id.settings_add_virtu_email)).getEditText().setText("guest@example.com");
        add.findViewById(R.id.settings_send_virtu_email_button).performClick();
        await("the confirmation", () -> add.getSupportFragmentManager().findFragmentByTag("cd.b1") != null);
        ((androidx.fragment.app.DialogFragment) add.getSupportFragmentManager().findFragmentByTag("cd.b1")).getDialog().findViewById(R.id.buttonOk).performClick();
        await("the email stored", add::isFinishing);
        assertEquals("guest@example.com", backend.consumer(guest).getJSONObject("consumer_dict_keystore").getString("email"));
    }

    /** A second start of the app (a new process on the same stored data) brings the same guest back to the main screen. */
    @Test
    public void aRestartedAppBringsTheGuestBack() throws Exception {
        makeGuest();
        String guest = PaymentSdk.getInstance().getLoginIdentity();
        newInstall(); // the process starts again; the stored data stays
        launch();
        await("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(guest, PaymentSdk.getInstance().getLoginIdentity());
    }

    /** Enter on the password field logs in as the button does. */
    @Test
    public void enterOnThePasswordFieldLogsIn() throws Exception {
        View form = openLoginForm();
        type(form, R.id.edLoginInput, "tester@example.com");
        type(form, R.id.edPasswordInput, "tester-password");
        EditText password = ((TextInputLayout) form.findViewById(R.id.edPasswordInput)).getEditText();
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // The terms that follow depend on whether another test has accepted them already.
        await("the login", () -> PaymentSdk.getInstance().getApiClient().isAccountReady());
        assertEquals("tester@example.com", PaymentSdk.getInstance().getLoginIdentity());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        String before = PaymentSdk.getInstance().getLoginIdentity();
        View form = openLoginForm();
        type(form, R.id.edLoginInput, "tester@example.com");
        type(form, R.id.edPasswordInput, "not-the-password");
        form.findViewById(R.id.btnLogin).performClick();

        awaitPage("consuLogin");
        await("the refusal", () -> Integer.valueOf(-1).equals(viewModel.getStepState().getValue()));
        View loading = page("consuLogin");
        TextView message = loading.findViewById(R.id.errorDesc);
        assertEquals(activity.getString(R.string.dlg_login_failed_message), message.getText().toString());
        assertEquals(before, PaymentSdk.getInstance().getLoginIdentity());

        // OK goes back to the form, the email kept.
        loading.findViewById(R.id.errorOkButton).performClick();
        awaitPage("login");
        TextInputLayout email = page("login").findViewById(R.id.edLoginInput);
        assertEquals("tester@example.com", email.getEditText().getText().toString());
    }

    /**
     * A newly registered consumer's lost password: the reset (the stand-in keeps the temporary
     * password it would mail) logs in to the password change (state 15), which asks only for the
     * new one and stores it where the automatic login reads it.
     */
    @Test
    public void aTemporaryPasswordLeadsToThePasswordChangeAndTheNewOneIsStored() throws Exception {
        View form = openLoginForm();
        HashMap<String, Object> consumer = new HashMap<>();
        consumer.put("consumer_str_email", "temporary@example.com");
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        PaymentSdk.getInstance().getApiClient().register(r -> answer.compareAndSet(null, r), consumer, null);
        await("the registration", () -> answer.get() != null);
        type(form, R.id.edLoginInput, "temporary@example.com");
        form.findViewById(R.id.btnLostPassword).performClick();
        Intent lost = shadowOf(activity).getNextStartedActivity();
        LostPasswordActivity reset = Robolectric.buildActivity(LostPasswordActivity.class, lost).setup().get();
        reset.findViewById(R.id.buttonOk).performClick();
        TextView sent = reset.findViewById(R.id.messageText);
        await("the reset", () -> reset.getString(R.string.lost_password_dlg_success_message).equals(sent.getText().toString()));
        reset.findViewById(R.id.buttonCancel).performClick();
        shadowOf(activity).receiveResult(lost, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        awaitPage("login");
        type(page("login"), R.id.edPasswordInput, backend.consumer("temporary@example.com").getString("_password"));
        page("login").findViewById(R.id.btnLogin).performClick();

        await("the password change", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        assertEquals(View.GONE, change.findViewById(R.id.edOldPasswordInput).getVisibility());
        type(change.findViewById(android.R.id.content), R.id.edNewPasswordInput, "my-new-password");
        change.findViewById(R.id.buttonOk).performClick();
        await("the change", () -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals("my-new-password", PaymentSdk.getInstance().getUserId());
        answer.set(null);
        PaymentSdk.getInstance().getApiClient().autoLogin(r -> answer.compareAndSet(null, r));
        await("the automatic login", () -> answer.get() != null);
        assertTrue(answer.get().isSuccess());
        assertFalse("the change is not asked for again", PaymentSdk.getInstance().getApiClient().isBusy());
    }

    @Test
    public void anEmptyFieldAndABadEmailAreRejectedBeforeAnyRequest() throws Exception {
        View form = openLoginForm();
        Button login = form.findViewById(R.id.btnLogin);
        TextInputLayout email = form.findViewById(R.id.edLoginInput);

        login.performClick();
        assertEquals(activity.getString(R.string.text_validator_field_empty), String.valueOf(email.getError()));
        assertTrue(login.isEnabled());

        type(form, R.id.edLoginInput, "not an address");
        type(form, R.id.edPasswordInput, "secret");
        login.performClick();
        assertEquals(activity.getString(R.string.text_validator_invalid_email), String.valueOf(email.getError()));
        assertEquals("login", viewModel.getFragmentTag());
        assertFalse(PaymentSdk.getInstance().getLoginIdentity().equals("not an address"));
    }

    /**
     * With Google login on, the login choice shows Google's button; a tap opens Google's sign-in
     * page, answered here as that page would. A failed sign-in stays on the page; the account of
     * the stand-in's consumer (its ID token a JWT with the email) logs it in: the terms come next.
     */
    @Test
    public void aGoogleSignInFromTheLoginChoiceLogsTheConsumerIn() throws Exception {
        java.lang.reflect.Field field = FeatureFlags.class.getDeclaredField("flags");
        field.setAccessible(true);
        Properties flags = (Properties) field.get(FeatureFlags.getInstance());
        Object shown = flags.setProperty("SHOW_GOOGLE_LOGIN", "true");
        try {
            launch();
            awaitPage("permission");
            page("permission").findViewById(R.id.continueButton).performClick();
            awaitPage("loginSelect");
            GoogleSignInView google = page("loginSelect").findViewById(R.id.googleSignInView);
            assertEquals(activity.getString(R.string.login_btn_google), texts(google).trim());

            google.getChildAt(0).performClick();
            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
            assertEquals("loginSelect", viewModel.getFragmentTag());
            assertTrue(page("loginSelect").isShown());

            google.getChildAt(0).performClick();
            signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            String claims = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"email\":\"tester@example.com\"}".getBytes());
            // the library's factory: id, ID token, email, three names, photo, expiry, obfuscated id, scopes
            GoogleSignInAccount account = GoogleSignInAccount.zaa("1", "eyJhbGciOiJSUzI1NiJ9." + claims + ".c2ln",
                    "tester@example.com", null, null, null, null, System.currentTimeMillis() / 1000 + 3600, "1", new HashSet<>());
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
            await("the login", () -> Integer.valueOf(8).equals(viewModel.getPageAction().getValue()));
            assertEquals("tester@example.com", PaymentSdk.getInstance().getLoginIdentity());
            assertTrue(PaymentSdk.getInstance().getApiClient().isAccountReady());
        } finally {
            flags.setProperty("SHOW_GOOGLE_LOGIN", String.valueOf(shown));
        }
    }

    /**
     * Without location the permissions page asks for it after the welcome; the system's answer
     * comes back through the activity, the page shows it, and continue goes on to the login.
     */
    @Test
    public void thePermissionsPageAsksForLocationAndGoesOnWithTheAnswer() throws Exception {
        launch(false);
        awaitPage("permission");
        View permissions = page("permission");
        Button next = permissions.findViewById(R.id.continueButton);
        next.performClick(); // past the welcome: the location row
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.locationPermissionLayout).getVisibility());
        next.performClick(); // the request
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, viewModel.getPermissionResult().getValue());
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.locationOnIcon).getVisibility());
        assertEquals(activity.getString(R.string.button_continue), next.getText().toString());

        next.performClick();
        assertTrue(viewModel.isPermissionCheckDone());
        await("the login choice", () -> "loginSelect".equals(viewModel.getFragmentTag()));
    }

    /** The terms page's text loads; the box is ticked and OK accepts. */
    private void acceptTerms() {
        Fragment terms = activity.getSupportFragmentManager().findFragmentByTag("terms");
        WebView web = terms.getChildFragmentManager().findFragmentByTag("TermsOfUseFragment").requireView().findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadData().data);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        ((CheckBox) page("terms").findViewById(R.id.cbAgree)).setChecked(true);
        page("terms").findViewById(R.id.btnOk).performClick();
    }

    /** The main screen that the start hands over to, once its tabs are there. */
    private MainActivity mainScreen(Intent main) throws InterruptedException {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        com.google.android.material.bottomnavigation.BottomNavigationView tabs = screen.findViewById(R.id.bottom_navigation);
        await("the main screen's tabs", () -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return tabs.getMenu().size() > 2;
        });
        return screen;
    }
}
