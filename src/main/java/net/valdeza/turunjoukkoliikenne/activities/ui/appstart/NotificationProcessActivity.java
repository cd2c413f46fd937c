/*
 * Acts as a short-lived entry point for notification taps: it shows the loading background and
 * then sends the user on. A valid SDK session opens MainActivity with the FAST_LOGIN extra set to
 * true; otherwise AppStartActivity is opened. Both intents clear the existing task, and this
 * activity finishes at once.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.NetworkPolicy;

import app.common.ImageLoader;
import app.core.PaymentSdk;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

/**
 * Process notifcations
 */

public class NotificationProcessActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.loading_layout);
    ImageView view = findViewById(R.id.loadingBackgroundImage);
    // Loads the background with an offline-only network policy, so the image comes only from
    // cache.
    ImageLoader.loadImage(this,view, "background_login", NetworkPolicy.OFFLINE);
    if (PaymentSdk.getInstance().isSessionValid()) {
      Intent mainIntent = new Intent(this, MainActivity.class);
      // NEW_TASK with CLEAR_TASK makes the started activity the only one in a fresh task.
      mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      mainIntent.putExtra("FAST_LOGIN", true);
      startActivity(mainIntent);
    }
    else {
      //open app start if no session
      Intent i = new Intent(this, AppStartActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i);
    }
    // Finishes in both branches, so this screen never stays on the back stack.
    finish();
  }
}
