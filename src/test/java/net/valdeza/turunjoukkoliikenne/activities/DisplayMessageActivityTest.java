package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.payiq.vilkku.R;

@RunWith(RobolectricTestRunner.class)
public class DisplayMessageActivityTest {

    @Test
    public void aFailureShowsItsTextWithTheXMarkAndClosesAfterItsTimeOut() {
        DisplayMessageActivity activity = Robolectric.buildActivity(DisplayMessageActivity.class, new Intent()
                .putExtra("displayTxt", "Payment failed").putExtra("checkMark", true)
                .putExtra("statusTxt", false).putExtra("timeOut", 1500)).setup().get();
        assertEquals("Payment failed", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertEquals(activity.getString(R.string.X_mark), ((TextView) activity.findViewById(R.id.checkMark)).getText().toString());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }
}
