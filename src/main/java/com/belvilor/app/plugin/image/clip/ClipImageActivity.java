/*
 * Crop screen that lets the user pan and pinch a picture until the part to keep fills a centered
 * square, then saves that square as a .jpg file in the cache directory. onCreate decodes the
 * picture at reduced size, rotates it by the degree read from the file and puts it in a ClipView.
 * The finish button asks the view for a fixed-size square, writes it and returns its path under
 * "crop_image". ClipView keeps one Matrix from picture to screen coordinates: sizing sets it,
 * drags and pinches post changes to it, keepFrameCovered corrects it after each change, and both
 * drawing and clipping read it.
 */
package com.belvilor.app.plugin.image.clip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.app.R;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ViewCaptureUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：拖动、缩放图片使要保留的部分落在中间的方框内，完成后把方框内的部分保存为
 * 正方形图片，路径放在结果的 "crop_image" 中。
 */
public class ClipImageActivity extends BaseActivity {

    private static final String EXTRA_PATH = "image_path";

    /** 输出图片的边长 */
    private static final int OUTPUT_SIZE = 480;

    private ClipView clipView;

    /**
     * Passes the source path to the new screen; the result comes back through the host's activity
     * result for requestCode.
     */
    public static void startForResult(ActivityHost fragment, String imagePath, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ClipImageActivity.class);
        intent.putExtra(EXTRA_PATH, imagePath);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_activity_clip_image);
        setTitleRes(R.string.media_clip_title);

        String path = getIntent().getStringExtra(EXTRA_PATH);
        // Requests a sampled decode bounded by 1600 by 1600; a missing path or a failed decode
        // closes the screen with a failure toast.
        Bitmap bitmap = path == null ? null : ViewCaptureUtils.decodeSampledBitmap(path, 1600, 1600);
        if (bitmap == null) {
            showToastRes(R.string.media_clip_fail);
            finish();
            return;
        }
        // Rotation is applied before the view is built, so the frame and matrix work on the
        // upright picture.
        bitmap = ViewCaptureUtils.rotateBitmap(bitmap, ViewCaptureUtils.readRotationDegree(path));

        clipView = new ClipView(this, bitmap);
        ((ViewGroup) findViewById(R.id.layout_clip_container)).addView(clipView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addTextButton(R.string.common_btn_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A timestamp-named file in the app cache directory, so repeated crops do not
                // overwrite each other.
                String out = new File(AppEnvInitializer.getInstance().getCacheDirPath(), "clip_" + System.currentTimeMillis() + ".jpg").getPath();
                try (FileOutputStream os = new FileOutputStream(out)) {
                    // The square is rendered at 480 pixels per side and encoded with 90 as the
                    // second argument.
                    os.write(ViewCaptureUtils.bitmapToBytes(clipView.clip(OUTPUT_SIZE), 90));
                } catch (IOException e) {
                    Logger.logException(e);
                    // On a write error the screen stays open, so the user can press finish again.
                    showToastRes(R.string.media_clip_fail);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("crop_image", out));
                finish();
            }
        });
    }

    /**
     * 显示图片与中间的裁剪框；图片可拖动、双指缩放，始终盖满裁剪框
     */
    private static class ClipView extends View {

        private final Bitmap bitmap;
        /**
         * Maps bitmap coordinates to view coordinates; every gesture edits it in place.
         */
        private final Matrix matrix = new Matrix();
        /**
         * The crop square in view coordinates, set in onSizeChanged.
         */
        private final RectF frame = new RectF();
        private final Paint maskPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector scaleDetector;
        /**
         * Last pointer position, used to turn move events into translation deltas.
         */
        private float lastX;
        private float lastY;

        ClipView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            maskPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    // Scales about the fingers' focus point, then pulls the picture back over the
                    // frame if it became too small or moved off.
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    keepFrameCovered();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The square's side is 80% of the shorter view side; a 1080 by 1920 view gives side
            // 864 and a frame of 108, 528, 972, 1392.
            float side = Math.min(w, h) * 0.8f;
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            // 初始：图片按短边盖满裁剪框，居中
            float scale = side / Math.min(bitmap.getWidth(), bitmap.getHeight());
            matrix.setScale(scale, scale);
            // Centers the picture on the frame: with the numbers above, x = 540 - 576 = -36 and y
            // = 960 - 432 = 528, so the picture fills the frame height exactly.
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                    frame.centerY() - bitmap.getHeight() * scale / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event goes to the detector first, so isInProgress is current when a move is
            // handled below.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When one of two fingers lifts, the remaining finger's position becomes the
                    // reference, so the next single-finger move does not jump.
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(keep);
                    lastY = event.getY(keep);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are ignored during a pinch or with several fingers, but the reference
                    // is still updated so that dragging resumes without a jump.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepFrameCovered();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * 图片不能小于裁剪框，也不能移出裁剪框
         */
        private void keepFrameCovered() {
            RectF rect = imageRect();
            // First enlarges about the frame center until both sides cover the frame; a width of
            // 800 against a frame of 864 gives 864 / 800 = 1.08.
            if (rect.width() < frame.width() || rect.height() < frame.height()) {
                float scale = Math.max(frame.width() / rect.width(), frame.height() / rect.height());
                matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
                rect = imageRect();
            }
            // Then shifts an edge back: if the left edge lies inside the frame, e.g. 150 against
            // 108, dx = -42; otherwise the right edge is checked the same way, and dy follows the
            // same rule vertically.
            float dx = rect.left > frame.left ? frame.left - rect.left : rect.right < frame.right ? frame.right - rect.right : 0;
            float dy = rect.top > frame.top ? frame.top - rect.top : rect.bottom < frame.bottom ? frame.bottom - rect.bottom : 0;
            matrix.postTranslate(dx, dy);
            // Redraws after every correction, even when nothing moved.
            invalidate();
        }

        private RectF imageRect() {
            // Builds a new rectangle on each call holding the picture's current bounds on screen.
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
            return rect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            Path mask = new Path();
            // EVEN_ODD fills only the area covered by exactly one rectangle, so everything outside
            // the frame is darkened and the frame stays clear.
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mask.addRect(frame, Path.Direction.CW);
            canvas.drawPath(mask, maskPaint);
            canvas.drawRect(frame, framePaint);
        }

        /**
         * @return 裁剪框内的图片，边长 size
         */
        Bitmap clip(int size) {
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // Copies the screen matrix, moves the frame's top-left to the origin, then scales
            // frame size to output size; with side 864 and size 480, each axis scales by about
            // 0.556.
            Matrix m = new Matrix(matrix);
            m.postTranslate(-frame.left, -frame.top);
            m.postScale(size / frame.width(), size / frame.height());
            // Bitmap filtering smooths the scaled result.
            new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        }
    }
}
