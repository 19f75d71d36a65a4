/*
 * Shows a bitmap through one image matrix, which fitImage resets to a centred fit and which touch
 * gestures then change by posting moves and pinch scales onto it. setImageDrawable stores the new
 * drawable's intrinsic size and refits only when that size differs from the last one, so a
 * same-sized replacement keeps the user's zoom and pan. A resize of the view always refits. The
 * original bitmap is a separate field that only setOriginalBitmap and resetBitmap change.
 */
package com.garsalin.certificates.photo.view.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose image fits the view centred and can be zoomed with two fingers and dragged with
 * one, through the image matrix. It also keeps the original bitmap that beauty passes start from.
 */
public class SuperImageView extends AppCompatImageView {
    /**
     * Fitting and gestures edit this one matrix, and gestures post onto it, so a drag or pinch
     * builds on the fit instead of replacing it.
     */
    private final Matrix matrix = new Matrix();
    private Bitmap originalBitmap;
    /**
     * Intrinsic size of the last drawable, 0 for none; it is used both to spot a size change and
     * as the source rect of the fit.
     */
    private int drawableWidth;
    private int drawableHeight;
    private float lastX;
    private float lastY;
    /**
     * Finger spread at the previous pinch step; while it is 0 the first pinch move only records a
     * spread and does not scale.
     */
    private float lastDistance;

    public SuperImageView(Context context) {
        this(context, null);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With MATRIX the view draws the drawable through the image matrix as given, so placement
        // comes only from fitImage and the gestures.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * The bitmap shown now, or null.
     */
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        // Any other drawable, such as a ColorDrawable, or no drawable at all, gives null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    /**
     * Shows the bitmap and makes it the original too.
     */
    public void resetBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        // The bitmap is shown before it is stored as the original, so both fields then refer to
        // the same bitmap object.
        originalBitmap = bitmap;
    }

    /**
     * A drawable of the same size as the last one (a beauty pass, an erased copy) keeps the zoom;
     * any other is fitted anew.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // No drawable counts as 0x0, so clearing the image and then setting one of the old size
        // still refits.
        int width = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int height = drawable == null ? 0 : drawable.getIntrinsicHeight();
        // A 295x413 beauty pass replacing a 295x413 photo keeps the matrix; a 590x826 bitmap
        // refits.
        if (width != drawableWidth || height != drawableHeight) {
            drawableWidth = width;
            drawableHeight = height;
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on the first layout too, which is where a drawable set earlier gets its first fit;
        // any zoom is lost.
        fitImage();
    }

    private void fitImage() {
        // Waits until both sizes are known: a drawable set before layout sees a 0 width here and
        // is fitted later from onSizeChanged.
        if (drawableWidth <= 0 || drawableHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER uses the smaller of the two ratios and centres along the other axis: 295x413 into
        // 442x619 gives min(1.4983, 1.4988) = 1.4983, so the image spans about 442x618.8 with
        // about 0.1 px above and below.
        matrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Sets the baseline spread so the first two-finger move scales by the change from
                // here.
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the drag continues from a finger that stays, so the next
                // one-finger move does not jump: if pointer 0 leaves, pointer 1 is used, otherwise
                // pointer 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    // Skips the division when the spread was 0, as when two fingers land on the
                    // same point.
                    if (lastDistance > 0) {
                        // Fingers 100 px apart moving to 120 px give a scale of 1.2 about their
                        // midpoint.
                        float scale = distance / lastDistance;
                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                } else {
                    // The move since the last event: from (10,10) to (25,4) shifts the image by
                    // (15,-6).
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                setImageMatrix(matrix);
                break;
            default:
                break;
        }
        // Returns true for every event so the view keeps getting the later events of the gesture.
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
