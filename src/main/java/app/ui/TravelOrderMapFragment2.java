/*
 * Lets the user pick a destination on a Google map, with the start address shown as a green marker
 * and the destination as a blue marker. The destination comes either from a place-autocomplete
 * pick or from dragging the map by gesture. While dragging, the blue marker follows the camera
 * centre, and that centre is reverse-geocoded once the camera pauses. updatePlace stores the
 * destination, enables the confirm button and recentres the camera. Confirm hands the address to
 * AddressSelectionListener and steps forward; back steps back. Bounds, route and addresses given
 * before the map is ready are kept in fields and applied in onMapReady.
 */
package app.ui;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.location.AddressAwareFragment;
import app.binding.TravelOrderToBinding;
import app.common.MapPolygonHelper;
import app.map.MapHelper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import net.valdeza.turunjoukkoliikenne.fragments.CustomSupportPlaceAutocompleteFragment;
import net.payiq.vilkku.R;

import org.json.JSONObject;

public class TravelOrderMapFragment2 extends Fragment implements AddressAwareFragment {

    /**
     * Receives 0 from the back button and 2 from the confirm button.
     */
    public interface StepListener {
        public void onStep(int step);
    }

    /**
     * Receives endAddress when the confirm button is pressed.
     */
    public interface AddressSelectionListener {
        public void onAddressSelected(Address address);
    }

    private TravelOrderToBinding binding;

     private GoogleMap map = null;
    private SupportMapFragment mapFragment;

    private boolean mapReady = false;
    private CustomSupportPlaceAutocompleteFragment placeAutocomplete;
    /**
     * endAddress is the destination and is replaced on each updatePlace; startAddress comes from
     * newInstance or setAddresses.
     */
    private Address endAddress, startAddress;
    private Marker startMarker = null;
    private Marker endMarker = null;

    /**
     * Text of the last chosen or geocoded place. onCreateView uses it with endAddress to restore
     * the destination and search text when the view is rebuilt.
     */
    private String lastPlaceAddress = null;

    private StepListener stepListener;
    private AddressSelectionListener addressListener;

    private final int color = R.color.blue;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Search area: it limits autocomplete results and, once the map is ready, the camera target.
     */
    private LatLngBounds bounds = null;
    /**
     * Kept so that onMapReady can draw a route received before the map existed.
     */
    private JSONObject route = null;

    /**
     * Zoom used by fitCamera when centring on a single point; it is updated on every camera move.
     */
    private float zoom = 12.f;
    /**
     * The route polygon is drawn at most once per map.
     */
    boolean routeDrawn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = TravelOrderToBinding.inflate(inflater, container, false);

        if (startAddress != null && startAddress.getAddressLine(0).length()>0){
            TextView editText =binding.fromPlace;
            editText.setText(startAddress.getAddressLine(0));
        }

         // Both child fragments are looked up in the inflated layout, so they must exist there
         // under these ids.
         mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        placeAutocomplete = (CustomSupportPlaceAutocompleteFragment) getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // Bounds passed to newInstance take effect here, before the map exists.
        if(bounds != null){
            placeAutocomplete.setLocationBounds(bounds);
        }

        // Both buttons start disabled. setAddresses enables back once a start address exists, and
        // updatePlace enables confirm once a destination exists.
        binding.btnSelectFrom.setEnabled(false);
        binding.btnSelectFrom.setOnClickListener(this::onBackClick);

        binding.btnSelectTo.setEnabled(false);
        binding.btnSelectTo.setOnClickListener(this::onConfirmClick);

        placeAutocomplete.setPlaceSelectionListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.i("PLACE", "Name: " + place.getDisplayName());
                Log.i("PLACE", "Address: " + place.getFormattedAddress());
                Log.i("PLACE", "latitude: " + place.getLocation().latitude);
                Log.i("PLACE", "longitude: " + place.getLocation().longitude);

                // The formatted address may be null; then an empty string is used.
                CharSequence addressValue = place.getFormattedAddress();
                String addressString = addressValue != null ? addressValue.toString() : "";

                // Stored before updatePlace so that a marker created there gets this text as its
                // title.
                lastPlaceAddress = addressString;
                updatePlace(addressString,place.getDisplayName(),place.getLocation().latitude,place.getLocation().longitude);

            }

            @Override
            public void onError(Status status) {
               Log.i("ERR", "An error occurred: " + status);
            }
        });


        // onMapReady runs later on the main thread, after this method has returned.
        mapFragment.getMapAsync(this::onMapReady);

        // After the view is rebuilt, the earlier destination and its search text are restored.
        if(lastPlaceAddress != null && lastPlaceAddress.length()>0){
            if(endAddress != null) {
                updatePlace(lastPlaceAddress, "", endAddress.getLatitude(), endAddress.getLongitude());
                placeAutocomplete.setSearchText(lastPlaceAddress);
            }
        }

        return binding.getRoot();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lifecycle calls are forwarded to the child map fragment.
        mapFragment.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mapFragment.onResume();
        // Only after onMapReady; the camera jumps to the markers without animation.
        if(mapReady) {
            fitCamera(false, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    @Override
    public void onDestroyView() {
        // Drops a pending geocode so it does not start after the view is gone. Geocodes already
        // running are discarded by the getView() check on their result.
        cameraListener.handler.removeCallbacks(cameraListener.geocodeRunnable);
        super.onDestroyView();
    }

    /**
     * Stores the route and draws it only when the map is ready and no route has been drawn on this
     * map yet; otherwise onMapReady draws the stored route. A later route arriving while
     * routeDrawn is true is stored but not drawn.
     */
    public synchronized void drawRoute(JSONObject route){
        try {
            this.route = route;
            if(map != null && mapReady){
                if(!routeDrawn) {
                    routeDrawn = true;
                    MapPolygonHelper.drawPolygon(route, map, getActivity());
                }
            }
        } catch (Exception e) {
            Log.e("TravelOrderToFragment", "Error setting bounds", e);
        }
    }

    /**
     * Tracks gesture-driven camera moves. While the user drags, the blue marker follows the camera
     * centre, and a reverse geocode of that centre is scheduled 300 ms after the last move.
     */
    private class CameraMoveListener implements GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveCanceledListener{

        /**
         * Set at each move start, true only when a user gesture started it, so camera moves made
         * by this code neither move the marker nor trigger geocoding.
         */
        boolean moving = false;
        /**
         * Main-thread handler used for the debounce and for posting geocode results back; it is
         * replaced on each gesture move.
         */
        public Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Last camera centre seen during a drag; geocodeRunnable reads it when it fires.
         */
        double lastLatitude = 0.0;
        double lastLongitude = 0.0;

        @Override
        public void onCameraMove() {

            // Update zoom -> camera position zoom value has been changed.
            zoom = map.getCameraPosition().zoom;

            if(moving){

                double latitude = map.getCameraPosition().target.latitude;
                double longitude = map.getCameraPosition().target.longitude;

                lastLatitude = latitude;
                lastLongitude = longitude;

                if(endMarker != null){

                    endMarker.setPosition(new LatLng(latitude, longitude));
                }

                // Debounce: geocode only once the camera has stopped for 300 ms
                if(handler!=null){
                    // Removing the pending runnable before posting again turns a drag of many
                    // moves into one geocode, e.g. moves at 0, 100 and 250 ms geocode only at 550
                    // ms.
                    handler.removeCallbacks(geocodeRunnable);
                    handler =  new Handler(Looper.getMainLooper());
                    handler.postDelayed(geocodeRunnable, 300);
                }
            }
        }
        final Runnable geocodeRunnable = new Runnable() {
            @Override
            public synchronized void run() {


                // Copies the coordinates so that later moves do not change what this geocode and
                // its result use.
                final double latitude = lastLatitude;
                final double longitude = lastLongitude;
                final Context context = getActivity();
                // Geocoding runs on a new thread, and the result is handed back to the main thread
                // through handler.
                new Thread(() -> {
                final Address geocoded = MapHelper.reverseGeocode(context, latitude, longitude);
                handler.post(() -> {
                // The view may be gone by the time the result arrives; the result is then dropped.
                if (getView() == null) return;
                if(geocoded != null){
                    String sa = geocoded.getThoroughfare();
                    String sb = geocoded.getSubThoroughfare();
                    if(sa == null){ sa = "";}
                    if(sb == null){ sb = "";}
                    // Street and number joined by a space, e.g. "Street" and "5" give "Street 5";
                    // a missing number leaves a trailing space.
                    String premises = sa + " " + sb;

                    String addressLine = geocoded.getAddressLine(0);
                    // Without a street name the search text and marker title are cleared, and
                    // endAddress keeps its earlier value.
                    if(geocoded.getThoroughfare() == null ){
                        placeAutocomplete.setSearchText("");
                        if(endMarker != null){
                            endMarker.setTitle("");
                        }

                    }else {
                        // Street and number go to the search box; the full address line becomes
                        // the marker title through updatePlace.
                        lastPlaceAddress = premises;
                        placeAutocomplete.setSearchText(lastPlaceAddress);
                        updatePlace(addressLine, geocoded.getPremises(), latitude, longitude);
                    }
                }else{
                    // A failed geocode only clears the marker title; the destination is unchanged.
                    if(endMarker != null){
                        endMarker.setTitle("");
                    }
                }
                });
                }).start();
            }
        };

        @Override
        public void onCameraMoveCanceled() {
        }

        @Override
        public void onCameraMoveStarted(int reason) {
            moving = reason==REASON_GESTURE;
        }
    }

    /**
     * One instance serves all three camera callbacks, and onDestroyView also uses it to cancel
     * pending work.
     */
    private final CameraMoveListener cameraListener = new CameraMoveListener();

    /**
     * Builds the destination from the arguments, passing name to createAddress twice, and enables
     * confirm. It then creates the blue marker if the map exists and none is there yet, moves the
     * marker and shows its title, and animates the camera to it.
     */
    public void updatePlace(String addressText, String name, double lat, double lon){
        Log.i("PLACE", "updatePlace " + addressText + " " + lat + " " + lon );

        endAddress =  MapPolygonHelper.createAddress(addressText,name,name,lat,lon);

        binding.btnSelectTo.setEnabled(true);

        // Without a map only endAddress is kept; onMapReady later creates the marker from it
        // through setAddresses.
        if(endMarker == null && map != null) {
            endMarker = map.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(lastPlaceAddress)
                    .icon(MapHelper.createMarkerIcon(getActivity(), R.color.blue)));
        }

        if(endMarker != null) {
            endMarker.setPosition(new LatLng(lat, lon));
            endMarker.setTitle(addressText);
            endMarker.showInfoWindow();
        }

        fitCamera(true, false);
    }

    /**
     * With no markers, it animates to the search bounds with 10 px padding once the map is ready.
     * When the end marker exists, it centres on that marker at the stored zoom. The start marker
     * is included only when fitStart is set and no end marker exists, and then the camera fits it
     * to the screen with padding.
     */
    public void fitCamera(boolean animate, boolean fitStart){
        if (endMarker == null && startMarker == null) {
            if(mapReady && map!= null && bounds != null) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 10);
                map.animateCamera(cu);
            }
            return;
        }

        boolean useBounds = false;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if(startMarker != null && fitStart && endMarker == null) {
            builder.include(startMarker.getPosition());
            useBounds = true;
        }

        if(endMarker != null) {
            builder.include(endMarker.getPosition());
        }

        LatLngBounds bounds = builder.build();

        //Construct a CameraUpdate object to set the camera view to the bounds of the map
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // e.g. a 1080 px wide screen gives 108 px of padding on each edge.
        int padding = (int) (width * 0.10); // 10% edge padding

        // A single point has no extent, so centring at the stored zoom keeps the user's zoom
        // level.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(),zoom);

        if(useBounds){
            cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        }

        if(map != null) {
            if (animate) {
                map.animateCamera(cu);
            } else {
                map.moveCamera(cu);
            }
        }
    }

    /**
     * Runs for each new map, also after the view is rebuilt. It sets limits and listeners, marks
     * the map ready, then replays the stored bounds, route and addresses.
     */
    private void onMapReady(GoogleMap map){
           this.map = map;
        // Markers and the route belong to the previous map, if any.
        startMarker = null;
        endMarker = null;
        routeDrawn = false;

        // The camera can zoom only between levels 8 and 16.
        map.setMinZoomPreference(8.f);
        map.setMaxZoomPreference(16.f);

        map.setOnCameraMoveListener(cameraListener);
        map.setOnCameraMoveCanceledListener(cameraListener);
        map.setOnCameraMoveStartedListener(cameraListener);

        UiSettings uiSettings = map.getUiSettings();

        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(false);


        // Must be set before the replay below, since drawRoute and fitCamera check it.
        this.mapReady = true;

        if(bounds != null){
            this.setBounds(bounds);
        }

        if(route != null){
            this.drawRoute(route);
        }

        // Creates markers for addresses given before the map was ready.
        setAddresses(startAddress, endAddress);

        fitCamera(false, false);

    }

    @Override
    public void setAddresses(Address start, Address end) {
        // A null argument leaves the stored address and its marker unchanged. Before the map is
        // ready only the addresses and the text change; onMapReady makes the markers.
        if(start != null){
            this.startAddress = start;
            if (binding != null) {
                binding.btnSelectFrom.setEnabled(true);

                binding.fromPlace.setText(startAddress.getAddressLine(0));
            }

            LatLng startLatLng = new LatLng(startAddress.getLatitude(), startAddress.getLongitude());

            // An existing marker is moved and retitled rather than a second one being added.
            if(startMarker != null){
                startMarker.setPosition(startLatLng);
                startMarker.setTitle(startAddress.getAddressLine(0));
                startMarker.showInfoWindow();
            }else if (map != null) {
                startMarker = map.addMarker(new MarkerOptions().position(startLatLng).title(startAddress.getAddressLine(0))
                        .icon(MapHelper.createMarkerIcon(getActivity(), R.color.green)));
                startMarker.showInfoWindow();
            }

        }

        if(end != null){
            this.endAddress = end;
            LatLng endLatLng = new LatLng(endAddress.getLatitude(), endAddress.getLongitude());

            if(endMarker != null){
                endMarker.setPosition(endLatLng);
                endMarker.setTitle(endAddress.getAddressLine(0));
                endMarker.showInfoWindow();
            }else if (map != null) {
                endMarker = map.addMarker(new MarkerOptions().position(endLatLng).title(endAddress.getAddressLine(0))
                        .icon(MapHelper.createMarkerIcon(getActivity(), R.color.blue)));
                endMarker.showInfoWindow();
            }
        }

        // Without a destination yet, the destination marker starts at the start address
        if(endAddress == null && endMarker == null && startAddress != null && map != null){
            LatLng startLatLng = new LatLng(startAddress.getLatitude(), startAddress.getLongitude());
            endMarker = map.addMarker(new MarkerOptions().position(startLatLng).title(startAddress.getAddressLine(0))
                    .icon(MapHelper.createMarkerIcon(getActivity(), R.color.blue)));
            endMarker.showInfoWindow();
        }

        if(mapReady) {
            fitCamera(false, false);
        }
    }

    /**
     * Stores the bounds and limits autocomplete to them. When no destination marker exists yet and
     * the map is set, it animates the map to the bounds with 10 px padding and restricts the
     * camera target to them. Null bounds are stored and nothing else happens; errors from the map
     * calls are logged.
     */
    public synchronized void setBounds(LatLngBounds bounds){
        this.bounds = bounds;
        if(this.bounds != null) {
            try {

                if (placeAutocomplete != null){
                    placeAutocomplete.setLocationBounds(bounds);
                }

                if (endMarker == null && map != null) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(this.bounds, 10);
                    this.map.animateCamera(cu);
                    this.map.setLatLngBoundsForCameraTarget(this.bounds);
                }
            } catch (Exception e) {
                Log.e("TravelOrderToFragment", "Error setting bounds", e);
            }
        }

    }



    public void setStepListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    public void setAddressListener(AddressSelectionListener addressListener) {
        this.addressListener = addressListener;
    }

    /**
     * Affects only later fitCamera calls; the map itself is not changed here.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * stepListener must be set before the buttons can be clicked; it is called without a null
     * check.
     */
    private void onBackClick(View view){
        stepListener.onStep(0);
    }

    private void onConfirmClick(View view){
        // Confirm is enabled only by updatePlace, which sets endAddress, so the address passed
        // here has been set.
        addressListener.onAddressSelected(endAddress);
        stepListener.onStep(2);
    }

    /**
     * Sets the fields directly instead of using the arguments Bundle; onCreateView and onMapReady
     * apply them.
     */
    public static TravelOrderMapFragment2 newInstance(LatLngBounds bounds, Address startAddr) {
        TravelOrderMapFragment2 f = new TravelOrderMapFragment2();
        f.bounds = bounds;
        f.startAddress = startAddr;
        return f;
    }

}
