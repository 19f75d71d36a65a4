package com.garsalin.certificates.photo.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.base.BaseActivity;

import lib.common.base.util.DensityUtil;

/**
 * Erases parts of EditActivity.sharedBitmap to transparent with a finger. "完成" hands the result
 * back through the same field with RESULT_OK; back leaves it unchanged.
 */
public final class EraserActivity extends BaseActivity {
    private Bitmap erasedBitmap;
    private Canvas eraserCanvas;
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eraser;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(R.id.topbar);
        topBar.setTitle("橡皮擦");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        if (EditActivity.sharedBitmap == null) {
            finish();
            return;
        }
        erasedBitmap = EditActivity.sharedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // a JPG-based photo has no alpha: erased parts must show the background, not black
        erasedBitmap.setHasAlpha(true);
        eraserCanvas = new Canvas(erasedBitmap);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);

        final ImageView imageView = findViewById(R.id.iv_eraser);
        imageView.setImageBitmap(erasedBitmap);
        imageView.setOnTouchListener((v, event) -> {
            // view coordinates back to bitmap pixels through the fitted image matrix
            Matrix inverse = new Matrix();
            imageView.getImageMatrix().invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                eraserPaint.setStrokeWidth(inverse.mapRadius(DensityUtil.dp2px(20)));
                eraserCanvas.drawPoint(point[0], point[1], eraserPaint);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                eraserCanvas.drawLine(lastX, lastY, point[0], point[1], eraserPaint);
            }
            lastX = point[0];
            lastY = point[1];
            imageView.invalidate();
            return true;
        });

        topBar.addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener(v -> {
            EditActivity.sharedBitmap = erasedBitmap;
            setResult(RESULT_OK);
            finish();
        });
    }
}
