/*
 * Trip ordering screen that combines a non-interactive Google map, with a green origin marker and
 * a blue destination marker, and pickup date and time controls. The host passes in addresses
 * through setAddresses and setDestination, an area through setBounds, and callbacks through
 * setSelectionListener and setTimeListener. onCreateView wires the buttons and requests the map
 * asynchronously; onMapReady then replays stored addresses and frames the camera. Picked dates
 * arrive through DatePickerFragment in dateCalendar and picked times through TimePickerHandler in
 * timeCalendar. confirmSelection merges the two, or takes the Clock's current time, reports the
 * result to the time listener and code 3 to the selection listener. Label texts serve as the
 * "nothing picked yet" state.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.binding.TravelOrderDateTimeBinding;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.common.MapPolygonHelper;

import java.util.Calendar;
import java.util.Date;

import app.location.AddressAwareFragment;

import net.payiq.vilkku.R;

import app.security.Clock;

import app.map.MapHelper;

public class RouteMapFragment extends Fragment implements AddressAwareFragment {
    private TravelOrderDateTimeBinding binding;

    private GoogleMap map;
    private SupportMapFragment mapFragment;
    private Address originAddress;
    private Address destinationAddress;
    /**
     * Null from the only constructor.
     */
    private final Intent intent;
    private boolean mapReady;
    private final int markerColor;
    private LatLngBounds bounds;
    private Marker originMarker;
    private Marker destinationMarker;
    private final String title;
    private Location currentLocation;

    /**
     * Resource strings loaded in onCreateView; confirmSelection compares view text against them to
     * tell whether the user has picked a date or time yet.
     */
    private String asapLabel;
    private String timeLabel;
    private String dateLabel;
    private String selectLabel;

    /**
     * Null until the user picks: dateCalendar is set by onReturnDateSelected and timeCalendar by
     * TimePickerHandler.onTimeSet.
     */
    private Calendar dateCalendar;
    private Calendar timeCalendar;

    /**
     * Must be set before the buttons are used, since confirmSelection, selectAsap and selectLater
     * call these callbacks without null checks.
     */
    private TimeSelectedListener timeCallback;
    private SelectionListener selectionCallback;
    private DatePickerFragment.DateSelectedListener dateListener;


    /**
     * No-argument constructor. title and intent are final and stay null, so code that depends on
     * them being set does not run; bounds come later through setBounds.
     */
    public RouteMapFragment() {
        this.intent = null;
        this.map = null;
        this.mapReady = false;
        this.originMarker = null;
        this.destinationMarker = null;
        this.title = null;
        this.markerColor = R.color.blue;
        this.bounds = null;
    }

    /**
     * Reports the pickup time as milliseconds since the epoch (from Date.getTime) and then locks
     * the buttons. The ASAP path uses the Clock's current time, and the picked path uses
     * getSelectedDateTime.
     */
    private void confirmSelection(View view) {
        long epochSeconds = 0;
        String dateTimeString = "";

        // The pickup button shows the ASAP label until a date or time is picked, and again when
        // the time dialog formats an empty string.
        if (binding.btnPickupTime.getText().equals(this.asapLabel)) {
            long asap = Clock.getInstance().now();

            Calendar asapCal = Calendar.getInstance();
            asapCal.setTime(new Date(asap));
            // Only seconds are cleared, and milliseconds carry over: 12:30:45.678 becomes
            // 12:30:00.678.
            asapCal.set(Calendar.SECOND, 0);
            Date asapDate = asapCal.getTime();

            epochSeconds = asapDate.getTime();
        }
        else {
            // A placeholder still shown turns red and the method returns early, with no callback
            // and with the buttons left enabled; the date is checked before the time.
            if (binding.pickupDate.getText().equals(this.dateLabel)) {
                int black = ContextCompat.getColor(getActivity(), R.color.red);
                binding.pickupDate.setTextColor(black);
                return;
            }

            if (binding.pickupTime.getText().equals(this.timeLabel)) {
                int black = ContextCompat.getColor(getActivity(), R.color.red);
                binding.pickupTime.setTextColor(black);
                return;
            }

            int black = ContextCompat.getColor(getActivity(), R.color.black);
            binding.pickupTime.setTextColor(black);

            // If this returns null, the reported value stays 0.
            Date selectionDT = getSelectedDateTime();
            if (selectionDT != null) {
                dateTimeString = selectionDT.toString();
                epochSeconds = selectionDT.getTime();
            }
        }
        // After reporting, the three buttons stay disabled until showMessage or setAddresses
        // enables them again; code 3 sets this path apart from selectAsap (0) and selectLater (1).
        timeCallback.onTimeSelected(epochSeconds);

        binding.btnPickupTime.setEnabled(false);
        binding.btnSelectFrom.setEnabled(false);
        binding.btnSelectTo.setEnabled(false);
        selectionCallback.onSelectionMade(3);
    }

    /**
     * Takes hour and minute from timeCalendar and day, month and year from dateCalendar, applied
     * to a calendar at the current moment with seconds cleared. Milliseconds come from that
     * moment, so a time of 14:05 with any picked date gives that day at 14:05:00 plus the current
     * milliseconds.
     */
    public Date getSelectedDateTime() {
        int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
        int min = timeCalendar.get(Calendar.MINUTE);
        int day = dateCalendar.get(Calendar.DAY_OF_MONTH);
        int month = dateCalendar.get(Calendar.MONTH);
        int year = dateCalendar.get(Calendar.YEAR);

        if (dateCalendar == null || timeCalendar == null) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime();
    }

    /**
     * Bound to btnSelectFrom; clears any error message and reports selection code 0.
     */
    private void selectAsap(View view) {
        binding.errorLayout.setVisibility(View.GONE);
        selectionCallback.onSelectionMade(0);
    }

    /**
     * Stores the picked calendar and shows it in the long date format of the device. It switches
     * the pickup button to the select label so that confirmSelection takes the picked date and
     * time path.
     */
    private void onReturnDateSelected(Calendar selectedDate) {

        int black = ContextCompat.getColor(getActivity(), R.color.black);
        binding.pickupDate.setTextColor(black);
        String formatted = DateFormat.getLongDateFormat(this.getActivity()).format(selectedDate.getTime());
        binding.pickupDate.setText(formatted);
        this.dateCalendar = selectedDate;

        binding.btnPickupTime.setText(this.selectLabel);
    }

    /**
     * The listener was assigned in onCreateView, so a picked date comes back through
     * onReturnDateSelected.
     */
    private void showDatePicker(View view) {
        DatePickerFragment newFragment = new DatePickerFragment();

        newFragment.setListener(dateListener);

        newFragment.show(this.getParentFragmentManager(), "datePicker");
    }

    /**
     * Turns off the map's buttons and gestures, then draws any addresses stored before the map
     * existed. setAddresses creates markers through map, so it can only add them once map is
     * assigned.
     */
    private void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        // Set before setAddresses so that its camera step runs (animated), after which the
        // adjustCamera call at the end moves the camera to its final frame at once.
        this.mapReady = true;

        this.map.getUiSettings().setAllGesturesEnabled(false);
        this.map.setOnMapClickListener(
            (loc) -> onMapClick(loc)
        );
        setAddresses(this.originAddress, this.destinationAddress);

        adjustCamera(false, false);
    }

    private static void onMapClick(LatLng loc) {}

    /**
     * Shows the message and enables the buttons again, undoing the lock set by confirmSelection.
     */
    public void showMessage(String message) {
        binding.errorText.setText(message);
        binding.errorLayout.setVisibility(View.VISIBLE);
        if (binding.btnPickupTime != null) {
            binding.btnPickupTime.setEnabled(true);
            binding.btnSelectFrom.setEnabled(true);
            binding.btnSelectTo.setEnabled(true);
        }
    }

    /**
     * Stores the destination and moves or creates its marker, then animates the camera toward it.
     * Before the map is ready only the address is kept, and onMapReady draws it later. binding
     * must already exist.
     */
    public void setDestination(String name, String address, double lat, double lng) {

        this.destinationAddress = MapPolygonHelper.createAddress(name, address, address, lat, lng);

        binding.btnSelectTo.setEnabled(true);
        if (destinationMarker == null) {
            if (map != null) {
                // The new marker's title is this.title, which the setTitle call below replaces
                // with name.
                destinationMarker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .title(this.title)
                    .icon(MapHelper.createMarkerIcon(
                        getActivity(),
                        R.color.blue
                    ))
                );
            }
        }
        if (destinationMarker != null) {
            destinationMarker.setPosition(new LatLng(lat, lng));
            destinationMarker.setTitle(name);
            destinationMarker.showInfoWindow();
        }
        adjustCamera(true, false);
    }

    /**
     * When a marker exists, the frame always takes in the destination marker, and takes in the
     * origin only when ignoreCurrentLocation is true. With no markers it falls back to the stored
     * bounds, and that path animates whatever animate says.
     */
    public void adjustCamera(boolean animate, boolean ignoreCurrentLocation) {

        if (this.destinationMarker != null || this.originMarker != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (this.originMarker != null && ignoreCurrentLocation) {
                builder.include(this.originMarker.getPosition());
            }
            if (this.destinationMarker != null) {
                builder.include(this.destinationMarker.getPosition());
            }

            int width = this.getResources().getDisplayMetrics().widthPixels;
            int height = this.getResources().getDisplayMetrics().heightPixels;
            // A fifth of the shorter screen side on each edge: 216 px for 1080×1920.
            int padding = (int) (Math.min(width, height) / 2 * 0.4);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);

            if (map != null) {
                if (animate) {
                    map.animateCamera(cu);
                } else {
                    map.moveCamera(cu);
                }
            }
        }
        else {
            if (mapReady && map != null && this.bounds != null) {
                int width = this.getResources().getDisplayMetrics().widthPixels;
                int height = this.getResources().getDisplayMetrics().heightPixels;
                // Same padding rule as the marker branch; the integer halving comes before the 0.4
                // factor, so a 1081 px side gives 540 × 0.4 = 216.
                int padding = (int) (Math.min(width, height) / 2 * 0.4);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(this.bounds, padding);

                map.animateCamera(cu);
            }
        }
    }

    @Override
    public void setAddresses(Address origin, Address destination) {
        if (binding.btnPickupTime != null) {
            binding.btnPickupTime.setEnabled(true);
            binding.btnSelectFrom.setEnabled(true);
            binding.btnSelectTo.setEnabled(true);
        }

        if (origin != null) {
            this.originAddress = origin;
            binding.fromPlace.setText(this.originAddress.getAddressLine(0));

            LatLng referencePoint = new LatLng(this.originAddress.getLatitude(), this.originAddress.getLongitude());
            if (originMarker != null) {
                originMarker.setPosition(referencePoint);
                originMarker.setTitle(this.originAddress.getAddressLine(0));
            }
            else {
                originMarker = map.addMarker(new MarkerOptions()
                    .position(referencePoint)
                    .title(this.originAddress.getAddressLine(0))
                    .icon(MapHelper.createMarkerIcon(
                        getActivity(),
                        R.color.green
                    ))
                );
            }
            originMarker.showInfoWindow();
        }

        if (destination != null) {
            this.destinationAddress = destination;
            binding.toPlace.setText(this.destinationAddress.getAddressLine(0));

            LatLng referencePoint = new LatLng(this.destinationAddress.getLatitude(), this.destinationAddress.getLongitude());
            if (destinationMarker != null) {
                destinationMarker.setPosition(referencePoint);
                destinationMarker.setTitle(this.destinationAddress.getAddressLine(0));
            }
            else {
                destinationMarker = map.addMarker(new MarkerOptions()
                    .position(referencePoint)
                    .title(this.destinationAddress.getAddressLine(0))
                    .icon(MapHelper.createMarkerIcon(
                        getActivity(),
                        R.color.blue
                    ))
                );
            }
            destinationMarker.showInfoWindow();
        }

        // With only an origin known, a blue marker is put on the origin's spot, so adjustCamera,
        // which always takes in the destination marker, has a point to frame.
        if (this.destinationAddress == null && this.destinationMarker == null && this.originAddress != null) {
            LatLng referencePoint = new LatLng(this.originAddress.getLatitude(), this.originAddress.getLongitude());

            destinationMarker = map.addMarker(new MarkerOptions()
                .position(referencePoint)
                .title(this.originAddress.getAddressLine(0))
                .icon(MapHelper.createMarkerIcon(
                    getActivity(),
                    R.color.blue
                ))
            );

            destinationMarker.showInfoWindow();
        }

        // Before the map callback has run, only addresses and markers are updated; onMapReady
        // frames the camera later.
        if (mapReady) {
            adjustCamera(true, true);
        }
    }

    /**
     * No arguments are set; addresses, bounds and listeners come through the setters afterwards.
     */
    public static RouteMapFragment newInstance() {
        return new RouteMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TravelOrderDateTimeBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();

        binding.errorLayout.setVisibility(View.GONE);
        // Shows addresses stored before the view existed; getAddressLine(0) must return a non-null
        // string here.
        if (this.originAddress != null && this.originAddress.getAddressLine(0).length() > 0) {
            binding.fromPlace.setText(this.originAddress.getAddressLine(0));
        }
        if (this.destinationAddress != null && this.destinationAddress.getAddressLine(0).length() > 0) {
            binding.toPlace.setText(this.destinationAddress.getAddressLine(0));
        }

        // The SupportMapFragment must be declared in this layout with id map, and it is found
        // through the child fragment manager.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        binding.btnPickupTime.setOnClickListener((View view) -> confirmSelection(view));
        // The labels are loaded before they are shown, because the checks in confirmSelection
        // compare the view text with these same strings.
        this.asapLabel = getContext().getString(R.string.as_soon_as_possible);
        binding.btnPickupTime.setText(this.asapLabel);
        this.selectLabel = getContext().getString(R.string.select);

        setupTimePicker(binding.pickupTime, getContext());

        this.dateLabel = getContext().getString(R.string.set_date);
        binding.pickupDate.setText(this.dateLabel);
        this.timeLabel = getContext().getString(R.string.set_time);
        binding.pickupTime.setText(this.timeLabel);

        binding.btnSelectFrom.setOnClickListener((View view) -> selectAsap(view));
        binding.btnSelectTo.setOnClickListener((View view) -> selectLater(view));

        // Assigned before the date view gets its click listener, so a picker can never start with
        // a null listener.
        this.dateListener = (date) -> onReturnDateSelected(date);
        binding.pickupDate.setOnClickListener((View view) -> showDatePicker(view));
        mapFragment.getMapAsync((googleMap) -> onMapReady(googleMap));

        if (this.title != null && this.title.length() > 0) {
            if (this.currentLocation != null) {
                setDestination(
                        this.title,
                        "",
                    this.currentLocation.getLatitude(),
                    this.currentLocation.getLongitude()
                );
            }
        }
        return root;
    }

    /**
     * Bound to btnSelectTo; clears any error message and reports selection code 1.
     */
    private void selectLater(View view) {
        binding.errorLayout.setVisibility(View.GONE);
        selectionCallback.onSelectionMade(1);
    }

    /**
     * Each click builds a new TimePickerHandler, so its calendar starts empty and the dialog opens
     * at the current time, not at the previous choice.
     */
    private void setupTimePicker(TextView textView, Context context) {
        textView.setOnClickListener((View view) -> openTimePicker(textView, context, view));
    }

    private void openTimePicker(TextView textView, Context context, View v) {
        TimePickerHandler selectTimeHandler = new TimePickerHandler(textView, context);
        selectTimeHandler.show();
    }

    public interface SelectionListener {
        void onSelectionMade(int selection);
    }
    public interface TimeSelectedListener {
        void onTimeSelected(long epochSeconds);
    }

    /**
     * The map lifecycle calls go to the SupportMapFragment found in onCreateView, so they need a
     * created view.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
        this.hideLoading();
    }

    @Override
    public void onResume() {
        // Once the map is ready, each resume frames the camera again at once, with the origin
        // included.
        super.onResume();
        mapFragment.onResume();
        if (mapReady) {
            adjustCamera(false, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    public void hideLoading() {
        // Hides the error layout, which is the same layout that showMessage shows.
        binding.errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The route area, which the camera frames while no address marker is shown.
     */
    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public void setSelectionListener(SelectionListener callback) {
        this.selectionCallback = callback;
    }

    public void setTimeListener(TimeSelectedListener callback) {
        this.timeCallback = callback;
    }

    /**
     * Opens a time dialog for one text view and, when the user confirms, writes the chosen time
     * into the text view and into the outer fragment's timeCalendar.
     */
    public class TimePickerHandler implements TimePickerDialog.OnTimeSetListener {
        private final TextView textView;
        private final Context context;

        private Calendar calendar;
        private java.text.DateFormat timeFormat;

        TimePickerHandler(TextView textView, Context context) {
            this.textView = textView;
            this.context = context;
        }

        public void show() {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            boolean is24HourView = DateFormat.is24HourFormat(getActivity());

            // The dialog uses the 24-hour format when the device is set to it, and reports back to
            // onTimeSet of this handler.
            new TimePickerDialog(context, R.style.MaterialDatePickerTheme, this, hour, minute, is24HourView).show();
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            if (timeFormat == null) {
                timeFormat = DateFormat.getTimeFormat(getActivity());
            }

            // Resets the calendar to the Clock's current moment before applying the picked hour
            // and minute, so the date part is today; getSelectedDateTime later reads only hour and
            // minute from it.
            long asap = Clock.getInstance().now();
            Date asapDate = new Date(asap);

            calendar.setTime(asapDate);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            String timeString = timeFormat.format(calendar.getTime());
            // Shares this handler's calendar object rather than a copy.
            timeCalendar = calendar;

            // An empty formatted time puts the ASAP label back, so confirmSelection uses the
            // current time; otherwise the select label turns on the picked date and time path.
            if (timeString.length() > 0) {
                binding.btnPickupTime.setText(selectLabel);
                textView.setText(timeString);

                int black = ContextCompat.getColor(getActivity(), R.color.black);
                binding.pickupTime.setTextColor(black);
            }
            else {
                binding.btnPickupTime.setText(asapLabel);
            }
        }
    }

}
