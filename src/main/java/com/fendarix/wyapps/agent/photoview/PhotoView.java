/*
 * Combines two matrices into the one the ImageView draws with: base fits the drawable into the
 * view, and zoom holds the user's pinch and drag in view coordinates. reset rebuilds base and
 * clears zoom whenever the drawable or the size changes, and apply must follow any change to
 * either matrix.
 */
package com.fendarix.wyapps.agent.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for a full-size picture: the picture is fitted and centred, and can be zoomed with
 * two fingers (1x-4x) and moved while zoomed. A tap still reaches the click listener.
 */
public class PhotoView extends ImageView {

    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    /**
     * Total zoom so far, kept between 1 and 4 so each pinch can be clamped without reading the
     * matrix back.
     */
    private float scale = 1f;
    private float lastX, lastY;
    private boolean moved;
    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // setImageMatrix only takes effect with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the new total, then derives the step actually applied: at scale 3.5 a
                // factor of 1.5 would give 5.25, so next is 4 and factor becomes 4 / 3.5 ≈ 1.14.
                float next = Math.max(1f, Math.min(4f, scale * factor));
                factor = next / scale;
                scale = next;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                moved = true;
                apply();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /** Fits the picture into the view, centred, and drops any zoom. */
    private void reset() {
        zoom.reset();
        scale = 1f;
        base.reset();
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        // Leaves base as identity when there is no drawable, the view has no size yet, or the
        // drawable has no intrinsic size (a ColorDrawable reports -1).
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            // Fits the whole picture: a 2000x1000 picture in a 1080x1920 view gets s = min(0.54,
            // 1.92) = 0.54, is drawn at 1080x540 and is moved down (1920 - 540) / 2 = 690.
            float s = Math.min(vw / dw, vh / dh);
            base.postScale(s, s);
            base.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
        }
        apply();
    }

    private void apply() {
        shown.set(base);
        // postConcat applies zoom after base, so zoom's focus points and offsets are in view
        // pixels.
        shown.postConcat(zoom);
        setImageMatrix(shown);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only when zoomed in, with one finger and no pinch underway; lastX and
                // lastY are updated on every move so the next step never jumps.
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    moved = true;
                    apply();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
