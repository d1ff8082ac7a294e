package com.belvilor.ryb.support.resource.query;

import java.util.List;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.plugin.image.select.browse.SelectPhotoItem;
import com.belvilor.app.plugin.video.select.VideoItem;
import lib.common.base.model.PhotoInfo;

/**
 * 媒体文件选择结果处理接口，由调用方实现具体的处理
 */
public interface MediaSelectCallback {

    /**
     * 从相册选择照片
     */
    int REQUEST_PHOTO_SELECT = 341;

    /**
     * 拍摄照片
     */
    int REQUEST_CAMERA_CAPTURE = 342;

    /**
     * 预览并选择照片
     */
    int REQUEST_PHOTO_PREVIEW = 343;

    /**
     * 本地录制好的视频
     */
    int REQUEST_VIDEO_LOCAL = 344;

    /**
     * 选择录制的视频
     */
    int REQUEST_VIDEO_FILE = 345;

    /**
     * 录制视频权限申请
     */
    int REQUEST_RECORD_PERMISSION = 346;

    /**
     * 云相册选择，结果追加
     */
    int REQUEST_CLOUD_PICK = 347;

    /**
     * 资源选择，结果覆盖
     */
    int REQUEST_RESOURCE_PICK = 348;


    /**
     * 用于覆盖原来的资源列表
     *
     * @param resources 新的资源列表
     */
    void onResourcesReplaced(List<ResourceInfo> resources);

    /**
     * 设置选中的照片列表，直接覆盖调用者之前的数据
     *
     * @param photos
     */
    void setSelectedPhotos(List<PhotoInfo> photos);

    /**
     * 当添加了一张照片后进行回调
     *
     * @param item
     */
    void onPhotoAdded(MediaScanner item);

    /**
     * 当添加了一个视频之后进行回调
     *
     * @param video
     */
    void onVideoAdded(VideoItem video);

    /**
     * 通知回调对应的预览界面的结果
     *
     * @param data
     */
    void onPreviewSelectionResult(List<SelectPhotoItem> data);

    /**
     * 添加新增的资源列表
     *
     * @param resources 新的资源列表
     */
    void onResourcesAppended(List<ResourceInfo> resources);
}
