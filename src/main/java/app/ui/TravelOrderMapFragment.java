/*
 * Lets the user choose a place on a map, either by typing into the place autocomplete child
 * fragment or by dragging the map so that the marker follows the camera centre. Both routes end in
 * setSelectedPlace, which builds the Address, moves the single marker, centres the camera and
 * enables the select button. The button then hands that Address to the AddressListener and calls
 * the Callback. Camera gestures go through CameraListener, which delays a reverse geocode by 300
 * ms, runs it on a worker thread and posts the result back to the main thread. Bounds, route and
 * user location given before the map is ready are kept in fields and applied in setupMap.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.binding.TravelOrderFromBinding;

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

import app.common.MapPolygonHelper;

import app.map.MapHelper;

import app.location.AddressAwareFragment;

import net.valdeza.turunjoukkoliikenne.fragments.CustomSupportPlaceAutocompleteFragment;
import net.payiq.vilkku.R;

import org.json.JSONObject;

public class TravelOrderMapFragment extends Fragment implements AddressAwareFragment {

    /**
     * Bounds for the search box and the camera. Given by newInstance or setBounds, and applied in
     * onCreateView and setupMap.
     */
    private LatLngBounds bounds = null;

    private TravelOrderFromBinding binding;
    private SupportMapFragment mapFragment;
    /**
     * map stays null, and mapReady false, until setupMap runs. Calls made earlier only store their
     * data.
     */
    private GoogleMap map = null;
    private boolean mapReady = false;
    /**
     * At most one marker exists. Code adds it only while this is null and otherwise moves it.
     */
    private Marker marker = null;
    /**
     * Text of the last chosen address. It is used as the marker title and restored into the search
     * box when the view is recreated.
     */
    private String addressText = null;
    /**
     * The last route passed to setRoute, kept so that setupMap can draw it once the map exists.
     */
    private JSONObject routeJson = null;
    boolean routeDrawn = false;
    /**
     * Starting point for the marker. Each selected place replaces it with a Location whose
     * provider is USER.
     */
    private Location userLocation;
    private AddressListener addressCallback;
    private Callback readyCallback;
    private final CameraListener cameraListener = new CameraListener();
    private CustomSupportPlaceAutocompleteFragment searchFragment;
    /**
     * The Address that onNavigateClick hands to the listener.
     */
    private Address address;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = TravelOrderFromBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();

        // The map and the autocomplete box are child fragments declared in the layout, so they are
        // found by id after inflation.
        mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
        searchFragment = (CustomSupportPlaceAutocompleteFragment) this.getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // Bounds known at creation limit search results from the start.
        if (this.bounds != null) {
            searchFragment.setLocationBounds(this.bounds);
        }

        // Disabled until a place is selected, so onNavigateClick has an address to pass.
        binding.btnSelect.setEnabled(false);
        binding.btnSelect.setOnClickListener(this::onNavigateClick);

        // Get a handle to the fragment and register the listener.

        searchFragment.setPlaceSelectionListener(new PlaceSelectionListener() {

            @Override
            public void onPlaceSelected(Place place) {
                new StringBuilder().append("Name: ").append(place.getDisplayName());
                new StringBuilder().append("Address: ").append(place.getFormattedAddress());
                new StringBuilder().append("latitude: ").append(place.getLocation().latitude);
                new StringBuilder().append("longitude: ").append(place.getLocation().longitude);


                // A missing formatted address becomes an empty string. That text, the display name
                // and the coordinates go to setSelectedPlace.
                CharSequence addressT = place.getFormattedAddress();
                String addressT2 = "";
                if (addressT != null) {
                    addressT2 = addressT.toString();
                }
                addressText = addressT2;
                setSelectedPlace(addressT2, place.getDisplayName(), place.getLocation().latitude, place.getLocation().longitude);

            }

            @Override
            public void onError(Status status) {
                Log.e("TravelOrderFromFragment", "An error occurred: " + status);

            }
        });


        // setupMap runs when the map is delivered; until then map stays null.
        mapFragment.getMapAsync(this::setupMap);

        // When the view is recreated after a choice, the last address and location are shown
        // again. If map is still null, setSelectedPlace records the address and enables the button
        // but adds no marker.
        if (addressText != null && addressText.length() > 0 && userLocation != null) {
            setSelectedPlace(addressText, "", userLocation.getLatitude(), userLocation.getLongitude());
            searchFragment.setSearchText(addressText);


        }
        return root;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The map child fragment receives the same lifecycle calls as this fragment.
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
        // Before the map is ready there is nothing to move; setupMap positions the camera itself.
        if (mapReady) {
            moveToMarker(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    @Override
    public void onDestroyView() {
        // Cancels a geocode still waiting to start. One already on its worker thread is dropped
        // later by the getView check.
        cameraListener.handler.removeCallbacks(cameraListener.geocodeTask);
        super.onDestroyView();
    }

    /**
     * Both callbacks must be set before the button can be pressed; the address passed is the last
     * one recorded by setSelectedPlace or setAddresses.
     */
    private void onNavigateClick(View view) {
        addressCallback.onAddressResolved(address);
        readyCallback.onReady();
    }

    /**
     * Each new map clears routeDrawn so that a stored route is drawn on it again. Zoom is held
     * between 8 and 16, which keeps the 12 used elsewhere inside that range.
     */
    private void setupMap(GoogleMap googleMap) {
        map = googleMap;
        routeDrawn = false;


        map.setMinZoomPreference(8);
        map.setMaxZoomPreference(16);
        map.setOnCameraMoveListener(cameraListener);
        map.setOnCameraMoveCanceledListener(cameraListener);
        map.setOnCameraMoveStartedListener(cameraListener);
        UiSettings mUiSettings = googleMap.getUiSettings();

        mUiSettings.setCompassEnabled(false);

        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(true);
        mUiSettings.setMapToolbarEnabled(false);
        mapReady = true;

        // A location with a non-empty provider gets the marker at once, plus a reverse geocode of
        // its coordinates that fills the search box.
        if (userLocation != null && userLocation.getProvider().length() > 0) {

            LatLng ll = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            marker = map.addMarker(new MarkerOptions()
                    .position(ll)
                    .title(addressText)
                    .icon(MapHelper.createMarkerIcon(this.getActivity(), markerColor)));
            marker.showInfoWindow();

            cameraListener.latitude = userLocation.getLatitude();
            cameraListener.longitude = userLocation.getLongitude();

            cameraListener.scheduleGeocode();
        }

        // Bounds and route stored before the map existed are applied now. The camera then jumps,
        // without animation, to the marker if there is one.
        if (bounds != null) {
            setBounds(bounds);
        }
        if (routeJson != null) {
            setRoute(routeJson);
        }

        moveToMarker(false);


    }


    /**
     * Turns camera moves into marker moves and a delayed reverse geocode. latitude and longitude
     * hold the point that the next geocode will use.
     */
    private class CameraListener implements GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveCanceledListener {
        boolean animating = false;
        public Handler handler = new Handler(Looper.getMainLooper());

        double latitude = 0;
        double longitude = 0;

        @Override
        public void onCameraMoveStarted(int i) {
            // Only REASON_GESTURE sets this. Moves started by animateCamera or moveCamera clear
            // it, so code-driven moves neither drag the marker nor start a geocode.
            animating = (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE); //animation start manually
        }

        /**
         * Cancels the pending task and posts a new one 300 ms later, so during a drag only the
         * last position is geocoded. Example: moves at 0, 100 and 250 ms lead to a single geocode
         * at about 550 ms. A new handler is made each time, and the result is posted through
         * whichever handler is current.
         */
        public synchronized void scheduleGeocode() {
            if (handler != null) {
                handler.removeCallbacks(geocodeTask);
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(geocodeTask, 300);
            }
        }

        @Override
        public void onCameraMove() {
            double lat, lon;
            // The marker follows the camera centre, not the touch point.
            if (animating) {

                // Get and update camera coordinates
                lat = map.getCameraPosition().target.latitude;
                lon = map.getCameraPosition().target.longitude;
                latitude = lat;
                longitude = lon;

                if (marker != null) {
                    marker.setPosition(new LatLng(lat, lon));
                }

                // And schedule geocode only if the animation was started manually by the user
                scheduleGeocode();
            }


        }

        @Override
        public void onCameraMoveCanceled() {

        }


        /**
         * Copies the coordinates and the activity on the main thread, runs the reverse geocode on
         * a new thread, then posts the outcome back.
         */
        final Runnable geocodeTask = new Runnable() {
            @Override
            public synchronized void run() {
                final double lat = latitude;
                final double lon = longitude;
                final Context context = getActivity();
                new Thread(() -> {
                final Address result = MapHelper.reverseGeocode(context, lat, lon);
                handler.post(() -> {
                // The view may be gone by the time the geocode returns, and the result is then
                // dropped.
                if (getView() == null) return;

                if (result != null) {

                    // A missing street or number becomes empty, so a street with no number gives
                    // the street name followed by a trailing space.
                    String street = result.getThoroughfare();
                    String number = result.getSubThoroughfare();
                    if (street == null) street = "";
                    if (number == null) number = "";
                    street += " " + number;
                    String value = result.getAddressLine(0);
                    // Only a result with a street counts as a place. Its first address line
                    // becomes the value and its premises the name. A result with no street, or no
                    // result at all, clears the title and disables the button.
                    if (result.getThoroughfare() != null) {
                        addressText = street;
                        searchFragment.setSearchText(addressText);
                        setSelectedPlace(value, result.getPremises(), lat, lon);
                    } else {
                        searchFragment.setSearchText("");
                        if (marker != null) {
                            marker.setTitle("");
                        }
                        binding.btnSelect.setEnabled(false);
                    }
                } else {
                    if (marker != null) {
                        marker.setTitle("");
                    }
                    binding.btnSelect.setEnabled(false);

                }
                });
                }).start();
            }
        };

    }
    public interface AddressListener {
        void onAddressResolved(Address address);
    }
    public interface Callback {
        void onReady();
    }

    /**
     * Colour resource that MapHelper uses for the marker icon wherever a marker is added.
     */
    private final int markerColor = R.color.green;

    /**
     * Bounds and location are written straight to fields; onCreateView and setupMap pick them up.
     */
    public static TravelOrderMapFragment newInstance(
            LatLngBounds bounds,
            Location location
    ) {
        TravelOrderMapFragment fragment = new TravelOrderMapFragment();
        fragment.bounds = bounds;
        fragment.userLocation = location;
        return fragment;
    }


    @Override
    public void setAddresses(Address oldAddress, Address newAddress) {
        // Only a non-null oldAddress is used, and newAddress is not read. The marker is placed at
        // userLocation, not at that address's coordinates. The camera follows only once the map is
        // ready.
        if (oldAddress != null) {
            this.address = oldAddress;
            LatLng ll = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            // The page shown again keeps its one marker.
            if (marker != null) {
                marker.setPosition(ll);
            } else {
                marker = map.addMarker(new MarkerOptions()
                        .position(ll)
                        .title(addressText)
                        .icon(MapHelper.createMarkerIcon(this.getActivity(), markerColor)));
            }
            marker.showInfoWindow();
        }
        if (mapReady) {
            moveToMarker(true);
        }
    }

    /**
     * Falls back to 12 before setupMap has run.
     */
    public float getZoom() {
        if (map != null)
            return map.getCameraPosition().zoom;
        else
            return 12;
    }

    public void updateLocation(Location newLocation) {
        userLocation = newLocation;
        // With no map or no marker, only the location is stored. Otherwise the marker moves and
        // loses its title, the view zooms to 12, and the button stays disabled until the geocode
        // succeeds and calls setSelectedPlace.
        if (map != null) {
            if (marker != null) {

                marker.setPosition(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
                marker.setTitle("");
                marker.hideInfoWindow();
                cameraListener.latitude = userLocation.getLatitude();
                cameraListener.longitude = userLocation.getLongitude();
                cameraListener.scheduleGeocode();

                final CameraUpdate centerCamera = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 12);
                map.animateCamera(centerCamera);
                binding.btnSelect.setEnabled(false);

            }
        }
    }

    /**
     * Search bounds are updated on every non-null call. The camera is fitted to the bounds with 10
     * px padding, and its target limited to them, only while no marker exists, so a chosen place
     * keeps the camera.
     */
    public synchronized void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        if (bounds != null) {
            try {
                if (searchFragment != null) {
                    searchFragment.setLocationBounds(bounds);
                }
                if (marker == null && map != null) {
                    final CameraUpdate centerCamera = CameraUpdateFactory.newLatLngBounds(this.bounds, 10);
                    map.setLatLngBoundsForCameraTarget(this.bounds);
                    map.animateCamera(centerCamera);
                }
            } catch (Exception e) {
                Log.e("TravelOrderFromFragment", "Error setting bounds", e);
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the autocomplete fragment, whose place selection comes back through
        // the listener registered in onCreateView.
        searchFragment.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The route is always stored so setupMap can draw it later. routeDrawn means only the first
     * route reaching a ready map is drawn; setupMap clears it for each new map.
     */
    public synchronized void setRoute(JSONObject route) {

        try {
            routeJson = route;
            if (this.map != null && mapReady && !routeDrawn) {
                routeDrawn = true;
                MapPolygonHelper.drawPolygon(route, this.map, getActivity());
            }
        } catch (Exception e) {
            Log.e("TravelOrderFromFragment", "Error setting bounds", e);
        }

    }

    public void setSelectedPlace(String value, String name, double latitude, double longitude) {

        // The same name fills both name arguments of createAddress.
        address = MapPolygonHelper.createAddress(value, name, name, latitude, longitude);

        binding.btnSelect.setEnabled(true);
        // The chosen point becomes userLocation, so a recreated view and setAddresses start from
        // it.
        userLocation = new Location("USER");
        userLocation.setLatitude(latitude);
        userLocation.setLongitude(longitude);
        // A new marker first takes addressText as its title, which is then replaced by value just
        // below.
        if (marker == null && map != null) {
            marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .title(addressText)
                    .icon(MapHelper.createMarkerIcon(this.getActivity(), markerColor)));
        }

        if (marker != null) {
            marker.setPosition(new LatLng(latitude, longitude));
            marker.setTitle(value);
            marker.showInfoWindow();
        }

        moveToMarker(true);
    }


    /**
     * Bounds built from one point are centred on that point, so the camera centres on the marker
     * and keeps its current zoom.
     */
    public void moveToMarker(boolean animate) {

        if (this.marker != null) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(this.marker.getPosition());
            LatLngBounds _b = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;


            final CameraUpdate centerCamera = CameraUpdateFactory.newLatLng(_b.getCenter());
            if (map != null) {
                if (animate) {
                    map.animateCamera(centerCamera);
                } else {
                    map.moveCamera(centerCamera);
                }

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setReadyCallback(Callback callback) {
        this.readyCallback = callback;
    }
    public void setAddressCallback(AddressListener callback) {
        this.addressCallback = callback;
    }
}
