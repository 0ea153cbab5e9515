package com.belravel.nba.mobile.keepsake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.belravel.common.android.util.BitmapUtils;

/**
 * The keepsake editor's frame: the user's photo, which one finger moves and two fingers zoom, under
 * the keepsake's overlay, which stays fitted to the frame. The photo starts out filling the frame.
 * getKeepsakeMatrix maps the overlay onto the full-size photo as the user sees them together.
 */
public class PanZoomOverlayImageView extends View {

	private Bitmap background;
	// full-size photo pixels per background pixel (the photo is shown at a reduced sample size)
	private float backgroundScaleX = 1, backgroundScaleY = 1;
	// background pixels to view pixels, set when the photo is first placed, then moved and zoomed
	private final Matrix backgroundMatrix = new Matrix();
	private boolean backgroundPlaced;
	private Bitmap overlay;

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ScaleGestureDetector scaleDetector;
	private float lastFocusX, lastFocusY;
	private int lastPointerCount;

	public PanZoomOverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				backgroundMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				invalidate();
				return true;
			}
		});
	}

	/** A file Uri of the photo. */
	public void setBackgroundFromUri(Uri uri) {
		setBackgroundFromPath(uri.getPath());
	}

	/** Shows the photo at the largest sample size that still covers the screen. */
	public void setBackgroundFromPath(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
		int scale = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (scale * 2) >= screen) {
			scale *= 2;
		}
		background = BitmapUtils.decodeFile(path, scale);
		if (background != null) {
			backgroundScaleX = (float) bounds.outWidth / background.getWidth();
			backgroundScaleY = (float) bounds.outHeight / background.getHeight();
		}
		backgroundPlaced = false;
		invalidate();
	}

	public void setOverlay(Bitmap overlay) {
		this.overlay = overlay;
		invalidate();
	}

	/** Overlay pixels to full-size photo pixels. */
	public Matrix getKeepsakeMatrix() {
		placeBackground();
		Matrix viewToPhoto = new Matrix();
		backgroundMatrix.invert(viewToPhoto);
		viewToPhoto.postScale(backgroundScaleX, backgroundScaleY);
		Matrix matrix = overlayMatrix();
		matrix.postConcat(viewToPhoto);
		return matrix;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// one finger or the middle of two moves the photo
		int count = event.getPointerCount();
		int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			if (i == up) continue;
			x += event.getX(i);
			y += event.getY(i);
		}
		int fingers = up < 0 ? count : count - 1;
		x /= fingers;
		y /= fingers;
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && fingers == lastPointerCount) {
			backgroundMatrix.postTranslate(x - lastFocusX, y - lastFocusY);
			invalidate();
		}
		lastFocusX = x;
		lastFocusY = y;
		lastPointerCount = fingers;
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		placeBackground();
		if (background != null) canvas.drawBitmap(background, backgroundMatrix, paint);
		if (overlay != null) canvas.drawBitmap(overlay, overlayMatrix(), paint);
	}

	/** Scales the photo to fill the frame, centred, once the frame has a size. */
	private void placeBackground() {
		if (backgroundPlaced || background == null || getWidth() == 0 || getHeight() == 0) return;
		float scale = Math.max((float) getWidth() / background.getWidth(), (float) getHeight() / background.getHeight());
		backgroundMatrix.setScale(scale, scale);
		backgroundMatrix.postTranslate((getWidth() - background.getWidth() * scale) / 2, (getHeight() - background.getHeight() * scale) / 2);
		backgroundPlaced = true;
	}

	/** Overlay pixels to view pixels: the whole overlay, as large as fits, centred. */
	private Matrix overlayMatrix() {
		Matrix matrix = new Matrix();
		if (overlay == null) return matrix;
		float scale = Math.min((float) getWidth() / overlay.getWidth(), (float) getHeight() / overlay.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - overlay.getWidth() * scale) / 2, (getHeight() - overlay.getHeight() * scale) / 2);
		return matrix;
	}
}
