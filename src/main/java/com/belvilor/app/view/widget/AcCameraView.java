/*
 * Shows the back camera's preview in a TextureView and reports its lifecycle through
 * StatusReporter. When the surface texture becomes available, it opens the first back-facing
 * camera and rotates the preview 90 degrees. It then picks a supported preview size whose rotated
 * aspect ratio is nearest to dstRate, resizes the view to match and starts the preview. When the
 * texture is destroyed, it stops and releases the camera. The camera lives only between these two
 * callbacks, so setDstRate and setStatusReporter take effect only if called before the surface
 * becomes available.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

import com.belvilor.app.util.Logger;
import lib.common.base.util.CollectionUtils;

import java.util.List;

/**
 * 相机参考布局
 */

public class AcCameraView extends TextureView implements TextureView.SurfaceTextureListener {
    /** camera init. */
    public static final int STATUS_IDLE = 0;

    /** camera started. */
    public static final int STATUS_STARTED = 1;

    /** camera failed. */
    public static final int STATUS_FAILED = -1;

    /** camera stopped. */
    public static final int STATUS_STOPPED = 10;

    /**
     * Open camera, non-null only between a successful onSurfaceTextureAvailable and
     * onSurfaceTextureDestroyed; the null check there prevents opening a second one.
     */
    private Camera camera;

    private StatusReporter statusReporter;

    /**
     * Target ratio of view width to height; 0 means unset, and then fitPreviewSize fills it from
     * the measured view size and keeps that value for later openings.
     */
    private float dstRate;

    public AcCameraView(Context context) {
        super(context);
        init();
    }

    private void init() {
        Logger.callerInfo();
        setSurfaceTextureListener(this);
        if (null != statusReporter) {
            statusReporter.onStatusChanged(STATUS_IDLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSurfaceTextureAvailable(
            SurfaceTexture surfaceTexture,
            int width,
            int height) {
        Logger.callerInfo();
        // Stays IDLE unless startPreview returns normally, so both a missing back camera and any
        // exception end as STATUS_FAILED below.
        int status = STATUS_IDLE;
        if (null == camera) {
            try {
                // openCamera returns null when no back-facing camera exists; Camera.open may
                // throw, which is only logged so the failure is reported instead of propagated.
                camera = openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        if (null != camera) {
            try {
                Logger.debug("camera start preview");
                camera.setDisplayOrientation(90);
                // Size is chosen and applied before the texture is attached and the preview
                // started, because the Camera API expects preview size changes while the preview
                // is stopped.
                fitPreviewSize(camera);
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
                status = STATUS_STARTED;
            }
            catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        if (null != statusReporter) {
            // Maps the outcome to FAILED or STARTED; IDLE itself is never reported from here.
            statusReporter.onStatusChanged((STATUS_IDLE == status) ? STATUS_FAILED : STATUS_STARTED);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSurfaceTextureSizeChanged(
            SurfaceTexture surfaceTexture,
            int width,
            int height) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.callerInfo();
        if (null != camera) {
            try {
                Logger.debug("camera stop preview");
                camera.stopPreview();
                camera.setPreviewTexture(null);
            }
            catch (Exception ex) {
                Logger.logException(ex);
            }
            finally {
                // Release runs even if stopping failed, and clearing the field lets the next
                // onSurfaceTextureAvailable open a fresh camera.
                camera.release();
                camera = null;
            }
        }

        if (null != statusReporter) {
            statusReporter.onStatusChanged(STATUS_STOPPED);
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself; nothing is
        // rendered to it afterwards.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * 设置目标长宽比
     *
     * @param rate 长宽比
     */
    public void setDstRate(float rate) {
        this.dstRate = rate;
    }

    public void setStatusReporter(StatusReporter reporter) {
        this.statusReporter = reporter;
    }

    public AcCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AcCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 将相机预览尺寸设置为与当前长宽比最接近的尺寸, 并调整控件布局
     *
     * @param camera camera
     */
    private void fitPreviewSize(Camera camera) {
        Camera.Parameters cameraParam = camera.getParameters();
        List<Camera.Size> sizes = cameraParam.getSupportedPreviewSizes();
        if (0 == CollectionUtils.size(sizes)) {
            Logger.debug("fitPreviewSize support preview size not found.");
            return;
        }

        int height = 0;
        int width = 0;
        int frameWidth = this.getWidth();
        // Fallback ratio from the current view size, e.g. 1080x1920 gives 0.5625; it is written to
        // the field, so later calls reuse it instead of re-measuring.
        if (0.0f == dstRate) {
            dstRate = frameWidth * 1.0f / getHeight();
        }

        // The strict search keeps only sizes on the target's side of dstRate; if none qualify it
        // returns {0, 0}, and the loose search takes the nearest ratio among sizes that are big
        // enough.
        int[] widthHeight = findBestPreviewSize(sizes, true);
        if (widthHeight[0] == 0 || widthHeight[1] == 0) {
            widthHeight = findBestPreviewSize(sizes, false);
        }

        // The result order is height then width, while setPreviewSize takes width first.
        height = widthHeight[0];
        width = widthHeight[1];
        if (height != 0 && width != 0) {
            Camera.Parameters newParam = camera.getParameters();
            newParam.setPreviewSize(widthHeight[1], widthHeight[0]);
            camera.setParameters(newParam);

            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            if (null != layoutParams) {
                // A wide target only stretches the height to the preview's rotated ratio:
                // frameWidth 1080 with a 720x1280 size gives 1080*1280/720 = 1920.
                if (dstRate > 1.0f) {
                    layoutParams.height = frameWidth * width / height;
                }
                else {
                    float curRate = height * 1.0f / width;
                    // A preview relatively wider than the target keeps the target height and
                    // widens the view instead: frameWidth 1080, dstRate 0.5625 and size 960x1280
                    // give curRate 0.75, newHeight 1920 and width 960*1920/1280 = 1440.
                    if (curRate > dstRate) {
                        int newHeight = (int) (frameWidth / dstRate);

                        layoutParams.width = height * newHeight / width;
                        layoutParams.height = newHeight;
                    }
                    else {
                        // Otherwise the width stays and the height follows the preview ratio; a
                        // 1080x1920 size with width 1080 gives height 1920.
                        layoutParams.height = frameWidth * width / height;
                    }
                }
                this.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 在预览画面比列一定范围内查找最优预览比例
     *
     * @param list   支持的预览比列列表
     * @param strict 该参数若为false，则忽略在长宽比范围内查询，直接查找比例最接近的尺寸
     * @return 返回最接近控件尺寸的最佳预览尺寸, 依次为高和宽
     */
    private int[] findBestPreviewSize(List<Camera.Size> list, boolean strict) {
        int frameWidth = this.getWidth();
        // frameHeight is the height implied by dstRate; the preview is rotated, so the view's
        // width is compared with the preview's height and vice versa.
        int frameHeight = (int) (frameWidth / dstRate);
        int effectHeight = frameWidth;
        int effectWidth = frameHeight;

        int[] widthHeight = new int[2];
        float minDeltaRate = -1.0f;
        for (Camera.Size size : list) {
            int previewHeight = size.height;
            int previewWidth = size.width;
            // Sizes below half the view in either axis are skipped. Example: width 1080 and
            // dstRate 1.5 need height >= 540 and width >= 360.
            if ((previewHeight >= effectHeight / 2)
                    && (previewWidth >= effectWidth / 2)) {
                // The ratio is taken the rotated way (preview height over width) so that it
                // compares directly with dstRate, which is view width over height.
                float curRate = previewHeight * 1.0f / previewWidth;
                // Strict mode keeps only ratios of at least dstRate when dstRate exceeds 1, and at
                // most dstRate otherwise.
                if (strict) {
                    if ((dstRate > 1.0f) && (curRate < dstRate)) {
                        continue;
                    }

                    if ((dstRate <= 1.0f) && (curRate > dstRate)) {
                        continue;
                    }
                }
                float fRate = Math.abs(dstRate - curRate);
                // On a tie the earlier size in the list wins; when nothing passes the filters the
                // array stays {0, 0}.
                if ((minDeltaRate < 0) || (fRate < minDeltaRate)) {
                    widthHeight[0] = previewHeight;
                    widthHeight[1] = previewWidth;
                    minDeltaRate = fRate;
                }
            }
        }
        return widthHeight;
    }

    /**
     * 打开相机
     *
     * @param expectId 期望的相机朝向
     * @return 返回当前打开的相机实例, 未找到时返回null
     */
    private Camera openCamera(int expectId) {
        Logger.callerInfo();
        Camera camera = null;
        int cameraNum = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Opens the first camera whose facing matches and stops there; returns null when none
        // does.
        for (int i = 0; i < cameraNum; i++) {
            Camera.getCameraInfo(i, info);
            Logger.debug("camera facing:", Integer.toString(info.facing));
            if (info.facing == expectId) {
                camera = Camera.open(i);
                break;
            }
        }
        return camera;
    }

    /** 相机状态反馈 */
    public interface StatusReporter {

        /**
         * 状态更新时回调
         *
         * @param status 当前界面状态, 值为{@link AcCameraView#STATUS_IDLE}, {@link AcCameraView#STATUS_STARTED},
         *               {@link AcCameraView#STATUS_FAILED}, {@link AcCameraView#STATUS_STOPPED}
         */
        void onStatusChanged(int status);
    }
}
