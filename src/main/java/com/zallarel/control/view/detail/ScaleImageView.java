/*
 * Pans and zooms the shown image by rewriting its image matrix on every touch event. When a
 * gesture starts, onTouchEvent copies the current matrix into savedMatrix. On each move it
 * rebuilds drawMatrix from that copy, so a translation or scale is measured from the gesture's
 * start and does not pile up event by event. The mode field records whether the current gesture is
 * a one-finger drag, a two-finger zoom or neither. startPoint, midPoint and startSpan hold the
 * anchors that each move is measured against.
 */
package com.zallarel.control.view.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ScaleImageView extends ImageView {

    /**
     * drawMatrix is the matrix applied to the view. savedMatrix is the copy taken at ACTION_DOWN
     * or when a second finger lands with enough spread.
     */
    public Matrix drawMatrix = new Matrix();
    public Matrix savedMatrix = new Matrix();

    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * 0 means no gesture is active, and ACTION_MOVE events then change nothing until the next
     * ACTION_DOWN or a second finger that qualifies for zoom.
     */
    public int mode = 0;

    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    public float startSpan = 1f;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // One finger drags the image, two fingers zoom it around their midpoint.
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            Log.d("Infor", "多点操作");
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starting from the view's current matrix keeps the image where the previous
                // gesture left it.
                drawMatrix.set(this.getImageMatrix());
                savedMatrix.set(drawMatrix);
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = spacing(event);

                // A span of 10 pixels or less gives an unsteady ratio, so such a second touch is
                // ignored and the mode stays as it was.
                if (startSpan > 10f) {
                    Log.d("Infor", "oldDist" + startSpan);
                    savedMatrix.set(drawMatrix);

                    float midX = event.getX(0) + event.getX(1);
                    float midY = event.getY(0) + event.getY(1);
                    midPoint.set(midX / 2, midY / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Resetting to the saved copy before translating makes the offset absolute
                    // from touch-down. Moving from (100,100) to (130,90) always gives a
                    // translation of (30,-10), however many move events came between.
                    drawMatrix.set(savedMatrix);
                    float dragX = event.getX() - startPoint.x;
                    float dragY = event.getY() - startPoint.y;
                    drawMatrix.postTranslate(dragX, dragY);
                } else if (mode == ZOOM) {
                    float newSpan = spacing(event);
                    if (newSpan > 10f) {
                        drawMatrix.set(savedMatrix);
                        // Ratio of the current finger distance to the starting one. If the fingers
                        // go from 200 to 300 pixels apart, the image scales by 1.5 around the
                        // midpoint fixed at the second touch.
                        float scale = newSpan / startSpan;
                        drawMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture, so the finger still down moves nothing
                // until all fingers lift and a fresh ACTION_DOWN arrives.
                mode = 0;
                break;
        }
        // Applied after every event, including ones that changed nothing.
        setImageMatrix(drawMatrix);

        // Consuming every event is what keeps the later MOVE and POINTER events coming to this
        // view.
        return true;

    }

    /**
     * Euclidean distance between pointers 0 and 1. Call it only while at least two pointers are
     * down.
     */
    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
