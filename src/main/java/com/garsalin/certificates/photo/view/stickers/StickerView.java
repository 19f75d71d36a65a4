/*
 * Keeps an ordered list of stickers, each a drawable positioned by its own matrix, and draws them
 * in list order. A new sticker is fitted and centred at once, or in onSizeChanged while the view
 * has no size yet. A touch is hit-tested through each matrix's inverse, and the hit sticker
 * becomes current. Moves then change only that sticker's matrix. createBitmap renders the same
 * stickers without the selection frame.
 */
package com.garsalin.certificates.photo.view.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds drawable stickers over a photo. One finger selects and drags a sticker, two fingers scale
 * it. A locked view ignores touches and draws no selection frame.
 */
public class StickerView extends View {

    public interface OnStickerSizeChangeListener {
        void onSizeChange(int size);
    }

    /**
     * A drawable placed by its matrix. placed is false until the view has a size to centre it in.
     */
    public static class Sticker {
        /**
         * Not final: updateStickerByIndex swaps the drawable in place and keeps the matrix, so the
         * new drawable takes the old one's position and scale.
         */
        private Drawable drawable;
        private final Matrix matrix = new Matrix();
        private boolean placed;

        public Sticker(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        /**
         * Intrinsic sizes are clamped to 1, so a drawable without one (reported as -1) still gets
         * a frame, and place never divides by zero.
         */
        private int width() {
            return Math.max(drawable.getIntrinsicWidth(), 1);
        }

        private int height() {
            return Math.max(drawable.getIntrinsicHeight(), 1);
        }

        /**
         * Maps the touch back into the drawable's own coordinates, so a sticker is hit exactly
         * where it is drawn. With scale 2 and translate 100, touch (300,100) maps to (100,0),
         * which lies inside a 200x200 drawable.
         */
        private boolean contains(float x, float y) {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] point = {x, y};
            inverse.mapPoints(point);
            return point[0] >= 0 && point[0] <= width() && point[1] >= 0 && point[1] <= height();
        }

        private void draw(Canvas canvas) {
            canvas.save();
            canvas.concat(matrix);
            // Bounds are set in the drawable's own space; the concatenated matrix does all the
            // moving and scaling.
            drawable.setBounds(0, 0, width(), height());
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * List order is drawing order: the last sticker is drawn on top and is hit first.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker currentSticker;
    private boolean locked;
    private OnStickerSizeChangeListener onStickerSizeChangeListener;
    private float lastX;
    private float lastY;
    /**
     * Finger spacing at the previous two-finger event; its ratio to the new spacing gives each
     * scale step.
     */
    private float lastDistance;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setCurrentSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setOnStickerSizeChangeListener(OnStickerSizeChangeListener listener) {
        onStickerSizeChangeListener = listener;
    }

    /**
     * Adds a sticker centred in the view, fitted inside it, and selects it.
     */
    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        // With no view size yet, place returns early and onSizeChanged places the sticker later.
        place(sticker);
        currentSticker = sticker;
        notifySizeChange();
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        notifySizeChange();
        invalidate();
    }

    /**
     * The index counts stickers in the order they were added; an index out of range throws from
     * the list.
     */
    public void updateStickerByIndex(int index, Drawable drawable) {
        stickers.get(index).drawable = drawable;
        invalidate();
    }

    /**
     * The stickers alone on a transparent bitmap of the view's size.
     */
    public Bitmap createBitmap() {
        // Clamped to 1 pixel, because a bitmap of zero size cannot be created before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    private void notifySizeChange() {
        if (onStickerSizeChangeListener != null) {
            onStickerSizeChangeListener.onSizeChange(stickers.size());
        }
    }

    private void place(Sticker sticker) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio makes the whole sticker fit. A 200x100 drawable in a 1000x800 view
        // gets min(5, 8) = 5, so it becomes 1000x500 and is shifted by (0, 150) to centre it.
        float scale = Math.min((float) getWidth() / sticker.width(), (float) getHeight() / sticker.height());
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.width() * scale) / 2, (getHeight() - sticker.height() * scale) / 2);
        sticker.placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only unplaced stickers are placed, so a resize keeps positions the user has set.
        for (Sticker sticker : stickers) {
            if (!sticker.placed) {
                place(sticker);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (!locked && currentSticker != null) {
            // The frame is the drawable's bounds mapped through its matrix, so it follows the
            // sticker's moves and scale.
            RectF frame = new RectF(0, 0, currentSticker.width(), currentSticker.height());
            currentSticker.matrix.mapRect(frame);
            canvas.drawRect(frame, borderPaint);
        }
    }

    /**
     * A touch that misses every sticker is not taken, so views below still get it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here hands the whole gesture to the views below.
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker touched = null;
                // Searches from the last-added sticker, so the topmost one wins where stickers
                // overlap.
                for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        touched = stickers.get(i);
                    }
                }
                if (touched == null) {
                    return false;
                }
                setCurrentSticker(touched);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starting spacing for the pinch; scaling begins with the next move.
                lastDistance = distance(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left down keeps dragging from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker == null) {
                    return true;
                }
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    // Spacing going from 200 to 300 scales by 1.5 about the midpoint of the first
                    // two fingers. The step is skipped when the previous spacing was zero,
                    // avoiding a division by zero.
                    if (lastDistance > 0) {
                        float scale = distance / lastDistance;
                        currentSticker.matrix.postScale(scale, scale,
                                (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                } else {
                    // Moves the sticker by the change since the last event in view pixels, since
                    // postTranslate applies after the existing scale.
                    currentSticker.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            default:
                // Other actions, such as up and cancel, are accepted without change, and the
                // selection stays.
                return true;
        }
    }

    /**
     * Only the first two pointers are measured.
     */
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
