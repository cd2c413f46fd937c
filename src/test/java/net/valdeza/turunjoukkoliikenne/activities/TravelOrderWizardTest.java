package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.BasicPlaceAutocomplete;

import app.model.Product;
import app.purchase.PurchaseObject;
import app.security.Clock;
import net.payiq.vilkku.R;

/** The ride-order wizard from a VINKA product, places picked through the Places stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TravelOrderWizardTest extends Shop {

    private TravelOrderWizardActivity wizard;

    private void open() throws Exception {
        open(product("ride-on-call"));
    }

    private void open(Product ride) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelOrderWizardActivity.class)
                .putExtra("PURCHASEOBJECT", new PurchaseObject(ride));
        wizard = Robolectric.buildActivity(TravelOrderWizardActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private int page() {
        return ((ViewPager) wizard.findViewById(R.id.container)).getCurrentItem();
    }

    private View pageView(int n) {
        return page(n).getView();
    }

    private Fragment page(int n) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            if (v != null && v.findViewById(n) != null && f.isResumed()) return f;
        }
        throw new AssertionError("no page with the view");
    }

    /** Taps the search box of the current page and answers the picker with the place. */
    private void pick(View page, String name, double lat, double lon) {
        page.findViewById(R.id.editLocation).performClick();
        ShadowActivity shadow = shadowOf(wizard);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        Place place = Place.builder().setDisplayName(name).setFormattedAddress(name + " 1, Turku")
                .setLocation(new LatLng(lat, lon)).build();
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(BasicPlaceAutocomplete.PLACE, place));
        idle();
    }

    /** Start and end picked, then ASAP: the backend's times are asked for the trip. */
    private void toTimes(double endLat, double endLon) {
        toTimePage(endLat, endLon);
        askTimes();
    }

    private void askTimes() {
        pageView(R.id.btnPickupTime).findViewById(R.id.btnPickupTime).performClick();
        waitFor(() -> page() == 3 || pageView(R.id.ll_error).findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
    }

    private void toTimePage(double endLat, double endLon) {
        pick(pageView(R.id.btnSelect), "Aurakatu", 60.45, 22.27);
        pageView(R.id.btnSelect).findViewById(R.id.btnSelect).performClick();
        idle();
        assertEquals(1, page());
        pick(pageView(R.id.findAddressTo), "Puistokatu", endLat, endLon);
        pageView(R.id.findAddressTo).findViewById(R.id.btnSelectTo).performClick();
        idle();
        assertEquals(2, page());
    }

    @Test
    public void orderRideAsapOpensPurchaseWithTrip() throws Exception {
        open();
        toTimes(60.46, 22.30);
        assertEquals(3, page());
        ListView slots = slots();
        assertEquals(3, slots.getAdapter().getCount());
        slots.getChildAt(0).performClick();
        Intent purchase = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        JSONArray trip = ((PurchaseObject) purchase.getSerializableExtra("PURCHASEOBJECT")).getProduct().getJson().getJSONArray("locations");
        JSONObject from = trip.getJSONObject(0), to = trip.getJSONObject(1);
        assertEquals("trip_from", from.getString("type"));
        assertEquals("Aurakatu 1, Turku", from.getString("normalized"));
        assertTrue(from.getString("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:00Z"));
        assertEquals("trip_to", to.getString("type"));
        assertEquals("60.46", to.getString("latitude"));
    }

    private ListView slots() {
        ListView slots = (ListView) pageView(R.id.pickup_time_list).findViewById(R.id.pickup_time_list);
        slots.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        slots.layout(0, 0, 1080, 900);
        return slots;
    }

    @Test
    public void endOutsideTheAreaOffersNoTimes() throws Exception {
        open();
        toTimes(61.0, 23.0);
        assertEquals(2, page());
        View time = pageView(R.id.btnPickupTime);
        assertEquals(View.VISIBLE, time.findViewById(R.id.ll_error).getVisibility());
        assertEquals("Outside the service area", ((TextView) time.findViewById(R.id.tv_error)).getText().toString());
        assertNull(shadowOf(wizard).getNextStartedActivityForResult());
    }

    /** A product that comes without its route gets it from the backend: the start map draws the area and looks at it. */
    @Test
    public void routeFetchedWhenMissingAndStartMapShowsIt() throws Exception {
        JSONObject ride = product("ride-on-call").getJson();
        ride.remove("route");
        open(new Product(ride));
        waitFor(() -> map(R.id.btnSelect) != null && !map(R.id.btnSelect).polygons.isEmpty());
        LatLng target = map(R.id.btnSelect).getCameraPosition().target;
        assertTrue(new LatLngBounds(new LatLng(60.40, 22.15), new LatLng(60.52, 22.40)).contains(target));
    }

    /** The map of the page that shows the view. */
    private GoogleMap map(int view) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) page(view).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        idle();
        return map.get();
    }

    /** A time without a date is refused before any query; with the date the backend's slots start at that time, shown in local time. */
    @Test
    public void chosenTimeNeedsADateAndSlotsShowLocalTime() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Helsinki"));
        open();
        toTimePage(60.46, 22.30);
        View time = pageView(R.id.btnPickupTime);
        time.findViewById(R.id.pickup_time).performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(14, 30);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        time.findViewById(R.id.btnPickupTime).performClick();
        idle();
        TextView date = time.findViewById(R.id.pickup_date);
        assertEquals(ContextCompat.getColor(wizard, R.color.red), date.getCurrentTextColor());
        assertEquals(2, page());
        assertNull(wizard.getSupportFragmentManager().findFragmentByTag("datePicker"));

        date.performClick();
        idle();
        DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        calendar.updateDate(2030, 0, 15);
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        askTimes();
        assertEquals(3, page());
        assertTrue(((TextView) slots().getChildAt(0).findViewById(R.id.pickUpTime)).getText().toString().startsWith("2:30"));
        slots().getChildAt(0).performClick();
        Intent purchase = shadowOf(wizard).getNextStartedActivityForResult().intent;
        JSONObject from = ((PurchaseObject) purchase.getSerializableExtra("PURCHASEOBJECT")).getProduct().getJson().getJSONArray("locations").getJSONObject(0);
        assertEquals("2030-01-15T12:30:00Z", from.getString("timestamp"));
    }

    /** Back from a cancelled purchase another slot goes with its own trip only; a finished purchase closes the wizard. */
    @Test
    public void cancelledPurchaseSendsTheNextSlotAloneAndDoneClosesTheWizard() throws Exception {
        open();
        toTimes(60.46, 22.30);
        slots().getChildAt(0).performClick();
        Intent first = shadowOf(wizard).getNextStartedActivityForResult().intent;
        shadowOf(wizard).receiveResult(first, Activity.RESULT_CANCELED, null);
        slots().getChildAt(1).performClick();
        Intent second = shadowOf(wizard).getNextStartedActivityForResult().intent;
        JSONArray trip = ((PurchaseObject) second.getSerializableExtra("PURCHASEOBJECT")).getProduct().getJson().getJSONArray("locations");
        assertEquals(2, trip.length());
        assertEquals(slots().getAdapter().getItem(1), Clock.parseUtc(trip.getJSONObject(0).getString("timestamp")));
        shadowOf(wizard).receiveResult(second, Activity.RESULT_OK, null);
        assertTrue(wizard.isFinishing());
    }

    /** The slot page's address buttons and the back key step back; the rebuilt pages keep the chosen addresses. */
    @Test
    public void pagesStepBackKeepingTheAddresses() throws Exception {
        open();
        toTimes(60.46, 22.30);
        pageView(R.id.pickup_time_list).findViewById(R.id.btnSelectFrom).performClick();
        idle();
        assertEquals(0, page());
        assertEquals("Aurakatu 1, Turku", ((TextView) pageView(R.id.btnSelect).findViewById(R.id.editLocation)).getText().toString());
        pageView(R.id.btnSelect).findViewById(R.id.btnSelect).performClick();
        idle();
        assertEquals("Puistokatu 1, Turku", ((TextView) pageView(R.id.findAddressTo).findViewById(R.id.editLocation)).getText().toString());
        pageView(R.id.findAddressTo).findViewById(R.id.btnSelectTo).performClick();
        idle();
        assertEquals("Puistokatu 1, Turku", ((TextView) pageView(R.id.btnPickupTime).findViewById(R.id.toPlace)).getText().toString());
        wizard.onBackPressed();
        idle();
        assertEquals(1, page());
        wizard.onBackPressed();
        idle();
        assertEquals(1, map(R.id.btnSelect).markers.size());
    }

    /** A query the backend refuses shows its message on the time page, which can be sent again. */
    @Test
    public void refusedQueryShowsTheBackendsMessage() throws Exception {
        open(new Product(product("ride-on-call").getJson().put("id", "no-such-ride")));
        toTimes(60.46, 22.30);
        assertEquals(2, page());
        View time = pageView(R.id.btnPickupTime);
        assertEquals("unknown product no-such-ride", ((TextView) time.findViewById(R.id.tv_error)).getText().toString());
        assertTrue(time.findViewById(R.id.btnPickupTime).isEnabled());
        assertEquals(View.GONE, wizard.findViewById(R.id.progressSpinner).getVisibility());
    }
}
