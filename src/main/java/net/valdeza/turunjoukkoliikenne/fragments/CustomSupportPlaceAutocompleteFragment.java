/*
 * Fragment wrapping a location text field that opens the Google Places autocomplete screen when
 * tapped and hands the chosen place back. The host must set the bounds used as location bias
 * before the field is tapped. It may also set a listener that receives the selected place. The
 * result callback writes the place's formatted address into the field and then notifies the
 * listener.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import app.binding.CustomPlaceAutocompleteBinding;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceTypes;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.BasicPlaceAutocomplete;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Arrays;

import net.payiq.vilkku.R;

public class CustomSupportPlaceAutocompleteFragment extends Fragment
{
    private CustomPlaceAutocompleteBinding binding;

    private LatLngBounds locationBounds;
    private PlaceSelectionListener placeSelectionListener;

    /**
     * Registered in the constructor because AndroidX requires result launchers to be registered
     * before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> autocompleteLauncher;

    public CustomSupportPlaceAutocompleteFragment()
    {
        this.autocompleteLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPlaceResult);
    }

    /**
     * Only a RESULT_OK result that carries data yields a place; the error code is only logged, and
     * any other result is ignored.
     */
    private void onPlaceResult(ActivityResult result)
    {
        if(result.getResultCode() == Activity.RESULT_OK)
        {
            Intent i = result.getData();
            if(i != null)
            {
                Place place = BasicPlaceAutocomplete.getPlaceFromIntent(i);
                Log.i("CustomAutocompleteFrag", "Place: " + place.getDisplayName() + ", " + place.getId());
                // The field is updated before the listener runs, so a listener reading the field
                // sees the new address; a place without a formatted address leaves the text
                // unchanged.
                if(place.getFormattedAddress() != null)
                    setSearchText(place.getFormattedAddress());
                if(placeSelectionListener != null)
                    placeSelectionListener.onPlaceSelected(place);
            }
        }

        // Result code 2 carries an error status from the autocomplete activity
        else if(result.getResultCode() == 2 && result.getData() != null)
        {
            Log.i("CustomAutocompleteFrag", BasicPlaceAutocomplete.getResultStatusFromIntent(result.getData()).getStatusMessage());
        }
    }

    private void launchAutocomplete()
    {
        // Places is initialized on the first search with the key from resources, and later
        // searches skip the initialization.
        String googlePlacesKey = getString(R.string.google_places_key);

        if (!Places.isInitialized())
            Places.initializeWithNewPlacesApiEnabled(getActivity(), googlePlacesKey);

        // The search starts from the text already in the field, is biased to locationBounds and is
        // restricted to country code FI and to address types; setLocationBounds must have been
        // called before this, because its corners are read here.
        Intent intent = new BasicPlaceAutocomplete.IntentBuilder()
            .setInitialQuery(binding.editLocation.getText().toString())
            .setLocationBias(RectangularBounds.newInstance(locationBounds.southwest, locationBounds.northeast))
            .setCountries(Arrays.asList("FI"))
            .setTypesFilter(Arrays.asList(PlaceTypes.ADDRESS))
            .build(getActivity());

        autocompleteLauncher.launch(intent);
    }

    /**
     * The update is skipped when the bound text field is absent.
     */
    public void setSearchText(CharSequence text)
    {
        if (binding.editLocation != null)
            binding.editLocation.setText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = CustomPlaceAutocompleteBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        binding.editLocation.setOnClickListener(this::onSearchClick);

        return root;
    }

    public void setLocationBounds(LatLngBounds locationBounds)
    {
        this.locationBounds = locationBounds;
    }

    public void setPlaceSelectionListener(PlaceSelectionListener listener)
    {
        this.placeSelectionListener = listener;
    }

    private void onSearchClick(View v)
    {
        launchAutocomplete();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}
