package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import android.widget.AbsSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsSpinner;

import app.common.FormatUtils;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.CouponCodeActivity;
import net.valdeza.turunjoukkoliikenne.activities.Shop;
import net.valdeza.turunjoukkoliikenne.activities.TicketAndCouponCodeActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.services.MyFirebaseMessagingService;
import net.valdeza.turunjoukkoliikenne.services.TicketNfcCardService;

import static org.robolectric.Shadows.shadowOf;
/** The main screen of a logged-in consumer against the backend stand-in: its tabs and the ticket list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {app.ui.WebPagesTest.WebViewShadow.class, MainScreenTest.SpinnerShadow.class})
public class MainScreenTest extends Shop {

    /** As the platform's: the listener hears a selection only when it changes (Robolectric's tells each one). */
    @Implements(AbsSpinner.class)
    public static class SpinnerShadow extends ShadowAbsSpinner {
        private int told = -1;

        @Implementation
        @Override
        protected void setSelection(int position) {
            if (position != told) {
                told = position;
                super.setSelection(position);
            }
        }
    }

    /** Opens the main screen as the app start does and waits for its tabs. */
    private MainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FAST_LOGIN", false);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).getMenu().size() > 2);
        return screen;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The settings tab's language choice saves consumer_str_language, logs out and restarts the app in the new language. */
    @Test
    public void aNewLanguageIsSavedAndTheAppRestartsInIt() {
        MainActivity screen = open();
        // the account tab is in the overflow menu behind More
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(42000);
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(42001, 0);
        android.widget.Spinner spinner = screen.findViewById(R.id.settings_language_spinner);
        waitFor(() -> spinner.getCount() == 3);
        spinner.setSelection(sdk.getSupportedLanguages().indexOf("en"));
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("cd.b1") != null);
        ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("cd.b1"))
                .getDialog().findViewById(R.id.buttonOk).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("languageChange", false));
        assertEquals("en", app.common.LocaleUtils.getLanguage());
        assertEquals("", sdk.getLoginIdentity());
        shopInfo();
        app.model.ApiResponse again = call(c -> sdk.loginConsumer(c, "tester@example.com", "tester-password", true));
        assertTrue(again.getErrorCode() + again.getMessage(), again.isSuccess());
        assertEquals("en", sdk.getApiClient().getConsumerLanguage());
    }

    /** Waits for the text on screen and taps it. */
    private static void tap(View root, String text) {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * A ticket bought elsewhere comes with RELOAD_USER; its start link stamps it and the list shows
     * it active, with the tab's badge and the running-ticket notification; the NFC service answers with it.
     */
    @Test
    public void aNewTicketIsStartedFromTheListAndTheNfcServiceAnswersWithIt() throws Exception {
        MainActivity screen = open();
        BottomNavigationView tabs = screen.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.menu_products);
        String id = TicketsTest.buyTicket(backend, sdk, "day-adult");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("RELOAD_USER"));
        View root = screen.getWindow().getDecorView();
        tap(root, "Show history");
        ProductsListFragment list = (ProductsListFragment) screen.getSupportFragmentManager().findFragmentByTag("fragmentProducts");
        assertEquals(0, list.getProductCount());
        tap(root, "Start the ticket");
        waitFor(() -> TicketsTest.ticketOf(TicketsTest.transactions(sdk), id).isValidAt(System.currentTimeMillis()));
        waitFor(() -> list.getProductCount() == 1);
        assertTrue(tabs.getBadge(R.id.menu_products).isVisible());
        android.app.Notification shown = shadowOf((android.app.NotificationManager) screen.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals(screen.getString(R.string.show_tickets), shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        String aid = RuntimeEnvironment.getApplication().getString(R.string.nfc_aid);
        byte[] select = FormatUtils.hexToBytes("00A40400" + String.format("%02X", aid.length() / 2) + aid);
        TicketNfcCardService service = Robolectric.setupService(TicketNfcCardService.class);
        assertArrayEquals(FormatUtils.concatBytes((id + "-1").getBytes(), FormatUtils.hexToBytes("9000")), service.processCommandApdu(select, null));
    }

    /**
     * Account tab's codes row, the coupon card: a wrong code shows its message, a good one is
     * redeemed and, back on the codes screen, its ticket is in the tickets tab.
     */
    @Test
    public void aRedeemedCouponsTicketIsInTheTicketsTab() {
        MainActivity screen = open();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(42000);
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(42001, 0);
        screen.findViewById(R.id.settings_ticket_code_and_coupon_code_button).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        TicketAndCouponCodeActivity codes = Robolectric.buildActivity(TicketAndCouponCodeActivity.class, open).setup().get();
        codes.findViewById(R.id.use_coupon_code_card_button).performClick();
        Intent card = shadowOf(codes).getNextStartedActivityForResult().intent;
        CouponCodeActivity coupon = Robolectric.buildActivity(CouponCodeActivity.class, card).setup().get();
        com.google.android.material.textfield.TextInputLayout field = coupon.findViewById(R.id.settings_coupon_textlayout);
        field.getEditText().setText("NO-SUCH-CODE");
        coupon.findViewById(R.id.coupon_code_button).performClick();
        waitFor(() -> coupon.getString(R.string.invalid_coupon_code).equals(String.valueOf(field.getError())));
        field.getEditText().setText("welcome-day");
        coupon.findViewById(R.id.coupon_code_button).performClick();
        waitFor(() -> coupon.findViewById(R.id.settings_coupon_success_textview).getVisibility() == View.VISIBLE);
        shadowOf(codes).receiveResult(card, shadowOf(coupon).getResultCode(), shadowOf(coupon).getResultIntent());
        View root = screen.getWindow().getDecorView();
        tap(root, "Show history");
        waitFor(() -> find(root, "Start the ticket") != null);
    }

    /**
     * A ticket push reloads the list: the consumer keeps the payment account, the ticket's barcode
     * row draws its code, its history row shows its price, and the running-ticket notification goes
     * when the ticket ends.
     */
    @Test
    public void aTicketPushShowsTheTicketWithItsCodeAndPriceAndKeepsTheAccount() throws Exception {
        MainActivity screen = open();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_products);
        String id = TicketsTest.buyTicket(backend, sdk, "short-hop");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app").addData("transaction", id).build());
        View root = screen.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.displayBarcodeImage) != null
                && ((android.widget.ImageView) root.findViewById(R.id.displayBarcodeImage)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        waitFor(() -> find(root, FormatUtils.formatPrice(screen, 1.5, "")) != null);
        assertEquals("IQ_BILLING", sdk.getConsumerAccount().getAccountType());
        android.app.Notification shown = shadowOf((android.app.NotificationManager) screen.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(2);
        // the longest time left of the running tickets: at most a day (another test may run the day ticket)
        assertTrue("a time left", shown.getTimeoutAfter() > 0 && shown.getTimeoutAfter() <= 86400 * 1000);
    }

    /** A share code that opened the app goes to its receiving screen when the main screen starts. */
    @Test
    public void aPendingShareCodeOpensItsScreen() {
        sdk.getApiClient().setShareCode("FRIEND-SHARE");
        MainActivity screen = open();
        sdk.getApiClient().setShareCode("");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FRIEND-SHARE", next.getStringExtra("SHARECODE"));
    }

    /** With the app lock set and its time gone, the main screen asks for the PIN. */
    @Test
    public void aTimedOutAppLockAsksForThePin() {
        app.common.PinLockManager.getInstance().setLock(RuntimeEnvironment.getApplication(), 0);
        app.common.PinLockManager.getInstance().resetTimestamp();
        MainActivity screen = open();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("AppPinDialog") != null);
    }

    /** Back asks before leaving; OK closes the main screen. "Other shops" stays hidden with its feature off. */
    @Test
    public void backAsksBeforeLeaving() {
        MainActivity screen = open();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_shop);
        assertEquals(View.GONE, screen.findViewById(R.id.external_shops_button).getVisibility());
        screen.onBackPressed();
        android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        assertEquals(screen.getString(R.string.dlg_exit_message), ((TextView) asked.findViewById(R.id.text_message)).getText().toString());
        asked.findViewById(R.id.buttonOk).performClick();
        assertTrue(screen.isFinishing());
    }
}
