package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The camera step of a ticket's "camera" link, opened by the ticket list with the ticket under
 * "product" and, when a start is stamped, "STAMP_ACTION" = "start". The app has no camera capture
 * here: the step ends at once as cancelled, and the list only clears its guard on the result.
 */
public class CaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
