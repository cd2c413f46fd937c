/*
 * Shows part of a bitmap that the user can pinch to resize and drag to move. visibleRect is the
 * region of the bitmap being shown. Pinch gestures change its size through zoomLevel, and scroll
 * gestures shift it. onDraw then stretches that region to the view's width. The isScaling flag,
 * set by the scale listener, keeps scroll handling off while a pinch is in progress.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class TouchScaleImageView extends AppCompatImageView {
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private float zoomLevel = 1f;
	private float imageWidth;
	private float imageHeight;
	private final Matrix imageMatrix = new Matrix();
	private boolean isScaling = false;

	// Flag for initialization of rectangles.
	private boolean isInitialized = false;

	// Rect representing the view area on screen.
	private final RectF viewBounds = new RectF();

	// Rect containing entire 'bitmap'
	private final Rect bitmapBounds = new Rect();

	// Rect that is part of the bitmap and the one that is shown
	private final Rect visibleRect = new Rect();


	public TouchScaleImageView(Context context) {
		super(context);
		initDetectors(context);
	}

	public TouchScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDetectors(context);
	}

	public TouchScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initDetectors(context);
	}

	private void initDetectors(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		gestureDetector = new GestureDetector(context, new ScrollListener());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = this.getDrawable();
		// The drawable must be a BitmapDrawable, because any other type fails this cast.
		Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

		// Sizes are taken from the first bitmap drawn only, and later drawable changes do not
		// reset them.
		if( !isInitialized ) {
			isInitialized = true;
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			bitmapBounds.set(0, 0, (int)imageWidth, (int)imageHeight);
			visibleRect.set(0, 0, (int) imageWidth, (int) imageHeight);
		}

		// Requested rectangle width and height are clamped to actual bitmap size.
		float rectangleWidth = (visibleRect.width() > imageWidth) ? imageWidth : visibleRect.width();
		float rectangleHeight = (visibleRect.height() > imageHeight) ? imageHeight : visibleRect.height();

		// Scale the view-space rectangle same as picture size was scaled.
		float pictureWidth = getWidth();
		float pictureHeight = getHeight();
		// The rectangle is fitted to the view width while keeping its aspect ratio. For example, a
		// 540×200 region in a 1080-wide view gives a coefficient of 2.0 and a destination height
		// of 400, anchored at the top-left.
		float resizeCoeff = pictureWidth / rectangleWidth;
		float rectHeightScaled = rectangleHeight * resizeCoeff;
		viewBounds.set(0, 0, pictureWidth, rectHeightScaled);

		// Draws only the visibleRect part of the bitmap, scaled into viewBounds.
		canvas.drawBitmap(bitmap, visibleRect, viewBounds, null );

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The scale detector sees every event, so it can detect when a pinch starts. Scroll
		// handling is skipped while isScaling is set.
		scaleDetector.onTouchEvent(event);
		if( !isScaling ) {
			gestureDetector.onTouchEvent(event);
		}
		this.setScaleType(ImageView.ScaleType.MATRIX);

		// Consuming every event keeps the full touch sequence flowing to the detectors.
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector scaleDetector) {

			float focusX = scaleDetector.getFocusX();
			float focusY = scaleDetector.getFocusY();

			// At exactly 1.0, the base size switches from bitmap pixels to the view's size. Later
			// zoom steps then divide the view dimensions.
			if (zoomLevel == 1.0) {
				imageWidth = getWidth();
				imageHeight =getHeight();
			}

			zoomLevel *= scaleDetector.getScaleFactor();
			// The zoom is clamped to 0.9–1.4. For example, 1.3 × 1.2 = 1.56 becomes 1.4.
			zoomLevel = Math.max(0.9f, Math.min(zoomLevel, 1.4f));

			int centerX = visibleRect.centerX();
			int centerY = visibleRect.centerY();

			// Check if focus is inside view area 'viewBounds'
			if (viewBounds.contains(focusX, focusY)) {
				float translateX = -focusX / 2;
				float translateY = -focusY / 2;
			}

			// These become the width and height; left and top stay. For example, 1000 at
			// zoom 1.25 gives 1000 / 1.25 = 800.
			float newWidth = imageWidth / zoomLevel;
			float newHeight = imageHeight / zoomLevel;
			visibleRect.set(
					visibleRect.left,
					visibleRect.top,
					(int) (visibleRect.left + newWidth),
					(int) (visibleRect.top + newHeight)
			);
			// Requests a redraw so that onDraw applies the new rectangle.
			invalidate();
			return true;
		}

		@Override
		public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
			// Scroll handling stays off from here until onScaleEnd clears the flag.
			isScaling = true;
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
			isScaling = false;
			super.onScaleEnd(detector);
		}
	}

	private class ScrollListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Scroll distances are in view pixels but are applied directly to bitmap coordinates,
			// with fractions truncated. The rectangle is not kept inside the bitmap bounds.
			visibleRect.offset((int)distanceX, (int)distanceY);
			invalidate();
			return true;
		}
	}

}
