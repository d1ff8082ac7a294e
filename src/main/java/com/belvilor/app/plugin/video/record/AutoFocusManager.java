/*
 * Drives the camera's autofocus. The constructor switches the camera to auto focus mode when the
 * device offers it, and one second later runs an idle check that starts a focus run. Each run
 * cancels any pending focus and posts the autoFocus call onto a Handler, with this object as the
 * camera callback. That callback clears the focusing flag, stamps the finish time and tells the
 * optional FocusCallback. setFocusPoint only stores a metering area in the camera parameters, so
 * it shapes later focus runs.
 */
package com.belvilor.app.plugin.video.record;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;

import com.belvilor.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AutoFocusManager implements Camera.AutoFocusCallback {

    /**
     * Receives focus progress; in the shown code the manual argument is always passed as false.
     */
    public static interface FocusCallback {
        
        void onFocusStarted(boolean manual);

        void onFocusDone(boolean manual, boolean succeed);
    }
    
    // 聚焦区域尺寸
    private static final int FOCUS_AREA_WIDTH  = 80;
    private static final int FOCUS_AREA_HEIGHT = 80;
    
    /**
     * Idle threshold for checkFocusIdle: a new run starts after 3000 ms without a finished focus,
     * or after twice that even while a run is still marked active.
     */
    private static final int FOCUS_IDLE_MS = 3000;
    
    private Camera           camera;
    private FocusCallback    callback;
    /**
     * Time the last focus run finished; starting at 0 makes the first idle check see a huge gap
     * and focus at once.
     */
    private long             lastFocusTime = 0;
    /**
     * Created on the constructing thread, so posted focus calls run on that thread's Looper.
     */
    private Handler          handler = new Handler();
    /**
     * Set only after a run was posted and cleared in onAutoFocus; checkFocusIdle reads it to avoid
     * overlapping runs.
     */
    private boolean          focusing = false;    
    
    public AutoFocusManager(Camera camera) {
        this.camera = camera;
        
        Camera.Parameters params = this.camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();

        // Only FOCUS_MODE_AUTO is selected; when the device lacks it the current mode stays and
        // setParameters is not called.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            try {
                this.camera.setParameters(params);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        
        // 1s后检查并执行自动聚焦
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                checkFocusIdle();
            }
        }, 1000);
    }
    
    /**
     * Returns true as soon as the focus call is posted; a failure of autoFocus inside the posted
     * runnable is only logged, so the caller still marks focusing as started.
     */
    private boolean startAutoFocus() {
        boolean ok = false;

        if (camera != null) {
            try {
                // Cancels any focus run still in progress before a new one is queued.
                camera.cancelAutoFocus();
                
                // 通过Handler执行自动聚焦
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            camera.autoFocus(AutoFocusManager.this);
                        }
                        catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
                
                ok = true;
            } catch (Exception e) {
                ;
            }
        }

        return ok;
    }

    /**
     * False for a missing camera, missing parameters, a zero area count or any exception while
     * reading them.
     */
    public boolean isFocusAreaSupported() {

        if ( camera == null )
            return false;

        boolean support = false;
        try {
            Camera.Parameters params = camera.getParameters();
            if ( params != null ) {
                support = params.getMaxNumFocusAreas() > 0;
            }
        }
        catch ( Exception e ) {
            ;
        }
        return support;
    }

    // trigger autofocus
    public void beginFocus() {
        // The started callback fires only when the run was actually posted.
        if (startAutoFocus()) {
            focusing = true;

            FocusCallback cb = callback;
            if (cb != null) {
                cb.onFocusStarted(false);
            }
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

        // Called by the camera when a run ends, whether it succeeded or not; the time stamp
        // restarts the idle window.
        lastFocusTime = System.currentTimeMillis();
        focusing      = false;
        
        FocusCallback cb = callback;
        if (cb != null) {
            cb.onFocusDone(false, success);
        }
    }

    public void setCallback(FocusCallback callback) {
        this.callback = callback;
    }
    
    /**
     * 检查聚焦是否空闲，空闲超过3s（或距上次聚焦超过6s）则重新聚焦
     */
    public void checkFocusIdle() {
        long now = System.currentTimeMillis();
        
        // Example: last focus 4000 ms ago and not focusing starts a run; 4000 ms ago while still
        // focusing waits until more than 6000 ms have passed.
        if (now - lastFocusTime > FOCUS_IDLE_MS && !focusing) {
            beginFocus();
        }
        else if (now - lastFocusTime > 2*FOCUS_IDLE_MS) {
            beginFocus();
        }
    }
    
    /**
     * 设置聚焦点
     * @param cx 点X坐标
     * @param cy 点y坐标
     */
    public void setFocusPoint(int cx, int cy) {
        if ( camera == null )
            return;
        
        // Coordinates use the camera area space from -1000 to 1000; anything outside is logged and
        // ignored.
        if ( cx < -1000 || cx > 1000 || cy < -1000 || cy > 1000 ) {
            Logger.errorFormat("setFocusPoint: values are not ideal x=%d, y=%d.", cx, cy);
            return;
        }
        
        Camera.Parameters params = camera.getParameters();
        if ( params == null )
            return;
        
        if ( params.getMaxNumFocusAreas() > 0 ) {
            List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
            // The point is the top-left corner of an 80 by 80 area, shifted back so the area ends
            // at 1000 at most. For example, (100, 200) gives (100, 200, 180, 280).
            int left = Math.min(cx, 1000 - FOCUS_AREA_WIDTH);
            int top = Math.min(cy, 1000 - FOCUS_AREA_HEIGHT);
            int right =  left + FOCUS_AREA_WIDTH;
            int bottom = top + FOCUS_AREA_HEIGHT;
            Rect rect = new Rect(left, top, right, bottom);
            // Weight 1000 is the highest a camera area allows, and this area is the only one in
            // the list.
            Camera.Area area = new Camera.Area(rect, 1000);
            focusArea.add(area);
            
            params.setFocusAreas(focusArea);
            
            try {
                camera.setParameters(params);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

}
