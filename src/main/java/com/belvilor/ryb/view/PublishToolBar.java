/*
 * Holds the media chosen for a post in three lists, photos, videos and audio clips, and offers
 * buttons to add each kind within the limits of a ToolBarConfig. setup must run first, since
 * picking, clicks and getConfig read the host and config it stores. Photo and video requests go
 * through the host and MediaResultHandler; the host forwards its activity results to
 * onActivityResult, and the handler reports new media through the MediaSelectCallback methods.
 * Every list change calls that kind's change listener, and saveState and restoreState carry all
 * three lists across recreation of the host.
 */
package com.belvilor.ryb.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.audio.RecordDialog;
import com.belvilor.app.plugin.audio.RecordMessage;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.plugin.image.select.PhotoSelectActivity;
import com.belvilor.app.plugin.image.select.PhotoSourceDialog;
import com.belvilor.app.plugin.image.select.browse.SelectPhotoItem;
import com.belvilor.app.plugin.image.select.browse.SelectPhotoPreviewActivity;
import com.belvilor.app.plugin.video.select.VideoItem;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.R;
import com.belvilor.app.plugin.video.play.VideoPreviewActivity;
import com.belvilor.ryb.support.resource.query.MediaResultHandler;
import com.belvilor.ryb.support.resource.query.MediaSelectCallback;

import lib.common.base.model.PhotoInfo;
import lib.base.common.photo.PhotoListStore;
import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布及相关页面的工具条, 包含选择: 图片，视频，音频，表情(可选）
 *
 */

public class PublishToolBar extends LinearLayout implements View.OnClickListener, MediaSelectCallback {

    /**
     * Null until setup runs, so setup must come before any pick, click or getConfig call.
     */
    private ToolBarConfig config;
    private PhotoSelectChangeListener photoChangeListener;
    private VideoSelectChangeListener videoChangeListener;
    private AudioSelectChangeListener audioChangeListener;

    /**
     * Each list keeps its items in the order they were added; views read them by index through the
     * getters below.
     */
    private List<PhotoInfo> photos = new ArrayList<>();
    private List<PhotoInfo> videos = new ArrayList<>();
    private List<PhotoInfo> audios = new ArrayList<>();

    private LinearLayout contentLayout;

    private ActivityHost fragment;

    /**
     * Built with this toolbar as its callback, so the media it obtains arrives in onPhotoAdded,
     * onVideoAdded and the other callback methods.
     */
    private MediaResultHandler captureHelper;

    public PublishToolBar(Context context) {
        this(context, null);
    }

    public PublishToolBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.white);

        View.inflate(context, R.layout.view_publish_tool_bar, this);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        captureHelper = new MediaResultHandler(this);
    }

    public void setup(ActivityHost fragment, ToolBarConfig config) {
        this.config = config;
        this.fragment = fragment;

        View imageButton = findViewById(R.id.tool_bar_image);
        View videoButton = findViewById(R.id.tool_bar_video);
        View audioButton = findViewById(R.id.tool_bar_audio);

        // A limit of 0 hides that button and leaves it without a click listener; any other value
        // wires it to onClick.
        if (config.maxPhoto == 0) { imageButton.setVisibility(GONE); } else {
            imageButton.setOnClickListener(this);
        }
        if (config.maxVideo == 0) { videoButton.setVisibility(GONE); } else {
            videoButton.setOnClickListener(this);
        }
        if (config.maxAudio == 0) { audioButton.setVisibility(GONE); } else {
            audioButton.setOnClickListener(this);
        }
    }

    /**
     * Total over all three kinds, e.g. 2 photos, 1 video and 0 audio give 3.
     */
    public int getAllSelectedCount() {
        return getSelectPhotoCount() + getSelectVideoCount() + getSelectAudioCount();
    }

    public int getSelectPhotoCount() {
        return CollectionUtils.size(photos);
    }

    public int getSelectVideoCount() {
        return CollectionUtils.size(videos);
    }

    public int getSelectAudioCount() {
        return CollectionUtils.size(audios);
    }

    /**
     * Any index outside 0 to count - 1, such as -1 or the list size, gives null instead of
     * throwing.
     */
    public PhotoInfo getSelectedPhoto(int index) {
        if (index >= 0 && index < getSelectPhotoCount()) {
            return photos.get(index);
        }
        return null;
    }

    public boolean removePhoto(PhotoInfo info) {

        // The listener fires only when an item was actually removed, so removing an unknown item
        // returns false and redraws nothing.
        boolean changed = photos != null && photos.remove(info);

        if (changed && photoChangeListener != null) {
            photoChangeListener.onChanged();
        }
        return changed;
    }

    public PhotoInfo getSelectedVideo(int index) {
        if (index >= 0 && index < getSelectVideoCount()) {
            return videos.get(index);
        }
        return null;
    }

    public boolean removeVideo(PhotoInfo info) {

        boolean changed = videos != null && videos.remove(info);

        if (changed && videoChangeListener != null) {
            videoChangeListener.onChanged();
        }
        return changed;
    }

    public PhotoInfo getSelectedAudio(int index) {
        if (index >= 0 && index < getSelectAudioCount()) {
            return audios.get(index);
        }
        return null;
    }

    public boolean removeAudio(PhotoInfo info) {

        boolean changed = audios != null && audios.remove(info);

        if (changed && audioChangeListener != null) {
            audioChangeListener.onChanged();
        }
        return changed;
    }

    public void pickPhoto() {
        // Without a live activity there is nothing to open the source dialog on, so the call is
        // ignored.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }

        // When mixing is off, any selected video blocks adding photos.
        if (!config.mixedAllowed && (getSelectVideoCount() > 0)) {
            ToastUtils.show(getContext(), R.string.photo_choose_reach_max);
            return;
        }

        new PhotoSourceDialog(fragment.getActivity(), new PhotoSourceDialog.SourceListener() {
            @Override
            public void onGallerySelected() {
                PhotoSelectActivity.startForResult(fragment, 341, config.maxPhoto, photos);
            }

            @Override
            public void onCaptured(Uri uri) {
                // The limit is checked again for the camera, e.g. with maxPhoto 9 and 9 photos
                // selected, a capture is refused with a toast.
                if (getSelectPhotoCount() >= config.maxPhoto) {
                    ToastUtils.show(getContext(), R.string.photo_choose_reach_max);
                    return;
                }
                captureHelper.capturePhoto(fragment, uri);
            }

            @Override
            public void onCancelled() {

            }
        }, false).show();
    }

    /**
     * Refused when mixing is off and photos exist, or when the video limit is reached, e.g.
     * maxVideo 1 with one video already selected.
     */
    public void pickVideo() {
        if ((!config.mixedAllowed && (getSelectPhotoCount() > 0))
                || getSelectVideoCount() >= config.maxVideo) {
            ToastUtils.show(getContext(), R.string.video_choose_reach_max);
            return;
        }

        captureHelper.requestVideoRecord(fragment);
    }

    public void pickAudio() {
        // With maxAudio 2 and two clips selected, recording is refused with a toast.
        if (getSelectAudioCount() >= config.maxAudio) {
            ToastUtils.show(getContext(), R.string.audio_choose_reach_max);
            return;
        }

        RecordDialog recordDialog = new RecordDialog(getContext(), 33);
        recordDialog.setOnRecordListener(new RecordDialog.OnRecordSavedListener() {
            @Override
            public void onRecordSaved(int duration, String savePath) {
                // A saved recording is wrapped as a RecordMessage, appended to audios and
                // announced to the audio listener.
                RecordMessage message1 = new RecordMessage(savePath);
                audios.add(message1);

                if (audioChangeListener != null) {
                    audioChangeListener.onChanged();
                }
            }
        });
    }

    public void pickEmoji() {
        // 未实现
    }

    @Override
    public void onPhotoAdded(MediaScanner item) {
        // Called back by captureHelper; the new photo goes to the end of the list, after those
        // already chosen.
        photos.add(item);
        if (null != photoChangeListener) {
            photoChangeListener.onChanged();
        }
    }

    @Override
    public void onVideoAdded(VideoItem item) {
        videos.add(item);
        if (null != videoChangeListener) {
            videoChangeListener.onChanged();
        }
    }

    @Override
    public void onResourcesReplaced(List<ResourceInfo> items) {}

    @Override
    public void onResourcesAppended(List<ResourceInfo> items) {}

    @Override
    public void onPreviewSelectionResult(List<SelectPhotoItem> items) {
        // The preview result is matched to photos by position, so a size mismatch only logs and
        // leaves the selection unchanged.
        if (items.size() != photos.size()) {
            Logger.error("select photos size not match.");
            return;
        }

        // Keeps only photos whose flag is still set, e.g. 3 photos with flags true, false, true
        // keep photos 0 and 2 in order.
        List<PhotoInfo> selectedPhotos = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                selectedPhotos.add(photos.get(i));
            }
        }

        photos = selectedPhotos;
        if (photoChangeListener != null) {
            photoChangeListener.onChanged();
        }
    }

    @Override
    public void setSelectedPhotos(List<PhotoInfo> selectedPhotos) {
        // Stores the given list itself, so later additions and removals act on the caller's list.
        photos = selectedPhotos;
        if (photoChangeListener != null) {
            photoChangeListener.onChanged();
        }
    }

    /**
     * Replaces all three lists; a null argument changes nothing, while an empty list clears them
     * all.
     */
    public void setSelectedResources(List<? extends PhotoInfo> selectedResources) {
        if (selectedResources == null) {
            return;
        }

        photos.clear();
        videos.clear();
        audios.clear();

        for (PhotoInfo info : selectedResources) {
            // Each item is converted through ResourceInfo.of and sorted by type: 0 into photos, 2
            // into videos, 1 into audios; any other type is dropped.
            PhotoInfo resourceInfo = ResourceInfo.of(info);

            if (resourceInfo.getType() == 0) {
                photos.add(resourceInfo);
            }

            if (resourceInfo.getType() == 2) {
                videos.add(resourceInfo);
            }

            if (resourceInfo.getType() == 1) {
                audios.add(resourceInfo);
            }
        }

        // All three listeners are notified even when a list stayed empty, so every view refreshes
        // its visibility.
        if (photoChangeListener != null) {
            photoChangeListener.onChanged();
        }

        if (videoChangeListener != null) {
            videoChangeListener.onChanged();
        }

        if (audioChangeListener != null) {
            audioChangeListener.onChanged();
        }
    }

    public void previewVideo(PhotoInfo info) {
        if (null != info) {
            VideoPreviewActivity.start(info.getUrl());
        }
    }

    /**
     * Every photo is wrapped as selected in list order, which onPreviewSelectionResult depends on
     * when it matches flags to photos by index.
     */
    public void previewPhotos(int position) {
        if (photos == null) {
            return;
        }

        List<SelectPhotoItem> previewPhotos = new ArrayList<>(photos.size());
        for (PhotoInfo photoInfo : photos) {
            SelectPhotoItem selectPhotoItem = new SelectPhotoItem(photoInfo);
            selectPhotoItem.setSelected(true);
            previewPhotos.add(selectPhotoItem);
        }

        SelectPhotoPreviewActivity.launchFromFragment(fragment, previewPhotos, position,
                previewPhotos.size(), 343);
    }

    public void saveState(Bundle outState) {

        Logger.callerInfo();

        if (null == outState) {
            return;
        }

        // The capture handler saves its own state first; then the three lists are flattened into
        // one, which restoreState separates again by type.
        captureHelper.saveState(outState);
        List<PhotoInfo> resources = new ArrayList<>();

        resources.addAll(photos);
        resources.addAll(videos);
        resources.addAll(audios);

        PhotoListStore.save(resources, outState);
    }

    public void restoreState(Bundle savedInstanceState) {

        Logger.callerInfo();
        if (savedInstanceState == null) {
            return;
        }

        List<? extends PhotoInfo> photoInfoList = PhotoListStore.restore(savedInstanceState);
        setSelectedResources(photoInfoList);

        // If the handler saved a capture path and that file exists, it is appended as a photo
        // after the restored lists.
        String capturePath = captureHelper.restorePhotoUri(savedInstanceState);
        Logger.debug("restore capture path: ", capturePath);

        if (FileUtils2.fileExists(capturePath)) {
            photos.add(new MediaScanner(capturePath));
            // Without a photo listener the photo stays added but no redraw is requested.
            if (null == photoChangeListener) {
                return;
            }
            photoChangeListener.onChanged();
        }
    }

    public void setPhotoSelectChangeListener(PhotoSelectChangeListener photoChangeListener) {
        this.photoChangeListener = photoChangeListener;
    }

    public void setVideoSelectChangeListener(VideoSelectChangeListener videoChangeListener) {
        this.videoChangeListener = videoChangeListener;
    }

    public void setAudioSelectChangeListener(AudioSelectChangeListener audioChangeListener1) {
        this.audioChangeListener = audioChangeListener1;
    }

    /**
     * Must be called from the host's own onActivityResult so results reach captureHelper and,
     * through it, the callback methods above.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        captureHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before any picker opens.
        fragment.hideSoftInput();

        int id = view.getId();
        if (R.id.tool_bar_image == id) {
            pickPhoto();
        } else if (R.id.tool_bar_video == id) {
            pickVideo();
        } else if (R.id.tool_bar_audio == id) {
            pickAudio();
        } else if (R.id.tool_bar_emoji == id) {
            pickEmoji();
        }
    }

    /**
     * Returns a copy, so a caller changing its fields does not alter this toolbar's limits.
     */
    public ToolBarConfig getConfig() {
        ToolBarConfig clone = new ToolBarConfig();
        clone.maxPhoto = config.maxPhoto;
        clone.maxVideo = config.maxVideo;
        clone.maxAudio = config.maxAudio;
        clone.mixedAllowed = config.mixedAllowed;
        return clone;
    }

    public interface PhotoSelectChangeListener {
        void onChanged();
    }

    public interface VideoSelectChangeListener {
        void onChanged();
    }

    public interface AudioSelectChangeListener {
        void onChanged();
    }

    /**
     * Per-post limits: 0 for a kind hides its button, and mixedAllowed false forbids photos and
     * videos together.
     */
    public static class ToolBarConfig {
        public int maxPhoto;
        public int maxVideo;
        public int maxAudio;
        public boolean mixedAllowed;
    }
}
