package com.belvilor.ryb.kindergarten.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.db.cache.JsonCache;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.allbox.AllboxChannel;
import com.belvilor.ryb.kindergarten.allbox.AllboxDevice;
import com.belvilor.ryb.kindergarten.allbox.AllboxDeviceListRequest;
import com.belvilor.ryb.kindergarten.allbox.PreviewUrlRequest;
import com.belvilor.ryb.kindergarten.allbox.PreviewUrlResponse;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.school.SchoolInfo;
import com.belvilor.app.plugin.video.play.VideoPreviewActivity;

import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 罗盘选择摄像机界面
 */
public class CompassSelectFragment extends BaseFragment
        implements AbilityListHandler.MessageCallback<AllboxDevice> {

    /**
     * 页面传递数据的参数
     */
    public static final String EXTRA_PUB_BEAN = "x_pub_bean";

    /**
     * Created in handleIntent and stopped and cleared in onDestroyView. loadCameras dereferences it,
     * so it must exist before initViews calls loadCameras.
     */
    private AllboxDeviceListRequest cameraLoader;
    /**
     * Null until the first successful list result with at least one group. publish does nothing
     * while it is null.
     */
    private AllboxDevice currentGroup;
    /**
     * Channels of currentGroup. The adapter treats null as an empty grid.
     */
    private List<AllboxChannel> cameras;
    private CameraAdapter adapter;
    private View emptyView;
    private TextView tipText;
    private View nextButton;

    private PreviewUrlRequest previewLoader;

    private PubActivityBean publishBean = new PubActivityBean();
    /**
     * Toggled by identity through AllboxChannel.equals. Its size drives the tip text and publish's
     * empty check.
     */
    private List<AllboxChannel> selectedCameras = new ArrayList<AllboxChannel>();

    /**
     * Always consumes the back press. The fragment closes only when the discard dialog is
     * confirmed; cancelling keeps the selection.
     */
    @Override
    public boolean onBackPressed() {
        showConfirmDialog(R.string.module_intel_record_create_drop, new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                finish();
            }

            @Override
            public void onCancel(Dialog dialog) {

            }
        });

        return true;
    }

    /**
     * Stops both requests so no callback touches views that are gone, then nulls them so a later
     * stop is not repeated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != cameraLoader) {
            cameraLoader.stop();
            cameraLoader = null;
        }
        if (null != previewLoader) {
            previewLoader.stop();
            previewLoader = null;
        }
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        GridView gridView = (GridView) rootView.findViewById(R.id.view_cam_grid);
        emptyView = rootView.findViewById(R.id.view_empty);
        nextButton = rootView.findViewById(R.id.btn_next);
        tipText = (TextView) rootView.findViewById(R.id.tv_select_tip);

        gridView.setAdapter(adapter = new CameraAdapter());

        rootView.findViewById(R.id.tv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        rootView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCameras();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });

        // Loads at once from the current school. The refresh button repeats the same call.
        loadCameras();

        // 第一次显示时候显示帮助提示
        if (!AppPreferences.getInstance().getBoolean("gd_u_compass", false)) {
            showHelp();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Restores the bean handed in by the previous screen. publish later adds the group and
        // channels to it.
        publishBean.parseJson(intent.getStringExtra(EXTRA_PUB_BEAN));

        cameraLoader = new AllboxDeviceListRequest();
        cameraLoader.setCallback(this);

        previewLoader = new PreviewUrlRequest();
        // Pairs with showProgress in the preview button. Every response hides the progress first;
        // only status 0 opens the player, and any other status is reported.
        previewLoader.setCallback(new CancelableTask.ResponseCallback<PreviewUrlResponse>() {
            @Override
            public void onResponse(int status, PreviewUrlResponse data) {
                hideLoading();

                if (status == 0) {
                    VideoPreviewActivity.start(data.getUrl());
                }
                else {
                    showError(status);
                }
            }
        });
    }

    /**
     * Always loads for the school of the current account.
     */
    private void loadCameras() {
        SchoolInfo schoolInfo = InfoManager.getInstance().getSchoolInfo();
        cameraLoader.requestBySchoolId(schoolInfo.getId());
    }

    private void showHelp() {
        CompassHelpDialog dialog = new CompassHelpDialog(getActivity());
        dialog.show();
    }

    /**
     * 发布
     */
    private void publish() {
        if (null == currentGroup) {
            return;
        }

        // An empty selection shows the same hint as the tip text and stays on this screen.
        if (CollectionUtils.size(selectedCameras) == 0) {
            showToastRes(R.string.module_intel_compass_sel_desc);
            return;
        }

        publishBean.setGatewayId(currentGroup.getId());
        publishBean.setChannels(selectedCameras);

        String jsonText = publishBean.toString();
        // Saved before the next screen starts, so that screen finds the bean in the cache.
        JsonCache.saveJson(InfoManager.getInstance().getAccountInfo().makeKey("c_act_pub"), jsonText);

        PlaceHolderActivity.start(ActivityRecordFragment.class);

        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_select_compass;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_intel_compass_title;
    }

    @Override
    public int getFunctionId() {
        return 48;
    }

    /**
     * Adds the camera if absent, or removes it if present. With 3 selected, the tip reads sel_tip
     * formatted with 3; with none, it falls back to the plain description.
     */
    private void toggleCamera(AllboxChannel camera) {
        if (selectedCameras.contains(camera)) {
            selectedCameras.remove(camera);
        }
        else {
            selectedCameras.add(camera);
        }

        if (selectedCameras.isEmpty()) {
            tipText.setText(R.string.module_intel_compass_sel_desc);
        }
        else {
            tipText.setText(getString(R.string.module_intel_compass_sel_tip,
                                      Integer.valueOf(selectedCameras.size())));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Only the first group is shown. A success with an empty list keeps any earlier group and
     * cameras. The preview request is bound to the shown group's id.
     */
    @Override
    public void onResult(int status, List<AllboxDevice> data) {
        if (status == 0) {
            // 显示第一个分组
            if (CollectionUtils.size(data) > 0) {
                currentGroup = data.get(0);
                cameras = currentGroup.getChannelList();
                previewLoader.setDeviceId(currentGroup.getId());
                selectedCameras.clear();
                tipText.setText(R.string.module_intel_compass_sel_desc);
            }

            adapter.notifyDataSetChanged();

            // With no channels the next button is hidden, so publish cannot be reached from an
            // empty grid.
            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            }
            else {
                emptyView.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            // On failure the grid and its visibility stay as they were.
            showError(status);
        }
    }

    /**
     * 展示视频列表
     */
    private class CameraAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public int getCount() {
            return CollectionUtils.size(cameras);
        }

        @Override
        public AllboxChannel getItem(int position) {
            // getCount is 0 when cameras is null, so a null item is not requested in normal use.
            return cameras == null ? null : cameras.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_compass_select, parent, false);
            }

            final AllboxChannel camera = getItem(position);

            TextView nameText = (TextView) convertView.findViewById(R.id.tv_name);
            nameText.setText(camera.getName());

            // Reused cells get their selected state reset here from selectedCameras on every bind.
            convertView.findViewById(R.id.view_selector)
                    .setVisibility(
                            selectedCameras.contains(camera) ? View.VISIBLE : View.GONE);

            // Listeners are set on every bind, so a recycled cell acts on the camera now shown.
            View.OnClickListener selectListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCamera(camera);
                }
            };

            convertView.findViewById(R.id.btn_select_cam).setOnClickListener(selectListener);

            convertView.findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hideProgress in the preview response callback closes this indicator.
                    showLoadingDialogRes(R.string.common_requesting);
                    previewLoader.requestPreviewUrl(camera.getId());
                }
            });

            return convertView;
        }
    }
}
