package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.BasicPlaceAutocomplete;

import app.purchase.PurchaseObject;
import net.payiq.vilkku.R;

/** The ride-order wizard (issue 12) from a VINKA product, places picked through the Places stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TravelOrderWizardTest extends Shop {

    private TravelOrderWizardActivity wizard;

    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelOrderWizardActivity.class)
                .putExtra("PURCHASEOBJECT", new PurchaseObject(product("ride-on-call")));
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
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            if (v != null && v.findViewById(n) != null && f.isResumed()) return v;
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
        pick(pageView(R.id.btnSelect), "Aurakatu", 60.45, 22.27);
        pageView(R.id.btnSelect).findViewById(R.id.btnSelect).performClick();
        idle();
        assertEquals(1, page());
        pick(pageView(R.id.findAddressTo), "Puistokatu", endLat, endLon);
        pageView(R.id.findAddressTo).findViewById(R.id.btnSelectTo).performClick();
        idle();
        assertEquals(2, page());
        pageView(R.id.btnPickupTime).findViewById(R.id.btnPickupTime).performClick();
        waitFor(() -> page() == 3 || pageView(R.id.ll_error).findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void orderRideAsapOpensPurchaseWithTrip() throws Exception {
        open();
        toTimes(60.46, 22.30);
        assertEquals(3, page());
        ListView slots = (ListView) pageView(R.id.pickup_time_list).findViewById(R.id.pickup_time_list);
        assertEquals(3, slots.getAdapter().getCount());
        slots.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        slots.layout(0, 0, 1080, 900);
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
}
