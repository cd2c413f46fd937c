/*
 * Shows pickup and return addresses as two markers on a map, fits the camera around them, and
 * lists selectable pickup times. Host code pushes data in through setAddresses and setTimeSlots
 * and receives choices through ModeListener and TimeListener, which must be set before the buttons
 * or rows are tapped. Addresses may arrive before the view or the map exist, so they are kept in
 * fields and replayed: onCreateView writes the text fields and onMapReady calls setAddresses with
 * the stored values to create the markers. timeSlots is the same list the adapter reads, so each
 * change is followed by notifyDataSetChanged.
 */
package app.ui;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.binding.TravelOrderConfirmBinding;

import app.security.Clock;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.map.MapHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.location.AddressAwareFragment;

import net.payiq.vilkku.R;

import adapter.TimeSlotAdapter;

public class PickupMapFragment extends Fragment  implements AddressAwareFragment {
    private GoogleMap map = null;
    private SupportMapFragment mapFragment;
    /**
     * Set by onMapReady; setAddresses and onResume move the camera only after this.
     */
    private boolean mapReady = false;

    /**
     * Markers are created once a map exists and after that are moved and retitled, not recreated.
     */
    private Marker pickupMarker = null;
    private Marker returnMarker = null;

    private Address pickupAddress;
    private Address returnAddress;
    private TimeSlotAdapter timeSlotAdapter;

    private ModeListener modeListener;
    private TimeListener timeListener;

    /**
     * Holds UTC milliseconds and is the list instance handed to TimeSlotAdapter.
     */
    private final List<Long> timeSlots = new ArrayList<>();

    private TravelOrderConfirmBinding binding;

    public PickupMapFragment() {
        // Required empty public constructor
    }

    private void onPickupModeClick(View view) {
        // Both mode buttons clear the shown times before reporting; pickup sends mode 0 and return
        // sends mode 1.
        timeSlots.clear();
        timeSlotAdapter.notifyDataSetChanged();
        modeListener.onModeSelected(0);
    }

    private void onReturnModeClick(View view) {
        timeSlots.clear();
        timeSlotAdapter.notifyDataSetChanged();
        modeListener.onModeSelected(1);
    }

    private void onTimeSlotClick(int pos) {
        // pos indexes timeSlots directly, since adapter rows follow the list's order.
        long pickupTime = timeSlots.get(pos);
        timeListener.onTimeSelected(pickupTime);
    }

    private void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Zoom is held between 10 and 16, and the top padding of 150 px below also offsets where
        // fitted bounds are centred.
        map.setMinZoomPreference(10.0f);
        map.setMaxZoomPreference(16.0f);
        UiSettings settings = googleMap.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setZoomControlsEnabled(true);
        settings.setMyLocationButtonEnabled(true);

        settings.setMapToolbarEnabled(false);
        // Set before the replay of setAddresses, so that call already fits the camera to the new
        // markers.
        mapReady = true;

        map.setOnMapClickListener(PickupMapFragment::onMapClick);
        map.setPadding(0, 150, 0, 0);
        setAddresses(pickupAddress, returnAddress);
        updateCamera(false);
    }

    @Override
    public void setAddresses(Address pickupAddress, Address returnAddress) {
        if (pickupAddress != null) {
            this.pickupAddress = pickupAddress;
            if (binding != null) {
                binding.fromPlace.setText(pickupAddress.getAddressLine(0));
            }
            LatLng pickupLatLng = new LatLng(this.pickupAddress.getLatitude(),
                    this.pickupAddress.getLongitude());

            if (pickupMarker != null) {
                pickupMarker.setPosition(pickupLatLng);
                pickupMarker.setTitle(this.pickupAddress.getAddressLine(0));
            } else {
                if (map != null) {
                    pickupMarker = map.addMarker(new MarkerOptions().position(pickupLatLng).title(this.pickupAddress.getAddressLine(0))
                            .icon(MapHelper.createMarkerIcon(getActivity(), R.color.green)));
                    pickupMarker.showInfoWindow();
                }

            }
        }
        if (returnAddress != null) {
            this.returnAddress = returnAddress;
            if (binding != null) {
                binding.toPlace.setText(returnAddress.getAddressLine(0));
            }
            LatLng returnLatLng = new LatLng(this.returnAddress.getLatitude(),
                    this.returnAddress.getLongitude());
            if (returnMarker != null) {
                returnMarker.setPosition(returnLatLng);
                returnMarker.setTitle(this.returnAddress.getAddressLine(0));
            } else {
                if (map != null) {
                    returnMarker = map.addMarker(new MarkerOptions().position(returnLatLng).title(this.returnAddress.getAddressLine(0))
                            .icon(MapHelper.createMarkerIcon(getActivity(), R.color.blue)));
                    returnMarker.showInfoWindow();
                }

            }
        }
        // With no return address yet, the blue marker goes on the pickup spot with the pickup's
        // title. A later real return address takes the returnMarker branch above and moves it.
        // Example: setAddresses(A, null) on a ready map puts both markers at A.
        if (this.returnAddress == null && this.returnMarker == null && this.pickupAddress != null) {
            LatLng returnLatLng = new LatLng(this.pickupAddress.getLatitude(),
                    this.pickupAddress.getLongitude());
            if (map != null) {
                returnMarker = map.addMarker(new MarkerOptions().position(returnLatLng).title(this.pickupAddress.getAddressLine(0))
                        .icon(MapHelper.createMarkerIcon(getActivity(), R.color.blue)));
                returnMarker.showInfoWindow();
            }
        }
        if (mapReady) {
            updateCamera(false);
        }
    }

    public void setTimeSlots(List<String> slots) {
        timeSlots.clear();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getDefault());
        // Each string becomes UTC milliseconds through Clock.parseUtc, kept in input order and
        // replacing earlier slots.
        for (int c = 0; c < slots.size(); c++) {
            String slot = slots.get(c);
            long time = Clock.parseUtc(slot);
            timeSlots.add(time);
        }
        // the list view redraws its rows from the refilled list
        timeSlotAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = TravelOrderConfirmBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        if (pickupAddress != null) {
            // Text is written only when the first address line is non-empty.
            if (pickupAddress.getAddressLine(0).length() > 0) {
                binding.fromPlace.setText(pickupAddress.getAddressLine(0));
            }
        }
        if (returnAddress != null) {
            if (returnAddress.getAddressLine(0).length() > 0) {
                binding.toPlace.setText(returnAddress.getAddressLine(0));

            }
        }
        // The map must be a child fragment with id map. If it is absent, no markers are created
        // and the camera never moves.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        binding.btnSelectFrom.setOnClickListener(this::onPickupModeClick);
        binding.btnSelectTo.setOnClickListener(this::onReturnModeClick);
        // timeSlotAdapter exists only from here on, so setTimeSlots and the mode buttons rely on
        // onCreateView having run.
        timeSlotAdapter = new TimeSlotAdapter(getActivity(), this.timeSlots,
                this::onTimeSlotClick);
        binding.pickupTimeList.setAdapter(timeSlotAdapter);

        if (mapFragment != null) {
            mapFragment.getMapAsync(this::onMapReady);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapFragment != null) {
            // The low-memory, pause, resume and start events are passed on to the child map
            // fragment.
            mapFragment.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapFragment != null) {
            mapFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapFragment != null) {
            mapFragment.onResume();
            // Refits the camera so the markers are framed again after the fragment returns.
            if (mapReady) {
                updateCamera(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapFragment != null) {
            mapFragment.onStart();
        }
    }

    public void updateCamera(boolean force) {
        // With neither marker there is nothing to frame, so the camera stays where it is.
        if (returnMarker == null && pickupMarker == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (pickupMarker != null) {
            builder.include(pickupMarker.getPosition());
        }
        if (returnMarker != null) {
            builder.include(returnMarker.getPosition());
        }
        // The margin added next is uneven: 0.008 degrees north, 0.005 east, and 0.005 south and
        // west.
        final LatLngBounds latlngBounds = builder.build();

        // widen the bounds a little around the markers
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(new LatLng(latlngBounds.northeast.latitude + 0.008f,
                        latlngBounds.northeast.longitude + 0.005f))
                .include(new LatLng(latlngBounds.southwest.latitude - 0.005f,
                        latlngBounds.southwest.longitude - 0.005f))
                .build();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Integer division runs before the widening; on a 1080 by 2340 screen the shorter side
        // 1080 gives 540, and the padding is 216 px.
        double halfSide = Math.min(dm.widthPixels, dm.heightPixels) / 2;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, (int) (halfSide * 0.4));
        if (map != null) {
            // true animates the move and false jumps there; every internal call passes false.
            if (force) {
                map.animateCamera(cameraUpdate);
            } else {
                map.moveCamera(cameraUpdate);
            }
        }
    }

    private static void onMapClick(LatLng latLng) {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PickupMapFragment.
     */
    public static PickupMapFragment newInstance() {
        PickupMapFragment fragment = new PickupMapFragment();
        return fragment;
    }

    public void setModeListener(ModeListener listener) {
        modeListener = listener;
    }

    public void setTimeListener(TimeListener listener) {
        timeListener = listener;

    }

    /**
     * Receives 0 from the pickup button and 1 from the return button.
     */
    public interface ModeListener {
        void onModeSelected(int mode);
    }

    public interface TimeListener {
        /**
         * Receives UTC milliseconds as returned by Clock.parseUtc.
         */
        void onTimeSelected(long time);
    }
}
