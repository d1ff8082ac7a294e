/*
 * Turns the results of photo, camera, video and cloud pickers into calls on a MediaSelectCallback,
 * and also launches those pickers so that their request codes come back to it. The owner forwards
 * its onActivityResult here, and a switch on the MediaSelectCallback codes picks the parser, which
 * reads JSON or a Bundle from the result Intent. Two fields bridge a permission request and its
 * later result: pendingUri holds a camera output Uri from grant until the capture returns, and
 * recordHost holds the page that asked to record video until the grant arrives as a synthetic
 * result.
 */
package com.belvilor.ryb.support.resource.query;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.plugin.image.select.PhotoChooserDialog;
import com.belvilor.app.plugin.image.select.PhotoSelectActivity;
import com.belvilor.app.plugin.image.select.browse.SelectPhotoItem;
import com.belvilor.app.plugin.video.record.VideoRecordActivity;
import com.belvilor.app.plugin.video.select.VideoItem;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.cloudalbum.CloudAlbumFragment;
import lib.common.base.data.json.JsonArrayUtils;
import lib.base.common.photo.PhotoListStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体文件选择结果处理器封装
 * <p/>
 * 复用原有处理逻辑，对外解耦
 */
public class MediaResultHandler {

    /**
     * Key under which saveState writes the pending photo's path and restorePhotoUri reads it back.
     */
    private static final String KEY_PHOTO_URI = "ins_p_uri";

    /**
     * 回调接口实现
     */
    private MediaSelectCallback callback;

    /**
     * 待处理的图片URI，拍摄产生时暂存
     */
    private Uri pendingUri = null;

    /**
     * 申请录像权限的页面，授权后由它打开录像
     */
    private ActivityHost recordHost;

    /**
     * callback receives the parsed result of every picker branch in onActivityResult.
     */
    public MediaResultHandler(MediaSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * 处理预览界面返回的结果
     */
    private void parsePhotoPreviewResult(Intent data) {
        // The preview screen returns its items as a JSON array string in the "data" extra; a parse
        // failure is only logged and the callback is not called.
        try {
            JSONArray jsonArray = new JSONArray(data.getStringExtra("data"));

            List<SelectPhotoItem> selectItems = JsonArrayUtils.parseList(SelectPhotoItem.class, jsonArray);
            callback.onPreviewSelectionResult(selectItems);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    private void handlePhotoSelected(Intent data) {
        // The photo picker returns its selection as a Bundle under "selected", restored with
        // PhotoListStore and handed on as a full replacement of the caller's list.
        Bundle bundle = data.getBundleExtra("selected");
        callback.setSelectedPhotos(PhotoListStore.restore(bundle));
    }

    /**
     * The owner must call this from its own onActivityResult. Every branch ignores a result other
     * than RESULT_OK, and unknown codes fall to default and are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MediaSelectCallback.REQUEST_PHOTO_SELECT:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handlePhotoSelected(data);
                }
                break;

            case MediaSelectCallback.REQUEST_CAMERA_CAPTURE:
                // The pending Uri is taken before the result code is checked, so a cancelled
                // capture also clears it. The Uri, not data, carries the photo because the camera
                // wrote straight to EXTRA_OUTPUT.
                Uri uri = takePendingUri();
                if (resultCode == Activity.RESULT_OK && uri != null) {
                    addPhotoFromUri(uri);
                }
                break;

            case MediaSelectCallback.REQUEST_PHOTO_PREVIEW:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    parsePhotoPreviewResult(data);
                }
                break;

            case MediaSelectCallback.REQUEST_VIDEO_LOCAL:
                // 本地已经录制好的视频
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only notifies the callback; unlike REQUEST_VIDEO_FILE, the video is not
                    // added to the media store.
                    parseVideoResult(data);
                }
                break;

            case MediaSelectCallback.REQUEST_VIDEO_FILE:
                // 添加录制完成的视频文件
                if (resultCode == Activity.RESULT_OK && data != null) {
                    addVideoFromResult(data);
                }
                break;

            case MediaSelectCallback.REQUEST_RECORD_PERMISSION:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Reached when FragmentPermissionCallback reports a grant with an empty
                    // Intent, which passes the non-null check.
                    onRecordPermissionResult(data);
                }
                break;

            case MediaSelectCallback.REQUEST_CLOUD_PICK:
                // 调用添加
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Cloud picks are appended (mode 2) while resource picks replace the list
                    // (mode 0); see addCloudResources.
                    addCloudResources(data, 2);
                }
                break;

            case MediaSelectCallback.REQUEST_RESOURCE_PICK:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    addCloudResources(data, 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 显示云端视频选择的对话框
     *
     * @param host
     * @param maxCount
     */
    public void showCloudVideoDialog(ActivityHost host, int maxCount) {
        // Does nothing when there is no host or the host has no activity yet.
        if (host == null || host.getActivity() == null) {
            return;
        }

        // Both codes passed here are routed by onActivityResult to parseVideoResult; the second
        // also adds the video to the media store.
        new CloudVideoDialog(host, MediaSelectCallback.REQUEST_VIDEO_LOCAL, MediaSelectCallback.REQUEST_VIDEO_FILE, maxCount).show();
    }

    /**
     * 显示照片选择的对话框，可选择拍照、相册、云相册
     *
     * @param host     ActivityHost
     * @param maxCount 最大可选个数
     */
    public void showPhotoChooser(final ActivityHost host, final int maxCount) {
        if (host == null || host.getActivity() == null) {
            return;
        }

        // Each choice opens a screen whose result returns under its own code: gallery
        // REQUEST_PHOTO_SELECT, camera REQUEST_CAMERA_CAPTURE, cloud REQUEST_CLOUD_PICK.
        new PhotoChooserDialog(host.getActivity(), new PhotoChooserDialog.PhotoChooseCallback() {
            @Override
            public void onSelectPhoto() {
                // 选择照片
                PhotoSelectActivity.startForResult(host, MediaSelectCallback.REQUEST_PHOTO_SELECT, maxCount, null);
            }

            @Override
            public void onTakePhoto(Uri uri) {
                capturePhoto(host, uri);
            }

            @Override
            public void onSelectCloud() {
                // 云相册
                openCloudVideoPicker(host, maxCount);
            }
        }).show();
    }

    /**
     * 保存尚未处理的结果数据，保存到Bundle中
     * <p/>
     * save pending photo uri for {@link Activity#onRestoreInstanceState(Bundle)}
     *
     * @param bundle
     */
    public void saveState(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        if (pendingUri != null) {
            // Only the path component is saved, so restorePhotoUri yields a file path rather than
            // a Uri string; nothing is written when no capture is pending.
            bundle.putString(KEY_PHOTO_URI, pendingUri.getPath());
        }
    }

    /**
     * 选择了拍照之后执行
     *
     * @param uri
     */
    private void addPhotoFromUri(Uri uri) {
        // The Uri is resolved to a storage path before wrapping it, and the callback sees the item
        // before it is added to the media store.
        Context context = AppEnvInitializer.getInstance().getContext();
        MediaScanner item = new MediaScanner(FileUtils2.resolveStoragePath(context, uri));
        callback.onPhotoAdded(item);

        // 添加到系统媒体库
        item.addToMediaStore(AppEnvInitializer.getInstance().getContext());
    }

    /**
     * 处理选择录制完成的视频
     *
     * @param data
     */
    private void addVideoFromResult(Intent data) {
        // parseVideoResult already notifies the callback; the media-store step runs only when
        // parsing succeeded.
        VideoItem video = parseVideoResult(data);
        if (video != null) {
            // 添加到媒体库
            video.addToMediaStore(AppEnvInitializer.getInstance().getContext());
        }
    }

    /**
     * Mode 0 replaces, mode 2 appends, and any other value parses but notifies nobody. A JSON
     * error is logged and dropped.
     */
    private void addCloudResources(Intent data, int mode) {
        // 解析资源列表
        try {
            JSONArray jsonArray = new JSONArray(data.getStringExtra("data"));
            List<ResourceInfo> resources = JsonArrayUtils.parseList(ResourceInfo.class, jsonArray);
            if (mode == 0) {
                callback.onResourcesReplaced(resources);
            }
            else if (mode == 2) {
                callback.onResourcesAppended(resources);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * 打开云相册选择模块
     *
     * @param host
     * @param maxCount
     */
    public void openCloudVideoPicker(ActivityHost host, int maxCount) {
        // Opens the same album screen as CloudVideoDialog's button but with x_type 0 instead of 2;
        // the result returns as REQUEST_CLOUD_PICK and is appended.
        Intent intent = new Intent();
        intent.putExtra("x_max", maxCount);
        intent.putExtra("x_type", 0);
        intent.putExtra("x_mode", 1);
        PlaceHolderActivity.startFragmentForResultWithIntent(host, CloudAlbumFragment.class, intent, MediaSelectCallback.REQUEST_CLOUD_PICK);
    }

    /**
     * 拍摄获取照片
     *
     * @param host host
     * @param uri  照片保存路径
     */
    public void capturePhoto(Fragment host, Uri uri) {
        // Uses REQUEST_CAMERA_CAPTURE, the only code whose result onActivityResult turns into a
        // photo; other codes fall to its default branch.
        capturePhoto(host, uri, MediaSelectCallback.REQUEST_CAMERA_CAPTURE);
    }

    /**
     * 拍摄照片
     *
     * @param host
     * @param uri
     */
    public void capturePhoto(Fragment host, Uri uri, int requestCode) {
        // Permissions are asked through the topmost activity of ActivityStack. If there is none or
        // it refuses dialogs, nothing happens and pendingUri is left unchanged.
        BaseActivity activity = ActivityStack.getInstance().getTop();
        if (activity != null && activity.isDialogAllowed()) {
            activity.requestPermissions(new CameraCaptureCallback(host, uri, requestCode),
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 取出待处理的照片Uri
     */
    public Uri takePendingUri() {
        // Hands the Uri out at most once: it is cleared as it is returned, so a second call yields
        // null.
        if (pendingUri == null) {
            return null;
        }

        Uri item = pendingUri;
        pendingUri = null;
        return item;
    }

    public String restorePhotoUri(Bundle bundle) {
        // Returns the path saved by saveState, or null; pendingUri itself is not restored.
        return bundle.getString(KEY_PHOTO_URI);
    }

    private void onRecordPermissionResult(Intent data) {
        // 已授权：录像结果按 REQUEST_VIDEO_FILE 回到申请的页面
        if (recordHost != null) {
            recordHost.startActivityForResult(new Intent(recordHost.getActivity(), VideoRecordActivity.class),
                    MediaSelectCallback.REQUEST_VIDEO_FILE);
        }
    }

    public void requestVideoRecord(ActivityHost host) {
        // The host is stored before asking, so the later grant, routed back through
        // onActivityResult, knows where to open the recorder. It is stored even when no dialog may
        // be shown.
        recordHost = host;
        BaseActivity activity = ActivityStack.getInstance().getTop();
        if (activity != null && activity.isDialogAllowed()) {
            activity.requestPermissions(new FragmentPermissionCallback(host, MediaSelectCallback.REQUEST_RECORD_PERMISSION),
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Camera permission callback that keeps the target fragment, output Uri and request code until
     * the user grants.
     */
    private class CameraCaptureCallback implements PermissionCallback {

        Fragment fragment;
        Uri uri;
        int requestCode;

        CameraCaptureCallback(Fragment fragment, Uri uri, int requestCode) {
            this.fragment = fragment;
            this.uri = uri;
            this.requestCode = requestCode;
        }

        @Override
        public void onGranted() {
            // pendingUri must be set before launching so that the CAMERA_CAPTURE branch finds it
            // when the camera returns.
            pendingUri = uri;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            fragment.startActivityForResult(intent, requestCode);
        }

        @Override
        public void onDenied() {
        }

        @Override
        public void onNeverAskAgain() {
        }
    }

    /**
     * 处理视频录制回调结果
     *
     * @param data
     */
    private VideoItem parseVideoResult(Intent data) {
        // One video arrives as a JSON object string in "data". The callback is notified only when
        // it parses, and null is returned on failure so callers skip the media store.
        VideoItem item = new VideoItem();
        try {
            item.fromJson(new JSONObject(data.getStringExtra("data")));
            callback.onVideoAdded(item);
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }
        return item;
    }

}
