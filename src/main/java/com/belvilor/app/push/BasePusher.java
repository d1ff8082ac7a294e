/*
 * Shared base for pushers: it keeps the current Status, counts seconds spent in RUNNING with a
 * once-a-second tick, and forwards Listener callbacks to the listener given at construction.
 * Subclasses drive it by calling setStatus, which starts or stops the tick and reports the change;
 * each tick emits getStats() through onStats. It answers as its own PushController, with controls
 * that do nothing, log or return false/0 unless a subclass overrides them. After release() the
 * tick stops and every callback is dropped.
 */
package com.belvilor.app.push;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.app.util.Logger;

/**
 * 基本执行类，增加监听处理
 */
public abstract class BasePusher implements AcLivePusher, PushController, AcLivePusher.Listener {

    private Status status = Status.NONE;

    // 已播放时长，单位：秒
    private int elapsedSeconds = 0;
    private Listener listener;
    /**
     * Bound to the main looper, so the tick and the stats callbacks it triggers run on the UI
     * thread whichever thread calls setStatus.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Re-posts itself after each run, so one posted instance keeps counting until removeCallbacks
     * stops it; the count carries on across a RUNNING, PAUSED, RUNNING cycle.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {

            elapsedSeconds++;
            onStats(getStats());
            handler.postDelayed(this, 1000);
        }
    };

    public BasePusher(Listener listener) {

        this.listener = listener;
    }


    public boolean isStatus(Status status) {

        return this.status == status;
    }

    public PushStats getStats() {

        // Only the duration is filled, so bytesSent and bitrate read 0 unless a subclass overrides
        // this method.
        PushStats stats = new PushStats();
        stats.setDurationSeconds(elapsedSeconds);
        return stats;
    }


    /**
     * The only place the counter returns to zero; setStatus never calls it, so a subclass must
     * call it before a new push if the duration should start over.
     */
    protected void resetElapsed() {

        elapsedSeconds = 0;
    }

    @Override
    public boolean isPushing() {

        return status == Status.RUNNING;
    }

    /**
     * Clears the listener and stops the tick.
     */
    @Override
    public void release() {

        handler.removeCallbacks(tickTask);
        // With the listener null, every on* forwarder below becomes a no-op; status itself is left
        // as it was.
        listener = null;
    }

    @Override
    public final void onStatusChange(Status newStatus) {

        if (listener != null) {

            listener.onStatusChange(newStatus);
        }
    }


    public void setStatus(Status newStatus) {

        Logger.debug("newStatus: ", String.valueOf(newStatus));

        // Repeating the current status is ignored, so calling setStatus(RUNNING) twice posts no
        // second tick and the counter still advances one per second.
        if (status != newStatus) {

            status = newStatus;
            // Entering RUNNING schedules the first tick one second out; any other status, e.g.
            // PAUSED, removes a pending tick so the count freezes.
            if (isStatus(Status.RUNNING)) {

                handler.postDelayed(tickTask, 1000);
            } else {
                handler.removeCallbacks(tickTask);
            }

            onStatusChange(newStatus);
        }
    }

    @Override
    public final void onConnection(Connection state) {

        if (listener != null) {

            listener.onConnection(state);
        }
    }

    @Override
    public final void onStats(PushStats stats) {

        if (listener != null) {
            listener.onStats(stats);
        }
    }

    @Override
    public final void onError(Error error) {

        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void setMuted(boolean isChecked) {

        Logger.warn("not support");
    }


    @Override
    public int queryParam(String param) {

        return 0;
    }

    @Override
    public void setBitrateLevel(int level) {

    }

    @Override
    public boolean setZoom(float zoomLevel) {

        return false;
    }

    @Override
    public boolean setResolution(int type, int encodeWidth) {

        return false;
    }

    @Override
    public boolean setFlashEnabled(boolean isOn) {

        return false;
    }

    @Override
    public void setBeautyLevel(float beautyLevel) {


    }

    @Override
    public void setFps(int fps) {

    }

    @Override
    public boolean isFlashOn() {

        return false;
    }

    @Override
    public boolean setFilter(String filterName) {

        return false;
    }

    @Override
    public void startCamera() {

    }


    @Override
    public void setVolume(int volume) {

    }

    @Override
    public void setWatermark(String sign) {

    }

    @Override
    public void setMirror(boolean mirror) {

    }

    @Override
    public boolean setExposure(float rate) {

        return false;
    }

    @Override
    public PushController getController() {

        // Returns this object, so controller calls land on the defaults below or on a subclass's
        // overrides.
        return this;
    }

    @Override
    public void setOrientation(int orientation) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setPreviewMode(int mode) {

    }

    @Override
    public void setEncoderMode(int acHardEnc) {

    }

    @Override
    public void startRecord() {

    }


    @Override
    public void pause() {

    }


    @Override
    public boolean pauseBGM() {

        return false;
    }

    @Override
    public void resume() {

    }

    @Override
    public boolean resumeBGM() {

        return false;
    }

}
