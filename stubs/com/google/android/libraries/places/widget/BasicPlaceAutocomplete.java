// Stand-in for the Places autocomplete screen (needs Google's host), ahead of places on the test
// class path: the intent it builds opens nothing real; a test answers it with a result intent
// whose PLACE extra is the place the user picked.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class BasicPlaceAutocomplete {
    public static final String PLACE = "place";

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(PLACE);
    }

    public static Status getResultStatusFromIntent(Intent intent) {
        return new Status(13, "autocomplete failed");
    }

    public static final class IntentBuilder {
        private String query = "";

        public IntentBuilder setInitialQuery(String query) {
            this.query = query;
            return this;
        }

        public IntentBuilder setLocationBias(LocationBias bias) {
            return this;
        }

        public IntentBuilder setCountries(List<String> countries) {
            return this;
        }

        public IntentBuilder setTypesFilter(List<String> types) {
            return this;
        }

        public Intent build(Context context) {
            return new Intent("com.google.android.libraries.places.widget.AUTOCOMPLETE").putExtra("query", query);
        }
    }
}
