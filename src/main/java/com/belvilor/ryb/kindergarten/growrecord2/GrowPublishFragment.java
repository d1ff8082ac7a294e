/*
 * Second publish screen for a growth record: it shows the record's videos and photos as checkable
 * thumbnails and sends the checked items with the form through a GrowRecordMessage. handleIntent
 * rebuilds the record from EXTRA_GROWTH and creates publishRecord and the PublishFormPresenter
 * that wraps it. initViews then binds the form to the record and builds one MediaItemView per
 * video (type 2) or photo (type 0). selectedItems is shared by the check listener, the select-all
 * toggle, the counter text and publish, and the task reports back through onResult.
 */
package com.belvilor.ryb.kindergarten.growrecord2;

import android.content.Intent;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.core.asynctask.CompositeTask;
import com.belvilor.app.core.asynctask.TaskStatus;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.student.StudentSelectFragment;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.list.PublishFormPresenter;
import com.belvilor.ryb.kindergarten.growth.GrowRecord;
import com.belvilor.app.plugin.video.play.VideoPreviewActivity;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长记录添加界面
 */
public class GrowPublishFragment extends BaseFragment implements View.OnClickListener,
        CompositeTask.TaskListener<CompositeTask> {

    /**
     * Intent extra holding a serialized GrowRecord. It is read by handleIntent and written by
     * AddGrowthRecordButton.
     */
    public static final String EXTRA_GROWTH = "x_growth";

    /**
     * Parsed from the intent. Its items fill the grids and it is bound into the form, but publish
     * sends publishRecord, not this object.
     */
    private GrowRecord growRecord;

    private GrowRecordData publishRecord;

    private PublishFormPresenter resourceHelper;

    private GridLayout videoLayout;

    private GridLayout photoLayout;

    private TextView selectInfoText;

    private TextView selectAllButton;

    /**
     * 所有可选图片列表
     */
    private List<ResourceInfo> photoList = new ArrayList<>();

    /**
     * Changed by itemClickListener and toggleSelectAll, and read by refreshSelectInfo and publish.
     */
    private List<ResourceInfo> selectedItems = new ArrayList<>();

    /**
     * Number of thumbnails created in initViews (type 2 and type 0 items). The select-all
     * button shows as selected once selectedItems reaches this size.
     */
    private int selectedCount;

    /**
     * Edge length in pixels of each square thumbnail. initViews computes it once, and 0 means it
     * has not been computed yet.
     */
    private int thumbSize;

    /**
     * Attached to each thumbnail's check view, whose tag holds its ResourceInfo. The view's
     * selected state before the tap decides whether the item is removed or added, and then the
     * select-all button and the counter are updated.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResourceInfo info = (ResourceInfo) v.getTag();
            boolean todo = v.isSelected();
            if (todo) {
                v.setSelected(false);
                selectedItems.remove(info);

            } else {
                v.setSelected(true);
                selectedItems.add(info);
            }

            selectAllButton.setSelected(selectedItems.size() == selectedCount);
            refreshSelectInfo();
        }
    };

    /**
     * Flips the select-all state and applies it to every check view in both grids. The selection
     * is cleared and, when turning on, rebuilt from the record's items rather than from the views;
     * turning off leaves it empty. The caller refreshes the counter afterwards.
     */
    private void toggleSelectAll() {
        boolean todo = !selectAllButton.isSelected();

        selectAllButton.setSelected(todo);

        for (int i = 0; i < videoLayout.getChildCount(); i++) {
            MediaItemView itemView = (MediaItemView) videoLayout.getChildAt(i);
            itemView.checkView.setSelected(todo);
        }

        for (int i = 0; i < photoLayout.getChildCount(); i++) {
            MediaItemView itemView = (MediaItemView) photoLayout.getChildAt(i);
            itemView.checkView.setSelected(todo);
        }

        selectedItems.clear();
        if (todo) {
            List<ResourceInfo> items = growRecord.getItems();

            if (CollectionUtils.size(items) > 0) {
                for (ResourceInfo info : items) {

                    // Same type filter as initViews, so the rebuilt selection matches the
                    // thumbnails shown.
                    if (info.getType() == 2 || info.getType() == 0) {
                        selectedItems.add(info);
                    }
                }
            }
        }
    }

    /**
     * Counts the selection by type for the counter text, which takes the video count first and
     * then the photo count. For example, two videos and three photos selected give the arguments 2
     * and 3.
     */
    private void refreshSelectInfo() {
        int video = 0;
        int image = 0;
        for (ResourceInfo info : selectedItems) {
            if (info.getType() == 2) {
                video++;
            } else if (info.getType() == 0) {
                image++;
            }
        }

        selectInfoText.setText(getString(R.string.module_growth_res_sel, video, image));
    }

    /**
     * Stops with a toast when no students are set or nothing is selected, checked in that order.
     * Otherwise the selection and the form are written into publishRecord, a loading dialog is
     * shown, and a GrowRecordMessage runs with this fragment as its listener; onResult closes the
     * dialog.
     */
    private void publish() {
        if (!publishRecord.hasStudents()) {
            ToastUtils.show(getActivity(), R.string.module_growth_student_empty);
            return;
        }

        if (selectedItems.isEmpty()) {
            ToastUtils.show(getActivity(), R.string.module_prt_work_res_must);
            return;
        }

        publishRecord.setResources(selectedItems);
        resourceHelper.saveForm();
        // Set after saveForm, so this is the last write to the type before the task runs.
        publishRecord.setType(2);

        showLoadingDialogRes(R.string.common_publishing);

        GrowRecordMessage growRecordMessage = new GrowRecordMessage();
        growRecordMessage.setBean(publishRecord);
        growRecordMessage.setListener(this);
        growRecordMessage.execute();
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> actions = super.getActionListeners();

        actions.put(R.string.common_btn_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });

        return actions;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results, including the one from the student picker started in onClick, are forwarded to
        // resourceHelper.
        resourceHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_all) {
            toggleSelectAll();
            refreshSelectInfo();

        } else if (v.getId() == R.id.piv_relative) {
            Intent paramIn = new Intent();
            paramIn.putExtra("x_students", JsonArrayUtils.toJson(publishRecord.getStudents()));

            PlaceHolderActivity.startFragmentForResultWithIntent(this, StudentSelectFragment.class, paramIn,
                    259);
        }
    }

    @Override
    protected void handleIntent(Intent args) {
        super.handleIntent(args);

        // A fresh record is parsed on each call; without args it stays empty. The default-student
        // rule from GrowPublishDescFragment is then applied to it.
        growRecord = new GrowRecord();

        if (args != null) {
            growRecord.parseJson(args.getStringExtra(EXTRA_GROWTH));
        }

        GrowPublishDescFragment.appendDefaultAlbum(growRecord);

        publishRecord = new GrowRecordData();

        // Created here so it exists before initViews binds views and data.
        resourceHelper = new PublishFormPresenter(this, publishRecord);
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        videoLayout = (GridLayout) contentView.findViewById(R.id.layout_video);
        photoLayout = (GridLayout) contentView.findViewById(R.id.layout_photo);

        selectInfoText = (TextView) contentView.findViewById(R.id.tv_select_info);
        selectAllButton = (TextView) contentView.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);

        resourceHelper.bindViews(contentView);
        resourceHelper.bindData(growRecord, false);

        // The video grid's column count also sizes and places the thumbnails in the photo grid.
        int columnCount = videoLayout.getColumnCount();

        if (thumbSize == 0) {
            // Screen width minus the 4-pixel gaps between columns, split evenly with integer
            // division. Example: 1080 pixels and 4 columns give (1080 - 12) / 4 = 267.
            int layoutW = UiUtils.getScreenWidth() - (columnCount - 1) * 4;
            thumbSize = layoutW / columnCount;
        }

        photoList.clear();

        List<ResourceInfo> items = growRecord.getItems();
        if (CollectionUtils.size(items) > 0) {
            for (ResourceInfo info : items) {

                GridLayout parent = null;

                // Only videos (type 2) and photos (type 0) get a thumbnail, and items of any other
                // type are skipped and not counted. Only photos go into photoList, so a photo's
                // index there is its position among photos alone.
                if (info.getType() == 2) {
                    parent = videoLayout;

                } else if (info.getType() == 0) {
                    photoList.add(info);
                    parent = photoLayout;
                }

                if (parent != null) {
                    selectedCount++;

                    // The child count before adding is this item's index within its own grid, so
                    // videos and photos are each numbered from 0.
                    int index = parent.getChildCount();
                    ViewGroup.LayoutParams layoutParams = ListHelper.gridParams(index, columnCount, thumbSize, 4);
                    MediaItemView itemView = new MediaItemView(info);

                    parent.addView(itemView, layoutParams);
                }
            }
        }
        // Nothing is checked at first, so the counter starts at zero videos and zero photos.
        refreshSelectInfo();

        // A grid with no thumbnails is hidden together with its header.
        if (videoLayout.getChildCount() == 0) {
            videoLayout.setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_video_header).setVisibility(View.GONE);
        }

        if (photoLayout.getChildCount() == 0) {
            photoLayout.setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_photo_header).setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(CompositeTask task, int progress) {

    }

    /**
     * A status other than success or failure only hides the loading dialog. On success the screen
     * closes; on failure it stays open with the selection unchanged.
     */
    @Override
    public void onResult(CompositeTask task, Object result) {
        hideLoading();

        if (task.isInStatus(TaskStatus.SUCCESS)) {
            showToastRes(R.string.module_growth_add_success);
            finish();

        } else if (task.isInStatus(TaskStatus.FAILED)) {
            showToastRes(R.string.module_growth_add_fail);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.module_growth_publish_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_growth_add;
    }

    /**
     * 可勾选的图片/视频缩略图
     */
    private class MediaItemView extends FrameLayout implements View.OnClickListener {

        ImageView checkView;

        ResourceInfo resource;

        boolean isVideo;

        /**
         * Stacks a center-cropped thumbnail that fills the frame, a check view at the top end
         * whose tag is the resource, and, for videos, a centered play icon. A tap on the frame
         * opens a preview, and only the check view changes the selection.
         */
        MediaItemView(ResourceInfo resourceInfo) {
            super(GrowPublishFragment.this.getActivity());

            this.resource = resourceInfo;

            Context context = getContext();
            isVideo = resourceInfo.getType() == 2;
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addView(imageView, layoutParams);

            checkView = new ImageView(context);
            checkView.setTag(resourceInfo);
            checkView.setPadding(5, 5, 5, 5);
            checkView.setOnClickListener(itemClickListener);
            checkView.setImageResource(R.drawable.sel_img_sel_check_btn);

            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            addView(checkView, layoutParams);

            if (isVideo) {
                ImageView playView = new ImageView(context);
                playView.setImageResource(R.mipmap.ic_video_cover_play_small);

                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;

                addView(playView, layoutParams);
            }

            ImageLoaderUtil.displayImage(imageView, resourceInfo.getThumbUrl());

            setOnClickListener(this);
        }

        /**
         * Videos open the video preview by URL; photos open the photo browser over photoList at
         * this photo's index.
         */
        @Override
        public void onClick(View v) {
            if (isVideo) {
                VideoPreviewActivity.start(resource.getUrl());

            } else {
                PhotoBrowserLauncher.launch(photoList, photoList.indexOf(resource));
            }
        }
    }
}
