/*
 * Shows a single image, loaded with Picasso from the "ImageUrl" extra, in a zoomable view, and
 * toggles its zoom between 1x and 2x on double tap. A timestamp throttles the toggle, because
 * onDoubleTapEvent is called for several touch events within one double-tap gesture.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.ImageZoomBinding;

import com.squareup.picasso.Picasso;

public class ImageZoomActivity extends AppCompatActivity {

	private ImageZoomBinding binding;
	/**
	 * Milliseconds of the last toggle; starting at 0 lets the first double tap always toggle.
	 */
	private long lastTapTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		binding = ImageZoomBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String url = extras.getString("ImageUrl", "");
			if (!url.isEmpty()) {
				// A missing or empty URL leaves the view without an image.
				Picasso.get().load(url).into(binding.imageView);
			}
		}

		binding.imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				long thisTapTime = System.currentTimeMillis();

				// allow new double tap only every 500 ms.
				if (Math.abs(thisTapTime - lastTapTime) > 500) {
					lastTapTime = thisTapTime;
					// Any zoom above 1 resets to 1.0. At exactly 1.0 or below the zoom goes to
					// 2.0, so 2.0 goes to 1.0 and 1.0 goes to 2.0.
					if (binding.imageView.getCurrentZoom() > 1.0) {
						binding.imageView.setZoom((float) 1.0);
					} else {
						binding.imageView.setZoom((float) 2.0);
					}
				}
				return false;
			}

		});
	}

}
