/*
 * Shows the device's videos grouped by folder so the user can pick one. Nothing is loaded until
 * storage permission is granted: onCreate requests it, onGranted builds the list, and a refusal
 * closes the screen. Tapping a cover remembers that video and opens a preview. Only when the
 * preview returns OK does the screen hand the remembered video back to its caller under the extra
 * "data" and finish.
 */
package com.belvilor.app.plugin.video.select;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.widget.ListView;

import com.belvilor.app.R;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.plugin.video.play.VideoPreviewActivity;
import com.belvilor.app.view.widget.EmptyView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @description 『视频选择』页面
 */
public class VideoSelectActivity extends BaseActivity implements PermissionCallback {
    /**
     * Request code for the preview screen, matched in onActivityResult.
     */
    private static final int REQUEST_PREVIEW = 17;

    private VideoSelectAdapter.OnVideoSelectListener selectListener = new VideoSelectAdapter.OnVideoSelectListener() {

        @Override
        public void onVideoSelected(VideoItem video) {
            // Stored before the preview opens, because onActivityResult returns this field and
            // nothing from the preview's result Intent.
            mSelectVideo = video;
            VideoPreviewActivity.startWithMark(video.getUrl(), REQUEST_PREVIEW);
        }
    };

    /**
     * 选中的视频
     */
    private VideoItem mSelectVideo;

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onGranted() {
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as backing out of the preview, leaves the list open for another
        // pick.
        if (REQUEST_PREVIEW == requestCode && Activity.RESULT_OK == resultCode) {
            if (mSelectVideo != null) {
                Intent intent = new Intent();
                intent.putExtra("data", mSelectVideo.toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_listview_with_empty);

        setTitleRes(R.string.video_choose_title);

        requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public void initViews() {
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        EmptyView emptyView = (EmptyView) findViewById(R.id.view_empty);
        // The empty view appears when the adapter has no rows, for example when no video passes
        // the filter in queryVideos.
        emptyView.showNoData();
        listView.setEmptyView(emptyView);

        List<VideoItem> videoList = queryVideos();
        List<VideoFolder> folders = groupByFolder(videoList);

        listView.setAdapter(new VideoSelectAdapter(this, folders, selectListener));
    }

    private List<VideoItem> queryVideos() {
        // The Intent serves only to carry the external video URI into the query below.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        String[] columns = new String[] {
                MediaStore.Video.Media.DATA, // Absolute path
                MediaStore.Video.Media.DISPLAY_NAME, //原始文件名
                MediaStore.Video.Media.TITLE, // 视频文件标题
                MediaStore.Video.Media.MIME_TYPE, // 视频文件类型
                MediaStore.Video.Media.RESOLUTION, // 视频文件分辨率
                MediaStore.Video.Media.DATE_ADDED, // 添加时间
                MediaStore.Video.Media.SIZE, // 视频文件大小(byte)
                MediaStore.Video.Media.DURATION, // 视频文件时长(由于有毫秒，所以要除以1000才是secs)
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME };
        // There is no selection or sort order, so every video row is read in the provider's
        // default order; grouping and sorting happen afterwards.
        Cursor imgCursor = getContentResolver().query(intent.getData(), columns, null, null, null);

        List<VideoItem> videoList = new ArrayList<VideoItem>();
        if (imgCursor != null) {
            while (imgCursor.moveToNext()) {
                VideoItem videoItem = new VideoItem(imgCursor);
                // Keeps videos longer than one second that also pass isValid: a duration of 1000
                // ms is dropped, while 1001 ms is kept.
                if (videoItem.getDuration() > 1000 && videoItem.isValid()) {
                    videoList.add(videoItem);
                }
            }
            imgCursor.close();
        }

        return videoList;
    }

    /**
     * 视频分组
     * 
     * @param videos
     * @return
     */
    private List<VideoFolder> groupByFolder(List<VideoItem> videos) {
        ArrayMap<String, VideoFolder> folders = new ArrayMap<String, VideoFolder>();
        for (VideoItem video : videos) {
            // Videos with the same bucket id share one folder, and the first video seen in a
            // bucket supplies the folder's name.
            VideoFolder folder = folders.get(video.getBucketId());
            if (null == folder) {
                folder = new VideoFolder(video.getBucketId());
                folder.bucketName = video.getBucketName();
                folders.put(folder.bucketId, folder);
            }
            folder.videos.add(video);
        }

        Collection<VideoFolder> collection = folders.values();
        for (VideoFolder folder : collection) {
            // Sorting each folder's videos here lets the adapter sort folders by their first
            // video.
            folder.sortVideos();
        }

        // Folders come back in map order; ordering the folders is left to the adapter.
        return new ArrayList<VideoFolder>(collection);
    }
}
