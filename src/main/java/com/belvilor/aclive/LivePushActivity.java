/*
 * Base screen for live streaming that connects a pusher built by the subclass to a camera preview,
 * control buttons, phone-call events and an IM message handler. onCreate must run first: it
 * creates the pusher, takes its camera controller, registers the call listener and click handlers,
 * and gives a new handler to the shared stats reporter. onPause and onResume forward to the
 * pusher, and onDestroy undoes those registrations, releases the pusher and sets it to null. The
 * last URL accepted by startPush is kept, so restartPush can replay it on a background task. The
 * restart task and onDestroy both lock on the activity, so the task's null check and its start
 * cannot interleave with the release.
 */
package com.belvilor.aclive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.belvilor.aclive.im.PlayStatsReporter;
import com.belvilor.aclive.im.ImMessageHandler;
import com.belvilor.aclive.im.StatusCodes;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.util.Logger;
import com.belvilor.app.push.AcLivePusher;
import com.belvilor.app.push.PushController;
import com.belvilor.app.push.PushStats;
import com.belvilor.app.dialog.ConfirmListener;

import lib.common.base.util.StringUtils;

/**
 * <p>直播推流{@code Activity}</p>
 *
 */
public abstract class LivePushActivity extends BaseActivity implements View.OnClickListener, AcLivePusher.Listener, StatusCodes {

    /**
     * Volatile so the call listener and executor threads see the null written in onDestroy; it is
     * non-null only between onCreate and onDestroy.
     */
    private volatile AcLivePusher    pusher;

    private PushController           cameraController;

    private TelephonyManager         telephonyManager;

    protected PlayStatsReporter      streamController;

    protected ImMessageHandler       listenerHub;

    /** 预览窗口布局 */
    protected View                   previewView;

    /** 最近一次推流的url地址 */
    private volatile String          pushUrl;

    /**
     * Registered in onCreate and removed in onDestroy; events that arrive after the pusher is gone
     * are ignored.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener()
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            if (pusher == null)
            {
                return;
            }

            // Only ringing is forwarded, while idle and off-hook states are dropped.
            switch (state)
            {
            case TelephonyManager.CALL_STATE_RINGING:
                onCallState(TelephonyManager.CALL_STATE_RINGING);
                break;
            }
        }
    };

    /** 通话状态变化时调用，来电响铃时传入 1 */
    protected abstract void onCallState(int callState);

    /**
     * Called once at the start of onCreate and must not return null, because its controller and
     * preview are used right away.
     */
    protected abstract AcLivePusher createPusher();

    /**
     * The four pusher callbacks are empty defaults for subclasses to override.
     */
    @Override
    public void onStatusChange(AcLivePusher.Status status)
    {
    }

    @Override
    public void onError(AcLivePusher.Error error)
    {
    }

    @Override
    public void onConnection(AcLivePusher.Connection conn)
    {
    }

    @Override
    public void onStats(PushStats stats)
    {
    }

    public AcLivePusher getPusher()
    {
        return pusher;
    }

    /**
     * <P>重新开始推流</P>
     */
    public boolean restartPush()
    {
        // With no earlier accepted URL there is nothing to replay, so the method returns false
        // without stopping the stream.
        if (StringUtils.isEmpty(pushUrl))
        {
            return false;
        }

        stopPush();
        // Stop runs on the calling thread and start is queued. pushUrl is read when the task runs,
        // so a startPush in between changes the URL used. The task does nothing if the activity
        // has been destroyed by the time it runs.
        TaskExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                // Same lock as onDestroy, so the task either starts before the release or sees
                // null afterwards.
                synchronized (LivePushActivity.this)
                {
                    if (pusher != null)
                    {
                        startPush(pushUrl);
                    }
                }
            }
        });
        // True only means the restart was queued, not that streaming began.
        return true;
    }

    /**
     * <p>功能描述：停止推流</p>
     */
    public void stopPush()
    {
        // Precondition: onCreate has run and onDestroy has not yet cleared the pusher.
        pusher.stop();
    }

    /**
     * 
     * <p>功能描述：开始推流</p>
     */
    public void startPush(String url)
    {
        Logger.debug("pushUrl: ", url);

        // A null or empty URL leaves pushUrl unchanged, so a later restartPush still uses the last
        // valid one.
        if (StringUtils.isEmpty(url))
        {
            return;
        }

        pushUrl = url;
        pusher.startPush(url);
    }

    /**
     * <p>功能描述：退出按钮响应函数</p>
     */
    @Override
    public void onBackPressed()
    {
        // Leaving needs confirmation: confirm stops the stream and finishes, while cancel keeps
        // streaming.
        createAlertDialog(R.string.rtmp_close_tip, new ConfirmListener()
        {

            @Override
            public void onConfirm(Dialog dialog)
            {
                stopPush();
                finish();
            }

            @Override
            public void onCancel(Dialog dialog)
            {
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Clicks on btn_send_msg, or on any other id, fall through with no action here.
        int id = v.getId();
        if (id == R.id.btn_camera_switch)
        {
            cameraController.switchCamera();
        }
        else if (id == R.id.btn_flash_switch)
        {
            cameraController.toggleFlash();
        }
        else if (id == R.id.btn_close)
        {
            onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come first, because the controller and preview both depend on the pusher.
        pusher = createPusher();
        cameraController = pusher.getController();

        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        previewView = findViewById(R.id.view_video_preview);
        pusher.setPreview(previewView);

        // A button missing from the layout is skipped by the null check in listenToClicks.
        listenToClicks(findViewById(R.id.btn_close));
        listenToClicks(findViewById(R.id.btn_send_msg));
        listenToClicks(findViewById(R.id.btn_flash_switch));
        listenToClicks(findViewById(R.id.btn_camera_switch));

        // The reporter comes from getInstance and is released again in onDestroy.
        streamController = PlayStatsReporter.getInstance();
        listenerHub = new ImMessageHandler();
        streamController.setHandler(listenerHub);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        streamController.release();
        // The message and action listeners are cleared so the handler holds no callbacks into this
        // activity.
        listenerHub.setMessageListener(null);
        listenerHub.setActionListener(null);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Stops both stream and preview, releases the pusher, and only then nulls it, all under
        // one lock.
        synchronized (this)
        {
            pusher.stopPushAndPreview(true);
            pusher.release();
            pusher = null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pause and resume are forwarded so the pusher follows the activity's lifecycle.
        pusher.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        pusher.resume();
    }

    /** 为按钮设置点击监听 */
    private void listenToClicks(View view)
    {
        if (view != null)
        {
            view.setOnClickListener(this);
        }
    }
}
