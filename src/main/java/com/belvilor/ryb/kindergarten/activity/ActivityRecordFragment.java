/*
 * Runs the recording step of publishing an activity. It restores the PubActivityBean draft stored
 * under the user's DRAFT_KEY, starts recording on each channel in it through a
 * RecordOperateRequest aimed at the draft's gateway, and shows the channels in a grid. A
 * StatusPollTask requests the gateway's sub-devices every 30 seconds and copies device and
 * recording status onto the shared channel list that the grid adapter reads. Publishing stops
 * recording and sends the bean through AnalysisPublishMessage, whose result arrives in onResult;
 * success or a confirmed drop deletes the draft and closes the page.
 */
package com.belvilor.ryb.kindergarten.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.db.cache.JsonCache;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.task.PeriodicTask;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.allbox.AllboxChannel;
import com.belvilor.ryb.kindergarten.allbox.AllboxResponse;
import com.belvilor.ryb.kindergarten.allbox.RecordOperateRequest;
import com.belvilor.ryb.kindergarten.allbox.SubDevice;
import com.belvilor.ryb.kindergarten.allbox.SubDeviceListRequest;
import com.belvilor.ryb.kindergarten.allbox.SubDeviceListResponse;
import com.belvilor.ryb.platform.info.InfoManager;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制活动视频
 */

public class ActivityRecordFragment extends BaseFragment
        implements DataHandler.DataHandlerCallback {

    /**
     * Filled from the stored draft in handleIntent; it supplies the gateway id, the title and the
     * channel list, and is the object that gets published.
     */
    private PubActivityBean publishBean = new PubActivityBean();
    /**
     * Sends start and stop commands to the gateway; every successful response triggers an
     * immediate status poll.
     */
    private RecordOperateRequest controller;
    private StatusPollTask statusTask;
    private RecordAdapter recordAdapter;

    private AnalysisPublishMessage publishTask;
    /**
     * The draft's channel list itself, not a copy; the poll task updates its entries in place and
     * the adapter renders them.
     */
    private List<AllboxChannel> records;
    private UserInfo user = InfoManager.getInstance().getAccountInfo();
    /**
     * Ids of all channels in records order, used for the bulk start and stop commands.
     */
    private List<String> recordIds;

    /**
     * Needs publishBean, recordIds and statusTask to be set first, since it reads the gateway id,
     * starts recording on recordIds and calls statusTask from the command callback.
     */
    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        GridView gridView = (GridView) rootView.findViewById(R.id.view_cam_grid);
        gridView.setAdapter(recordAdapter = new RecordAdapter());

        rootView.findViewById(R.id.btn_drop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDrop();
            }
        });

        rootView.findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishActivity();
            }
        });

        getBaseActivity().setTitle2(publishBean.getActivityName());

        controller = new RecordOperateRequest();
        controller.setDeviceId(publishBean.getGatewayId());
        controller.setCallback(new CancelableTask.ResponseCallback<AllboxResponse>() {
            @Override
            public void onResponse(int errorCode, AllboxResponse response) {
                // A successful command polls right away instead of waiting up to 30 seconds, so
                // the grid shows the new recording state sooner.
                if (errorCode == 0) {
                    statusTask.doWork();
                } else {
                    showError(errorCode);
                }
            }
        });

        // Recording starts on all draft channels as soon as the page is built.
        controller.startRecord(recordIds);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // The draft is looked up per user through makeKey; without a stored draft, publishBean
        // keeps its unset fields.
        com.belvilor.app.db.JsonCache cache = JsonCache.getJson(user.makeKey(PubActivityBean.DRAFT_KEY));
        if (null != cache) {
            publishBean.parseJson(cache.getJson());
        }

        records = publishBean.getChannels();

        recordIds = new ArrayList<>(records.size());
        for (AllboxChannel item : records) {
            recordIds.add(item.getId());
        }

        // With no channels there is nothing to record, so the page closes.
        if (CollectionUtils.size(records) == 0) {
            finish();
        }

        // The publish task reports back through this fragment's onResult.
        publishTask = new AnalysisPublishMessage();
        publishTask.setCallback(this);

        statusTask = new StatusPollTask();
        statusTask.launch(true);
    }

    /**
     * Publishing needs every channel online; a single offline channel shows a toast and nothing is
     * sent. Otherwise recording stops on all channels, the bean is sent, and a loading dialog
     * stays up until onResult.
     */
    private void publishActivity() {
        if (null == publishBean) {
            showToastRes(R.string.module_intel_shot_publish_none);
            return;
        }

        for (AllboxChannel record : records) {
            if (!record.isOnline()) {
                showToastRes(R.string.module_intel_rec_act_pub_offline);
                return;
            }
        }

        controller.stopRecord(recordIds);
        publishTask.send(publishBean);
        showLoadingDialogRes(R.string.common_publishing);
    }


    /**
     * Confirming deletes the user's draft, so the draft check in PublishActivityFragment no longer
     * finds it, and closes the page; cancelling does nothing.
     */
    private void confirmDrop() {
        showConfirmDialog(R.string.module_intel_rec_act_pub_drop, new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                JsonCache.deleteJson(user.makeKey(PubActivityBean.DRAFT_KEY));
                finish();
            }

            @Override
            public void onCancel(Dialog dialog) {

            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_activity_record;
    }

    @Override
    public int getFunctionId() {
        return 48;
    }

    /**
     * Stops the poll, the publish task and the command controller, and clears the latter two
     * references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        statusTask.stop();

        if (null != publishTask) {
            publishTask.stop();
            publishTask = null;
        }

        if (null != controller) {
            controller.stop();
            controller = null;
        }
    }

    /**
     * 0 means success: the draft is deleted, the success page opens and this page closes. Any
     * other code is shown as an error and the draft is kept, so publishing can be tried again.
     */
    @Override
    public void onResult(int result) {

        hideLoading();
        if (result == 0) {
            JsonCache.deleteJson(user.makeKey(PubActivityBean.DRAFT_KEY));
            PlaceHolderActivity.start(PublishSuccessFragment.class);
            finish();
        } else {
            showError(result);
        }
    }


    /**
     * A PeriodicTask on the shared TaskExecutor handler whose work is one sub-device list request
     * for the draft's gateway; stopping the task also stops that request.
     */
    private class StatusPollTask extends PeriodicTask
            implements CancelableTask.ResponseCallback<SubDeviceListResponse> {

        SubDeviceListRequest statusLoader;

        StatusPollTask() {
            super(TaskExecutor.getInstance().getHandler());

            statusLoader = new SubDeviceListRequest();
            statusLoader.setCallback(this);
            statusLoader.setDeviceId(publishBean.getGatewayId());
        }

        @Override
        protected void onStopped() {
            statusLoader.stop();
        }

        @Override
        protected void doWork() {
            statusLoader.requestSubDevices();
        }

        @Override
        protected long getIntervalMillis() {
            // 30 * 1000 = 30000 milliseconds, so 30 seconds between polls.
            return 30 * 1000;
        }

        /**
         * Errors and null responses are ignored, so the grid keeps its last known state. Each
         * reported device is matched to a channel by id; the first match takes the device and
         * record status and the inner search stops. Devices that match no channel are skipped, and
         * the grid is redrawn whenever a device list arrives, even if nothing matched.
         */
        @Override
        public void onResponse(int errorCode, SubDeviceListResponse response) {
            if (errorCode == 0 && null != response) {
                List<SubDevice> devices = response.getSubDevices();
                if (null != devices) {
                    for (SubDevice device : devices) {
                        for (AllboxChannel camera : records) {
                            if (StringUtils.isEqual(camera.getId(), device.getId())) {
                                camera.setStatus(device.getDevStatus());
                                camera.setRecordStatus(device.getRecordStatus());
                                break;
                            }
                        }
                    }

                    recordAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Renders records directly, so status changes made by the poll task appear after
     * notifyDataSetChanged.
     */
    private class RecordAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        RecordAdapter() {
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(records);
        }

        @Override
        public AllboxChannel getItem(int position) {
            return records == null ? null : records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused; name, status text, button text and icon, cover and click
            // listener are all set again below, so nothing carries over from the previous channel.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_compass_record, parent, false);
            }

            final AllboxChannel channel = getItem(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(channel.getName());

            TextView statusView = (TextView) view.findViewById(R.id.tv_status);
            TextView recButton = (TextView) view.findViewById(R.id.btn_operate);
            ImageView cover = (ImageView) view.findViewById(R.id.iv_camera);

            // Offline channels show an empty status and the offline button whatever their
            // recording flag says.
            if (channel.isOnline()) {
                cover.setImageResource(R.mipmap.icon_rec_act_camera_avatar);
                if (channel.isRecording()) {
                    statusView.setText(R.string.module_intel_rec_status_run);
                    recButton.setText(R.string.module_intel_rec_stop);
                    recButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_media_stop, 0, 0, 0);
                } else {
                    statusView.setText(R.string.module_intel_rec_status_stop);
                    recButton.setText(R.string.module_intel_rec_start);
                    recButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_media_start, 0, 0, 0);
                }
            } else {
                statusView.setText("");
                recButton.setText(R.string.common_text_offline);
                recButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_media_offline, 0, 0, 0);
                cover.setImageResource(R.mipmap.logo_rec_act_compass_empty);
            }

            // Toggles recording for this one channel based on its last polled state; the
            // controller callback then triggers a fresh poll.
            view.findViewById(R.id.btn_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (channel.isRecording()) {
                        controller.stopRecordForChannel(channel.getId());
                    } else {
                        controller.startRecordForChannel(channel.getId());
                    }
                }
            });

            return view;
        }
    }
}
