/*
 * Runs a four-page ride-ordering wizard: pick a start address, then an end address, then a time,
 * then one of the pickup times the server offers, and finally hands the filled-in order to the
 * purchase flow. The activity builds all four page fragments itself and wires each page's
 * callbacks to its own handlers, which move the pager by position. On start it makes sure the
 * product carries a route, fetching the product again when it has none, and pushes the route's
 * bounds and drawing to the pages. The chosen addresses, the selected time and the route live in
 * fields shared by all handlers, and flags let only one time query and one purchase launch run at
 * a time.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.binding.TravelOrderWizardBinding;
import app.binding.WaitForLoadingBinding;

import app.common.LocaleUtils;
import app.common.MapPolygonHelper;
import app.common.StatusBarHelper;

import app.core.PaymentSdk;

import app.ui.PickupMapFragment;
import app.ui.RouteMapFragment;
import app.ui.TravelOrderMapFragment;
import app.ui.TravelOrderMapFragment2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.location.AddressAwareFragment;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.purchase.PurchaseObject;

import app.model.ApiResponse;
import app.model.PaymentAccount;
import app.model.Product;
import app.model.ProductListResult;

import app.user.UserSession;

import app.security.Clock;
import app.security.EventLogger;
import app.security.LocationProvider;

public class TravelOrderWizardActivity extends AppCompatActivity {

    /**
     * Area covered by the product's route, set only by applyRoute; it is still null when
     * createFragments runs, so the pages start without bounds and get them later through
     * setBounds.
     */
    private LatLngBounds bounds = null;
    private Address startAddress;
    private Address endAddress;
    /**
     * Device location parsed in onCreate, or the route's center once applyRoute replaces it; stays
     * null when the location map has no parseable coordinates.
     */
    private Location currentLocation = null;
    /**
     * Product being ordered, taken from the purchase object in the intent and replaced by the
     * fetched product when it lacks a route; onStart finishes the activity while this is null.
     */
    private Product order = null;
    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * result API requires; every purchase result goes to onPurchaseResult.
     */
    private final ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onPurchaseResult(result));
    private JSONObject route;
    private PurchaseObject purchaseObject;
    private PaymentAccount selectedAccount = null;
    private String messageText = null;
    private TravelOrderPagerAdapter pagerAdapter;
    /**
     * Page fragments indexed by pager position 0 to 3; the adapter and every handler cast by these
     * indexes, so their order in createFragments must stay as it is.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Time last reported by the time page; 0 until it reports one, and formatted by Clock into the
     * trip_from timestamp of the time query.
     */
    private long pickupTime = 0;
    private TravelOrderWizardBinding binding;
    /**
     * Set when a purchase screen is launched and cleared only in onPurchaseResult, so repeated
     * pickup selections before the result comes back are ignored.
     */
    private boolean sending = false;
    /**
     * Set when the time query is sent and cleared in onAvailableTimesLoaded, so a second query
     * cannot start while one is pending.
     */
    private boolean searching = false;

    @Override
    public void onBackPressed() {
        // Back steps one page back through the wizard and only leaves the activity from the first
        // page.
        final int currentPage = binding.pager.getCurrentItem();
        if (currentPage == 0) {
            super.onBackPressed();
        } else {
            int newPage = currentPage - 1;
            if (newPage < 0)
                newPage = 0;
            binding.pager.setCurrentItem(newPage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TravelOrderWizardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);
        binding.pager.setPagingEnabled(false);
        // Pages are always built fresh below, so pages the fragment manager brought back from an
        // earlier instance are dropped and the pager does not keep its own page state.
        binding.pager.setSaveEnabled(false);
        if (savedInstanceState != null) {
            binding.pager.removeRestoredPages(getSupportFragmentManager());
        }
        // A missing key makes parseDouble throw NullPointerException and a non-numeric value
        // throws NumberFormatException; both are caught, leaving currentLocation null so
        // applyRoute later centers on the route.
        HashMap<String, String> locationMap = LocationProvider.getInstance().getLocation();
        try {
            double lon = Double.parseDouble(locationMap.get("LONGITUDE"));
            double lat = Double.parseDouble(locationMap.get("LATITUDE"));
            currentLocation = new Location("GEO");
            currentLocation.setLatitude(lat);
            currentLocation.setLongitude(lon);
        } catch (Exception e) {
            // NOP
        }
        // Must run before the adapter is attached, since getCount and getItem read the fragments
        // list.
        this.createFragments();
        // Behavior 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
        // the page on screen reaches the resumed state.
        pagerAdapter = new TravelOrderPagerAdapter(getSupportFragmentManager(), 1);
        purchaseObject = (PurchaseObject) getIntent().getSerializableExtra("PURCHASEOBJECT");
        selectedAccount = (PaymentAccount) getIntent().getSerializableExtra("SELECTED_ACCOUNT");
        messageText = getIntent().getStringExtra("MessageText");

        // The intent must carry PURCHASEOBJECT; without it this dereference throws and the
        // activity never opens.
        order = purchaseObject.getProduct();
        binding.pager.setAdapter(pagerAdapter);
        binding.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each time a page is shown, an address-aware page receives the current start and
                // end addresses, and the heading takes the adapter's title such as "… 2/4".
                Fragment fragment = fragments.get(position);
                if (fragment instanceof AddressAwareFragment) {
                    AddressAwareFragment addressAwareFragment = (AddressAwareFragment) fragment;
                    addressAwareFragment.setAddresses(startAddress, endAddress);
                }
                String title =  pagerAdapter.getPageTitle(position).toString();
                binding.title.setText(title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Adds the pages at fixed positions and connects their callbacks. The end page is created with
     * startAddress still null; it receives the real start address later from onStartAddressPicked.
     */
    private void createFragments() {
        TravelOrderMapFragment startAddressPage = TravelOrderMapFragment.newInstance(this.bounds, this.currentLocation);
        fragments.add(0, startAddressPage);
        startAddressPage.setReadyCallback(() -> onStartPageDone());
        startAddressPage.setAddressCallback(selectedStartAddress -> onStartAddressPicked(startAddressPage, selectedStartAddress));

        TravelOrderMapFragment2 endAddressPage = TravelOrderMapFragment2.newInstance(this.bounds, this.startAddress);

        fragments.add(1, endAddressPage);
        endAddressPage.setStepListener(step -> onEndPageRequested(step));
        endAddressPage.setAddressListener(selectedEndAddress -> onEndAddressPicked(selectedEndAddress));

        RouteMapFragment timePage = RouteMapFragment.newInstance();
        fragments.add(2, timePage);
        timePage.setSelectionListener(step -> onStepSelected(step));
        timePage.setTimeListener(selectedTime -> setPickupTime(selectedTime));

        PickupMapFragment acceptPage = PickupMapFragment.newInstance();
        fragments.add(3, acceptPage);
        acceptPage.setModeListener(step -> onTimePageRequested(step));
        acceptPage.setTimeListener(pickupTime -> onPickupTimeSelected(pickupTime));
    }

    /**
     * Stores the start address and prepares the end page ahead of time with the route bounds, the
     * start page's current zoom, the route and both addresses; the end address may still be null
     * here.
     */
    private void onStartAddressPicked(final TravelOrderMapFragment startAddressPage, Address header) {
        this.startAddress = header;
        String addressLine = startAddress.getAddressLine(0);
        String houseNumber = startAddress.getPremises();
        TravelOrderMapFragment2 endAddressPage = (TravelOrderMapFragment2) fragments.get(1);
        endAddressPage.setBounds(bounds);
        endAddressPage.setZoom(startAddressPage.getZoom());
        endAddressPage.drawRoute(this.route);
        endAddressPage.setAddresses(startAddress, endAddress);
    }

    private void onStartPageDone() {
        showPage(1);
    }

    private void onEndPageRequested(int step) {
        showPage(step);
    }

    private void onTimePageRequested(int step) {
        showPage(step);
    }

    private void onEndAddressPicked(Address address) {
        this.endAddress = address;
        String addressLine = endAddress.getAddressLine(0);
        String houseNumber = endAddress.getPremises();
    }

    /**
     * Step 3 does not jump straight to the pickup page: it first queries available times, and
     * onAvailableTimesLoaded shows page 3 only when times come back.
     */
    private void onStepSelected(int step) {
        if (step == 3) {
            searchAvailableTimes();
        } else {
            showPage(step);
        }
    }

    private void setPickupTime(long time) {
        pickupTime = time;
    }

    private void onPickupTimeSelected(long pickupTime) {
        proceedToPurchase(pickupTime);
    }

    /**
     * Builds a copy of the product with the trip attached and launches either the purchase screen
     * or the payment selection screen with it. The trip is added twice: through addLocation with
     * string maps, and as a "location" JSON array written straight into the copy's JSON.
     */
    public synchronized void proceedToPurchase(long pickupTime) {
        if (!sending) {
            sending = true;
            // The trip goes on a copy, so an order sent again after a cancel carries only its own.
            Product order = new Product(this.order.getJson());
            HashMap<String, String> from = new HashMap<String, String>();
            from.put("type", "trip_from");
            from.put("timestamp", Clock.getInstance().formatTimestamp(pickupTime));
            from.put("latitude", String.valueOf(startAddress.getLatitude()));
            from.put("longitude", String.valueOf(startAddress.getLongitude()));
            from.put("normalized", startAddress.getAddressLine(0));
            HashMap<String, String> to = new HashMap<String, String>();
            to.put("type", "trip_to");
            to.put("latitude", String.valueOf(endAddress.getLatitude()));
            to.put("longitude", String.valueOf(endAddress.getLongitude()));
            to.put("normalized", endAddress.getAddressLine(0));
            order.addLocation(from);
            order.addLocation(to);
            JSONObject orderJson = order.getJson();
            JSONArray locations = new JSONArray();
            try {
                JSONObject startAddressJson = new JSONObject();
                JSONObject endAddressJson = new JSONObject();
                startAddressJson.putOpt("type", "trip_from");
                startAddressJson.putOpt("timestamp", Clock.getInstance().formatTimestamp(pickupTime));
                startAddressJson.putOpt("latitude", String.valueOf(startAddress.getLatitude()));
                startAddressJson.putOpt("longitude", String.valueOf(startAddress.getLongitude()));
                startAddressJson.putOpt("normalized", startAddress.getAddressLine(0));
                endAddressJson.putOpt("type", "trip_to");
                endAddressJson.putOpt("latitude", String.valueOf(endAddress.getLatitude()));
                endAddressJson.putOpt("longitude", String.valueOf(endAddress.getLongitude()));
                endAddressJson.putOpt("normalized", endAddress.getAddressLine(0));
                locations.put(startAddressJson);
                locations.put(endAddressJson);
                // putOpt replaces any "location" value already in the order JSON with this
                // two-entry array, start first and end second; only the start entry carries the
                // pickup timestamp.
                orderJson.putOpt("location", locations);
            } catch (JSONException e) {
                Log.e("TravelOrderWizardAct", "Could not create JSON from locations!", e);
            }
            if (purchaseObject != null) {
                purchaseObject.setProduct(order);
            }
            Intent purchaseIntent = new Intent();
            purchaseIntent.setClass(this, PurchaseActivity.class);
            // PurchaseActivity is the default target; when the session requires payment selection
            // the selection screen opens instead and also receives the order as SELECTED_PRODUCTS.
            if (UserSession.getInstance().isPaymentSelectionRequired()) {
                purchaseIntent.setClass(this, SelectPaymentPrePurchaseActivity.class);
                purchaseIntent.putExtra("SELECTED_PRODUCTS", order);
            }
            purchaseIntent.putExtra("PURCHASEOBJECT", purchaseObject);
            purchaseIntent.putExtra("MessageText", messageText);
            purchaseIntent.putExtra("SELECTED_ACCOUNT", selectedAccount);
            // FLAG_ACTIVITY_SINGLE_TOP reuses the target activity if it is already on top of the
            // task instead of stacking a second copy.
            purchaseIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultLauncher.launch(purchaseIntent);
        }
    }

    private void onPurchaseResult(ActivityResult activityResult) {
        // The flag is cleared for every result so a cancelled purchase can be sent again; only
        // RESULT_OK closes the wizard.
        sending = false;
        if (activityResult.getResultCode() == RESULT_OK) {
            finish();
        } else if (activityResult.getResultCode() == RESULT_CANCELED) {
        }
    }

    /**
     * Sends the route (start with the pickup timestamp, end without) and the product id to the
     * server to ask which pickup times are free; the reply goes to onAvailableTimesLoaded, which
     * clears the searching flag.
     */
    public synchronized void searchAvailableTimes() {
        if (!searching) {
            searching = true;
            String pickupTimeText = Clock.getInstance().formatTimestamp(pickupTime);
            ArrayList<HashMap<String, String>> routeArr = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> from = new HashMap<String, String>();
            from.put("latitude", String.valueOf(startAddress.getLatitude()));
            from.put("longitude", String.valueOf(startAddress.getLongitude()));
            from.put("type", "trip_from");
            from.put("normalized", startAddress.getAddressLine(0));
            from.put("timestamp", pickupTimeText);
            routeArr.add(from);
            HashMap<String, String> to = new HashMap<String, String>();
            to.put("latitude", String.valueOf(endAddress.getLatitude()));
            to.put("longitude", String.valueOf(endAddress.getLongitude()));
            to.put("type", "trip_to");
            to.put("normalized", endAddress.getAddressLine(0));
            routeArr.add(to);
            HashMap<String, Object> route = new HashMap<String, Object>();
            route.put("location", routeArr);
            // The activity's full-screen spinner covers the wait, so the time page's own loading
            // indicator is hidden.
            showLoading();
            RouteMapFragment timePage = (RouteMapFragment) fragments.get(2);
            timePage.hideLoading();
            final TravelOrderWizardActivity activity = this;
            // Reference passed along with the query for event logging.
            final String who = EventLogger.createReference("purchase", "query for Travel order product with time & places");
            PaymentSdk.getInstance().queryShopProductDetails(route, order.getId(), who,
                    (ApiResponse callResponse) -> activity.onAvailableTimesLoaded(callResponse));
        }
    }

    /**
     * Status 1 means success: each entry of "product" is read, and times are collected from
     * entries whose available_times_reason is empty. The branch after the loop uses the reason of
     * the last entry only; for example with two entries whose reasons are "x" and "", the second
     * entry's times are shown on page 3.
     */
    private boolean onAvailableTimesLoaded(ApiResponse callResponse) {
        searching = false;
        List<String> available_times = new ArrayList<>();
        JSONObject productJSON;
        String available_times_reason = "";
        if (callResponse.getStatus() == 1) {
            productJSON = callResponse.getJson();
            if (productJSON != null && productJSON.length() > 0) {
                try {
                    JSONArray productArray = productJSON.getJSONArray("product");
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject product = productArray.getJSONObject(i);
                        available_times_reason = product.getString("available_times_reason");
                        if (available_times_reason.length() == 0) {
                            JSONArray timestampArray = product.getJSONArray("available_times");
                            for (int k = 0; k < timestampArray.length(); k++) {
                                JSONObject timestampJson = timestampArray.getJSONObject(k);
                                String timestamp = timestampJson.getString("timestamp");
                                available_times.add(timestampJson.getString("timestamp"));
                            }
                        }
                    }
                    if (available_times_reason.length() == 0) {
                        PickupMapFragment acceptPage = (PickupMapFragment) fragments.get(3);
                        acceptPage.setTimeSlots(available_times);
                        showPage(3);
                    } else {
                        RouteMapFragment timePage = (RouteMapFragment) fragments.get(2);
                        timePage.showMessage(available_times_reason);
                    }
                } catch (Exception e) {
                    Log.e("TravelOrderWizardAct", e.getMessage());
                }
            }
        } else {
            // Non-success shows the generic no-ride text; for status 0 a non-empty server error
            // message is shown instead, and any other status keeps the generic text.
            String err = getString(R.string.no_ride_found);
            if(callResponse.getStatus() == 0) {
                String serverErr = callResponse.getError().getMessage();
                if (serverErr != null && serverErr.length() > 0) {
                    err = serverErr;
                }
            }
            RouteMapFragment timePage = (RouteMapFragment) fragments.get(2);
            timePage.showMessage(err);
        }
        // Reached on every path, so the spinner shown by searchAvailableTimes is always hidden
        // again.
        hideLoading();
        return false;
    }

    /**
     * On success the first product of the list replaces the order and its route is applied; on
     * failure or an empty list the order keeps no route, so the next onStart fetches again.
     */
    private boolean onOrderLoaded(ApiResponse routeResponse) {
        if(routeResponse.getStatus() == 1) {
            ProductListResult products = new ProductListResult(routeResponse.getJson());
            if (products.size() > 0) {
                order = products.get(0);
                applyRoute();
            }
        }
        hideLoading();
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (order == null) {
            finish();
            return;
        }
        // The product is fetched again only when it has no route; otherwise the route is applied
        // right away.
        JSONObject routeJson = order.getRoute();
        if (routeJson == null) {
            showLoading();
            final TravelOrderWizardActivity activity = this;
            PaymentSdk.getInstance().fetchShopProduct(order.getId(),
                    (ApiResponse checkRouteResponse) -> activity.onOrderLoaded(checkRouteResponse));
        } else {
            applyRoute();
        }
    }

    /**
     * Both address pages get the route's bounds and the route itself; the time page gets the
     * bounds.
     */
    private void applyRoute() {
        route = order.getRoute();
        // These bounds also decide whether the start page is re-centered, below.
        bounds = MapPolygonHelper.getBounds(route);
        TravelOrderMapFragment startAddressPage = (TravelOrderMapFragment) fragments.get(0);
        TravelOrderMapFragment2 endAddressPage = (TravelOrderMapFragment2) fragments.get(1);
        startAddressPage.setBounds(bounds);
        endAddressPage.setBounds(bounds);
        ((RouteMapFragment) fragments.get(2)).setBounds(bounds);
        startAddressPage.setRoute(route);
        endAddressPage.drawRoute(route);
        boolean zoomToCenter = false;
        // center on the route area when the current location is unknown or lies outside it.
        if (currentLocation != null) {
            if (bounds != null && !bounds.contains(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))) {
                zoomToCenter = true;
            }
        } else {
            zoomToCenter = true;
        }
        if (zoomToCenter) {
            // The centered location replaces currentLocation, so on a later onStart it lies inside
            // the bounds and the start page is not re-centered again.
            currentLocation = new Location("CENTER");
            currentLocation.setLatitude(bounds.getCenter().latitude);
            currentLocation.setLongitude(bounds.getCenter().longitude);
            startAddressPage.updateLocation(currentLocation);
        }
    }

    private void showPage(int nextPage) {
        if (binding.pager != null) {
            binding.pager.setCurrentItem(nextPage);
        }
    }

    private void showLoading() {
        WaitForLoadingBinding loadingScreenView = binding.progressSpinner;
        if (loadingScreenView != null) {
            loadingScreenView.container.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        WaitForLoadingBinding loadingScreenView = binding.progressSpinner;
        if (loadingScreenView != null) {
            loadingScreenView.container.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }

    /**
     * Serves the prebuilt fragments from the list instead of creating new ones, so the callbacks
     * wired in createFragments stay attached.
     */
    public class TravelOrderPagerAdapter extends FragmentStatePagerAdapter
    {
        public TravelOrderPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Positions outside 0 to 3 get an empty title. Example: position 2 with four pages
            // gives the select-time text followed by " 3/4".
            String title = "";
            switch(position)
            {
                case 0:
                    title = getString(R.string.start_address) + " " + (position + 1) + "/" + fragments.size();
                    break;
                case 1:
                    title = getString(R.string.end_address) + " " + (position + 1) + "/" + fragments.size();
                    break;
                case 2:
                    title = getString(R.string.select_time) + " " + (position + 1) + "/" + fragments.size();
                    break;
                case 3:
                    title = getString(R.string.desired_pickup_time) + " " + (position + 1) + "/" + fragments.size();
                    break;
            }
            return title;
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Positions beyond 3 return null.
            Fragment fragment = null;
            if(position == 0)
                fragment = fragments.get(0);
            else if(position == 1)
                fragment = fragments.get(1);
            else if(position == 2)
                fragment = fragments.get(2);
            else if(position == 3)
                fragment = fragments.get(3);
            return fragment;
        }
    }
}
