/*
 * Keeps a zoom matrix on top of a centre-fit of the drawable. Pinches scale it about the fingers'
 * focus point, and one-finger drags translate it while zoomed. After each change applyZoom
 * rebuilds the fit and switches the view to matrix scaling. The scale field tracks the total zoom,
 * kept between 1 and 5.
 */
package com.briverel.gcprint.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms its image with a pinch and pans the zoomed image with a drag.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1.0F;
    private static final float MAX_SCALE = 5.0F;

    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float scale = MIN_SCALE;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // factor is the clamped new scale divided by the old one. With scale 4 and a
                // gesture factor of 2, 8 is clamped to 5, so factor is 1.25 and scale becomes 5.
                float factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (scale == MIN_SCALE) {
                    // Back at full-out zoom, the reset also drops any leftover pan, so the image
                    // returns to its plain fitted place.
                    zoomMatrix.reset();
                }
                applyZoom();
                return true;
            }
        });
    }

    public float getScale() {
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, including the ones that begin a pinch.
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a zoomed image pans, and only with one finger.
                if (scale > MIN_SCALE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyZoom();
                }
                // The last position is updated even when no pan happens, so a drag after a pinch
                // starts from where the finger is now and does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void applyZoom() {
        // The zoom works on top of the fitted image that the view's own scale type gives.
        if (getDrawable() == null) {
            return;
        }
        Matrix fitted = new Matrix();
        // The fit is rebuilt from the current view size each time. A 1000x500 image in a 500x500
        // view is scaled by 0.5 and shifted down by 125.
        fitted.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // postConcat applies the zoom after the fit, so pinch focus points and drag distances are
        // in view coordinates.
        fitted.postConcat(zoomMatrix);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(fitted);
    }
}
