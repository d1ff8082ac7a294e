/*
 * Turns the folder list into rows of at most two videos each and binds them to recycled list
 * items. buildRows sorts folders newest first and marks each folder's first row with its name and
 * video count, which getView shows as a title. Later rows of the same folder show only covers. A
 * tap on either cover is passed to the OnVideoSelectListener given at construction.
 */
package com.belvilor.app.plugin.video.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 视频选择列表
 */
public class VideoSelectAdapter extends BaseAdapter {

    /**
     * @description 视频选择事件
     */
    public interface OnVideoSelectListener {
        /**
         * 选择视频
         * 
         * @param video
         */
        void onVideoSelected(VideoItem video);
    }

    /**
     * @description 行数据模型
     */
    private class FolderRow {
        /**
         * 文件夹名字
         */
        String    folderName;

        /**
         * 文件夹视频数量
         */
        int       count;

        /**
         * 左侧视频
         */
        VideoItem firstVideo;

        /**
         * 右侧视频
         */
        VideoItem secondVideo;
    }

    /**
     * @description 【预览】点击事件
     */
    private class VideoClickListener implements android.view.View.OnClickListener {

        /**
         * 当前视频
         */
        VideoItem video;

        /**
         * 
         * <构造函数>
         * 
         * @param video 当前视频
         */
        VideoClickListener(VideoItem video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            // With no listener, taps on covers do nothing.
            if (null != listener) {
                listener.onVideoSelected(video);
            }
        }
    }

    /**
     * Caches the item's child views and sets the height of the cover row; getView stores the
     * holder as the view's tag so recycled views skip these lookups.
     */
    class ViewHolder {
        // 顶部文件夹标题
        View      layoutTitle;

        TextView  folderName;

        TextView  folderDesc;

        // 多视频
        View      layoutContainer;

        // 左侧视频封面
        ImageView leftCover;

        // 左侧视频时长
        TextView  leftDuration;

        // 右侧视频封面
        ImageView rightCover;

        // 右侧视频时长
        TextView  rightDuration;

        /**
         * 
         * <构造函数>
         * 
         */
        ViewHolder(View convertView) {
            layoutTitle = convertView.findViewById(R.id.layout_title);

            layoutContainer = convertView.findViewById(R.id.layout_container);
            folderName = (TextView) convertView.findViewById(R.id.tv_folder_name);
            folderDesc = (TextView) convertView.findViewById(R.id.tv_folder_desc);

            leftCover = (ImageView) convertView.findViewById(R.id.iv_left_cover);
            rightCover = (ImageView) convertView.findViewById(R.id.iv_right_cover);

            leftDuration = (TextView) convertView.findViewById(R.id.iv_left_duration);
            rightDuration = (TextView) convertView.findViewById(R.id.iv_right_duration);

            ViewGroup.LayoutParams p = layoutContainer.getLayoutParams();
            // Screen width times 9/32 equals the 16:9 height of a cell half the screen wide; for a
            // 720-pixel screen, 720 * 9 / 32 = 202 after integer division.
            p.height = UiUtils.getScreenWidth() * 9 / 32;

            layoutContainer.setLayoutParams(p);
        }
    }

    /**
     * 数据列表
     */
    private List<FolderRow> rows;

    /**
     * 视频选择事件
     */
    private OnVideoSelectListener listener;

    /**
     *  填充视图
     */
    private LayoutInflater inflater;

    /**
     * 
     * <构造函数>
     */
    VideoSelectAdapter(Context context, List<VideoFolder> folders, OnVideoSelectListener listener) {
        inflater = LayoutInflater.from(context);
        // Rows are built once here, so later changes to the folder list do not reach the adapter.
        rows = buildRows(folders);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return CollectionUtils.size(rows);
    }

    @Override
    public FolderRow getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_video_select, parent, false);
        }

        // A view passed in for reuse already carries its holder, while a freshly inflated one gets
        // a new holder that is kept as its tag.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        FolderRow row = getItem(position);
        // Only continuation rows have a null name, since buildRows gives every folder's first row
        // at least an empty string.
        if (row.folderName == null) {
            holder.layoutTitle.setVisibility(View.GONE);
        } else {
            holder.layoutTitle.setVisibility(View.VISIBLE);
            holder.folderName.setText(row.folderName);
            // Shows the folder's total video count, for example (5).
            holder.folderDesc.setText(String.format("(%d)", row.count));
        }

        // Duration is in milliseconds, and integer division drops the remainder: 65,900 ms shows
        // as 65 seconds.
        int sec = (int) (row.firstVideo.getDuration() / 1000);
        holder.leftDuration.setText(DateFormatUtil.formatDuration(sec));
        ImageLoaderUtil.displayImage(holder.leftCover, row.firstVideo.getUrl());
        // A new listener is bound on every call because a recycled view may last have shown a
        // different video.
        holder.leftCover.setOnClickListener(new VideoClickListener(row.firstVideo));

        if (row.secondVideo == null) {
            holder.rightDuration.setVisibility(View.GONE);
            holder.rightCover.setVisibility(View.GONE);
            // Clearing the listener keeps a hidden right cover from still opening the video of the
            // row this view showed before.
            holder.rightCover.setOnClickListener(null);
        } else {
            holder.rightDuration.setVisibility(View.VISIBLE);
            holder.rightCover.setVisibility(View.VISIBLE);

            sec = (int) (row.secondVideo.getDuration() / 1000);
            holder.rightDuration.setText(DateFormatUtil.formatDuration(sec));
            ImageLoaderUtil.displayImage(holder.rightCover, row.secondVideo.getUrl());
            holder.rightCover.setOnClickListener(new VideoClickListener(row.secondVideo));
        }

        return convertView;
    }

    /**
     * 按文件夹组合数据
     * 
     * @return
     */
    private List<FolderRow> buildRows(List<VideoFolder> folders) {
        // Sorts the caller's list in place; each folder's videos must already be newest first for
        // this order to hold.
        VideoFolder.sortFolders(folders);

        List<FolderRow> rowList = new ArrayList<FolderRow>();
        for (VideoFolder folder : folders) {
            for (int i = 0; i < folder.videos.size(); i++) {
                // Each pass takes two videos: the pre-increment in the right-side check advances
                // i, and the loop's own increment advances it again. A folder of 5 videos yields
                // rows (0,1), (2,3) and (4), the last without a right video.
                FolderRow row = new FolderRow();
                if (i == 0) {
                    // A null bucket name becomes an empty string. This keeps the first
                    // row of every folder non-null, so its title is always shown.
                    row.folderName = folder.bucketName == null ? "" : folder.bucketName;
                    // The count is the folder's number of videos, not its number of rows.
                    row.count = folder.videos.size();
                }

                // 左侧视频
                row.firstVideo = folder.videos.get(i);

                // 右侧视频
                if (++i < folder.videos.size()) {
                    row.secondVideo = folder.videos.get(i);
                }

                rowList.add(row);
            }
        }

        return rowList;
    }
}
