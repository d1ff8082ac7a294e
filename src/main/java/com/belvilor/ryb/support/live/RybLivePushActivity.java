/*
 * Teacher-side phone live screen. The teacher enters a title, the app publishes the live to the
 * account's classes, and on a valid response it starts pushing to the returned URL and joins the
 * room under the returned resource id. That resource id is the shared state that gates the rest:
 * chat input and away/back notices do nothing until it is set, and only a published live is
 * stopped on the server when the activity finishes. Pusher status and stats callbacks keep the
 * status line showing either paused or the running duration.
 */
package com.belvilor.ryb.support.live;

import android.app.Dialog;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.aclive.LivePushActivity;
import com.belvilor.aclive.im.ImMessageHandler;
import com.belvilor.aclive.push.bean.OperateMessage;
import com.belvilor.aclive.push.bean.PushInfoMessage;
import com.belvilor.aclive.widget.IMHeartLayout;
import com.belvilor.ali.live.AliLivePusher;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.dialog.InputDialog;
import com.belvilor.app.push.AcLivePusher;
import com.belvilor.app.push.PushStats;
import com.belvilor.base.json.BaseResponse;
import com.belvilor.base.json.JsonRequester;
import com.belvilor.ryb.R;
import com.belvilor.ryb.analytics2.StatisticsReporter;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.platform.info.InfoManager;

import java.util.List;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

/**
 * 手机直播（老师）：填标题后发布直播（MSG_PHONE_LIVE_SET）、拿到推流地址开始推流并进入直播间；
 * 直播间里观看者的进出、聊天、点赞显示在下方；暂时离开（来电、切到后台）时告诉观看者，关闭时结束直播。
 */
public class RybLivePushActivity extends LivePushActivity {

    /** 结束直播的操作类型 */
    private static final int OPERATE_STOP = 1;

    /**
     * Kept as a field so onDestroy can call stop on it whether or not a publish is pending.
     */
    private final JsonRequester<PushInfoMessage> publishRequester = new JsonRequester<>(PushInfoMessage.class);

    private TextView statusView;
    private View startButton;
    private View setupLayout;
    private EditText titleEdit;

    /** 已发布的直播资源 id，未发布时为 null */
    private String resourceId;

    /** 已告诉观看者暂时离开 */
    private boolean away;

    @Override
    protected AcLivePusher createPusher() {
        // 布局在这里设置：父类随后查找预览窗口与按钮
        setLayoutWithTitle(R.layout.live_activity_push, 0);
        return new AliLivePusher(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = (TextView) findViewById(R.id.tv_status);
        setupLayout = findViewById(R.id.layout_live_setup);
        titleEdit = (EditText) findViewById(R.id.et_title);
        startButton = findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);

        // The comment list and heart animation come from the layout, and the count view is bound
        // with a format string and a starting value of 0.
        listenerHub.attachViews((ListView) findViewById(R.id.lv_comment), (IMHeartLayout) findViewById(R.id.heart_layout), false);
        listenerHub.bindCountView((TextView) findViewById(R.id.tv_count), getString(R.string.mdl_phone_live_count_ing), 0);
    }

    @Override
    public void onClick(View v) {
        // Only the start and send buttons are handled here; every other click goes to the parent
        // activity.
        if (v.getId() == R.id.btn_start) {
            publish();
        } else if (v.getId() == R.id.btn_send_msg) {
            inputMessage();
        } else {
            super.onClick(v);
        }
    }

    /** 发布直播：标题必填，可见范围为自己的班级 */
    private void publish() {
        // A title that is empty after trimming is rejected with a hint before any request is made.
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showToastRes(R.string.module_live_set_title_hint);
            return;
        }
        List<ClassInfo> classes = InfoManager.getInstance().getAccountInfo().getClassList();
        // An account with no classes cannot publish, because the classes form the visibility scope
        // of the live.
        if (CollectionUtils.size(classes) == 0) {
            showToastRes(R.string.live_push_no_class);
            return;
        }
        final LivePublishRequest request = new LivePublishRequest();
        request.setResourceName(title);
        request.setClassList(classes);
        StatisticsReporter.INSTANCE.reportLiveParams(request);

        // Disabled to block a second publish until the response arrives; it is re-enabled on every
        // response, successful or not.
        startButton.setEnabled(false);
        publishRequester.request(request, new JsonRequester.Callback<PushInfoMessage>() {
            @Override
            public void onResponse(PushInfoMessage response) {
                startButton.setEnabled(true);
                // A failure or an invalid payload leaves the setup form visible so the teacher can
                // try again; no message is shown.
                if (!response.isSuccess() || !response.isValid()) {
                    return;
                }
                // Set before joining the room, since inputMessage and markAway stay no-ops while
                // it is null.
                resourceId = response.getResourceId();
                setupLayout.setVisibility(View.GONE);
                startPush(response.getPushUrl());
                streamController.joinRoom(resourceId);
            }
        });
    }

    /** 主播发言：进直播间的消息，自己的列表里也显示 */
    private void inputMessage() {
        // Before publishing there is no room to talk to.
        if (null == resourceId) {
            return;
        }
        InputDialog dialog = new InputDialog(this, new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                String text = ((InputDialog) dialog).getInputText().toString().trim();
                if (!StringUtils.isEmpty(text)) {
                    // Sent to the room and also added locally, so the host's own list shows the
                    // line.
                    streamController.sendText(text);
                    listenerHub.sendTextMessage(text);
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
        showDialog(dialog);
    }

    /** 来电响铃（1）：告诉观看者暂时离开 */
    @Override
    protected void onCallState(int callState) {
        // Only ringing marks the host as away; marking them back is left to onResume.
        if (TelephonyManager.CALL_STATE_RINGING == callState) {
            markAway(true);
        }
    }

    private void markAway(boolean isAway) {
        // Skips before publishing and when the state is unchanged, so onPause followed by a
        // ringing call sends the exit action only once.
        if (null == resourceId || away == isAway) {
            return;
        }
        away = isAway;
        // Away maps to the exit action and back maps to the join action, both sent through the
        // stream controller.
        streamController.sendAction(isAway ? ImMessageHandler.ActionListener.ACTION_EXIT
                : ImMessageHandler.ActionListener.ACTION_JOIN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        markAway(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        markAway(false);
    }

    @Override
    public void onStatusChange(AcLivePusher.Status status) {
        if (status == AcLivePusher.Status.PAUSED) {
            statusView.setText(R.string.live_push_paused);
        } else if (status == AcLivePusher.Status.RUNNING) {
            // Running starts the status line at a zero duration, and onStats then replaces it with
            // the pusher's elapsed seconds.
            statusView.setText(getString(R.string.live_push_running, DateFormatUtil.formatDuration(0)));
        }
    }

    @Override
    public void onStats(PushStats stats) {
        statusView.setText(getString(R.string.live_push_running, DateFormatUtil.formatDuration(stats.getDurationSeconds())));
    }

    @Override
    public void onError(AcLivePusher.Error error) {
        // A bad network gets its own toast; any other error shows the generic one.
        showToastRes(error == AcLivePusher.Error.NETWORK_BAD ? R.string.live_push_network_bad : R.string.live_push_error);
    }

    @Override
    protected void onDestroy() {
        // isFinishing excludes destruction without finishing, such as a configuration change, and
        // an unpublished live has nothing to stop.
        if (isFinishing() && null != resourceId) {
            // 结束直播：服务端把它转为回放
            OperateMessage stop = new OperateMessage();
            stop.setResourceId(resourceId);
            stop.setOperateType(OPERATE_STOP);
            new JsonRequester<>(BaseResponse.class).send(stop);
            // The closing report uses the pusher's duration in seconds, or 0 when there is no
            // pusher.
            AcLivePusher pusher = getPusher();
            StatisticsReporter.INSTANCE.reportLiveClosed(null == pusher ? 0 : pusher.getStats().getDurationSeconds());
        }
        // Stopped on every destroy, published or not, before the parent tears down.
        publishRequester.stop();
        super.onDestroy();
    }
}
