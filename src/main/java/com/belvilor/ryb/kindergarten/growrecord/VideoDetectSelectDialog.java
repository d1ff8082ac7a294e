/*
 * Shows the full videos and face clips of a detection result in a two-column grid, under two
 * sticky headers, and lets the user mark items for removal. On finish, the ids of the unmarked
 * items are sent as the resources to keep. When the server accepts them, the marked items are
 * removed from the local lists and the listener is called with null. Marked ids live in one set
 * shared by the grid adapter, submit and onResult. Dismissing the dialog drops the listener and
 * stops any pending request.
 */
package com.belvilor.ryb.kindergarten.growrecord;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.face.detect.FaceClip;
import com.belvilor.ryb.kindergarten.ability.face.detect.RecordDetail;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * User removes unwanted videos and clips after face detection.
 */
public class VideoDetectSelectDialog extends Dialog implements DataHandler.DataHandlerCallback {

    private static final int COLUMN_COUNT = 2;

    // detected record and its full videos
    private RecordDetail detectTask;
    /**
     * Both lists are replaced with empty ones when the detail returns null, so the code below
     * never null-checks them.
     */
    private List<ResourceInfo> records;
    // detected clips
    private List<FaceClip> clips;

    private RecordConfirmRequest confirmRequest;
    private SelectionListener listener;

    /**
     * Five dp, converted to pixels once and used for both row and column gaps.
     */
    private int spacing = UiUtils.dpToPx(5f);
    // ids of the items marked for removal
    private Set<String> selectedIds = new HashSet<>();

    /**
     * The record detail gives the record id for the request, along with the full video and clip
     * lists.
     */
    public VideoDetectSelectDialog(Context context, RecordDetail face,
                                   SelectionListener listener) {
        super(context, R.style.Dialog_Social);
        this.detectTask = face;
        this.listener = listener;

        this.records = face.getItems();
        if (null == records) {
            records = new ArrayList<>(0);
        }
        this.clips = face.getClipList();
        if (null == clips) {
            clips = new ArrayList<>(0);
        }
        setCanceledOnTouchOutside(false);
        // Runs both after the exit confirmation and after a successful submit.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                VideoDetectSelectDialog.this.listener = null;
                if (null != confirmRequest) {
                    confirmRequest.stop();
                    confirmRequest = null;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.popupWindowAnim);
            UiUtils.setFullScreen(window, true);
        }
        setContentView(R.layout.dialog_video_detect_select);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirm();
            }
        });
        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The adapter also supplies sticky headers, but here it is set on the view as a plain grid
        // with two columns.
        GridView gridView = (GridView) findViewById(R.id.grid_view_sticky);
        gridView.setAdapter(new ClipGridAdapter());
        gridView.setNumColumns(COLUMN_COUNT);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
    }

    private void showExitConfirm() {
        BaseActivity activity = ActivityStack.getInstance().getTop();
        if (null != activity) {
            activity.createAlertDialog(R.string.module_video_detect_select_exit_tip,
                    new ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            VideoDetectSelectDialog.this.dismiss();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    });
        }
    }

    /**
     * Sends what is kept, not what is removed. With videos A and B and clip C, marking B sends A
     * and C. Each entry carries only its id.
     */
    private void submit() {
        if (null == confirmRequest) {
            confirmRequest = new RecordConfirmRequest();
            confirmRequest.setCallback(this);
        }

        List<ResourceInfo> selectedRecords = new ArrayList<>();
        for (ResourceInfo f : records) {
            if (!selectedIds.contains(f.getId())) {
                ResourceInfo record = new ResourceInfo();
                record.setId(f.getId());
                selectedRecords.add(record);
            }
        }

        for (ResourceInfo f : clips) {
            if (!selectedIds.contains(f.getId())) {
                ResourceInfo record = new ResourceInfo();
                record.setId(f.getId());
                selectedRecords.add(record);
            }
        }

        // Full videos go first, then clips, in the order of their lists.
        confirmRequest.submit(detectTask.getId(), selectedRecords);

        BaseActivity activity = ActivityStack.getInstance().getTop();
        if (null != activity) {
            activity.showLoadingDialogRes(R.string.common_requesting);
        }
    }

    @Override
    public void onResult(int errorCode) {
        BaseActivity activity = ActivityStack.getInstance().getTop();
        if (null != activity) {
            activity.dismissLoadingDialog();
        }

        // Only on success are the marked items removed from the local lists, so a failed submit
        // keeps the grid and the marks as they were.
        if (errorCode == 0) {
            if (null != getWindow() && isShowing()) {
                dismiss();
            }

            removeSelected(records.iterator());
            removeSelected(clips.iterator());

            if (null != this.listener) {
                // Unlike the photo flow, no list is passed; the listener is only told that
                // confirmation finished.
                this.listener.onRecordsSelected(null);
            }
        } else {
            PlayerConfig.getInstance().showError(errorCode);
        }
    }

    /**
     * Removes matching items through the iterator itself, which avoids a concurrent modification
     * error while looping.
     */
    private void removeSelected(Iterator<? extends ResourceInfo> iterator) {
        while (iterator.hasNext()) {
            ResourceInfo c = iterator.next();
            if (selectedIds.contains(c.getId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Lays out the full videos first, then the clips, as one sequence. Positions below
     * records.size() are videos, and the rest map to clips.
     */
    private class ClipGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        int itemHeight = 0;
        LayoutInflater inflater;

        ClipGridAdapter() {
            inflater = LayoutInflater.from(getContext());
            if (itemHeight == 0) {
                // Each cell takes half the screen width at a 4:3 ratio. A 1080-pixel-wide screen
                // gives 540 / 1.333… = 405 pixels.
                itemHeight = (int) (UiUtils.getScreenWidth() / 2 / 1.3333333333333333);
            }
        }

        @Override
        public int getCount() {
            return records.size() + clips.size();
        }

        @Override
        public ResourceInfo getItem(int position) {
            int len = records.size();
            // With 3 videos and 4 clips, position 5 maps to clips.get(2).
            return position < len ? records.get(position) : clips.get(position - len);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_video_detect_select, parent, false);
                // The fixed height is set only when a new view is inflated; recycled views keep
                // it.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            }

            final ResourceInfo record = getItem(position);
            View iconMark = convertView.findViewById(R.id.tv_mark);
            ImageView ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            ImageView ivSelect = (ImageView) convertView.findViewById(R.id.btn_delete);
            boolean selected = selectedIds.contains(record.getId());
            ImageLoaderUtil.displayImage(ivCover, record.getCoverUrl());
            iconMark.setVisibility(selected ? View.VISIBLE : View.GONE);
            ivSelect.setSelected(selected);
            // The button's selected state was just set from the set, so it tells whether this
            // click marks or unmarks the item.
            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        selectedIds.remove(record.getId());
                    } else {
                        selectedIds.add(record.getId());
                    }
                    // Rebinding the grid updates the mark and button state of every visible cell.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * The count line shows the size of the group the position belongs to: the number of videos
         * for the first header and the number of clips for the second.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_head_detect_video, parent, false);
            }
            View iconMark = convertView.findViewById(R.id.icon_mark);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
            int len = records.size();
            if (position < len) {
                iconMark.setBackgroundResource(R.color.green);
                tvName.setText(R.string.module_video_detect_select_full);
            } else {
                len = clips.size();
                iconMark.setBackgroundResource(R.color.text_title);
                tvName.setText(R.string.module_video_detect_select_clip);
            }
            tvInfo.setText(getContext().getString(R.string.module_video_detect_sum_txt, len));
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Header 0 groups the full videos and header 1 the clips. With 3 videos, positions 0
            // to 2 fall under 0 and the rest under 1.
            return position < records.size() ? 0 : 1;
        }
    }
}
