/*
 * Lets the user pick a new avatar by camera or gallery, crops it and uploads the cropped file,
 * then hands the uploaded URL to an AvatarCallback. showDialog opens a bottom dialog; the camera
 * choice first asks for permissions, and the host must forward every activity result to
 * handleResult. Camera and gallery results start the crop activity, and the crop result starts the
 * upload. AvatarUploadCallback reports success or failure on the UI thread. cameraUri links the
 * capture launch to its result and survives recreation through saveState and restoreState; release
 * clears the host and callback so late upload results do nothing.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.oss.OssUploader;
import com.belvilor.app.oss.UploadCallback;
import com.belvilor.app.plugin.image.clip.ClipImageActivity;
import com.belvilor.app.plugin.image.select.PhotoSelectActivity;
import com.belvilor.app.dialog.BottomSelectDialog;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;
import com.belvilor.app.util.PictureFiles;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.p.media.ImageResource;
import com.belvilor.ryb.d.p.media.MediaResource;
import com.belvilor.ryb.kindergarten.R;
import lib.common.base.model.PhotoInfo;
import lib.base.common.photo.PhotoListStore;
import lib.common.base.util.CollectionUtils;

import java.util.List;

/**
 * 头像修改帮助类
 *
 */
public class AvatarPicker {

    /**
     * 通过相机上传头图
     */
    private final static int REQUEST_CAMERA = 0x141;

    /**
     * 通过相册上传头图
     */
    private final static int REQUEST_GALLERY = 0x142;

    /**
     * 上传裁减的图片
     */
    private final static int REQUEST_CROP = 0x143;

    /**
     * 头像uri保存时的key
     */
    private static final String KEY_URI = "uri";

    // 照片修改的完成回调
    private AvatarCallback callback;

    /**
     * Host used to start activities, show and hide the loading dialog and read strings; release
     * sets it to null, and the upload callbacks check it before use.
     */
    private ActivityHost fragment;

    // 拍照保存图片的Uri
    private Uri cameraUri = null;

    /**
     * Set by showDialog and cleared by release; the camera branch of handleResult only starts
     * cropping while it is non-null.
     */
    private PhotoChooseDialog dialog;

    /**
     * 头图修改的回调
     */
    public interface AvatarCallback {

        /**
         * 返回更新后的url
         */
        void onAvatarSelected(String url);
    }

    public AvatarPicker(ActivityHost fragment, AvatarCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    /**
     * 对象释放
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        fragment = null;
        callback = null;
    }

    /**
     * 启动头图选择对话框
     */
    public void showDialog() {
        // The dialog's constructor calls show(), so creating it is enough to display it.
        dialog = new PhotoChooseDialog();
    }

    /**
     * 根据activity返回，处理裁减、上传头像
     *
     * @param requestCode 相机、相册或裁减的请求码
     * @param resultCode  <code>Activity.RESULT_OK</code>表示处理成功
     * @param data        相册返回时包含选择的图片，裁减返回时包含裁减后图片的路径
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped in every flow, so a cancelled camera capture
        // leaves cameraUri as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // handleResult tells the three flows apart only by these request codes.
        if (requestCode == REQUEST_CAMERA) {
            if (dialog != null) {
                // cameraUri was set in onGranted and passed to the camera as EXTRA_OUTPUT, so the
                // photo is read from there; clearing it afterwards stops saveState from storing a
                // capture that has already been handled.
                startCrop(cameraUri);
                cameraUri = null;
            }
        } else if (requestCode == REQUEST_GALLERY) {
            // Only the first returned photo is used. Its file URL is parsed into a Uri before
            // cropping.
            List<PhotoInfo> images = PhotoListStore.restore(data.getBundleExtra("selected"));

            // 图片只可能选择一张
            if (CollectionUtils.size(images) > 0) {
                PhotoInfo imageInfo = images.get(0);
                // 执行图片裁减功能
                startCrop(Uri.parse(imageInfo.getUrl()));
            }
        } else if (requestCode == REQUEST_CROP) {
            if (data == null) {
                return;
            }

            Logger.debug("enter upload.");

            // Cropped file path set by the crop activity; it is both the local file to upload and
            // the input for the remote path.
            String path = data.getStringExtra("crop_image");

            // The loading dialog stays up until reportFailure hides it on failure; the success
            // path does not hide it here.
            fragment.showLoadingDialogRes(R.string.common_uploading);

            // Called before the upload starts.
            InfoManager.getInstance().ensureRegistered();

            // ImageResource derives the remote storage path for the upload from the local path.
            MediaResource media = new ImageResource(path);

            OssUploader.getInstance().uploadFile(path, media.getRemotePath(), new AvatarUploadCallback());
        }
    }

    /**
     * 保存上传的照片路径
     *
     * @param outState 保存对象
     */
    public void saveState(Bundle outState) {
        // Only the file path is kept, and only while a capture is pending, that is, after
        // onGranted and before the camera result is handled.
        if (outState != null && cameraUri != null) {
            outState.putString(KEY_URI, cameraUri.getPath());
        }
    }

    /**
     * 恢复上传的照片路径
     *
     * @param savedInstanceState 保存对象
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(KEY_URI);

            // If the captured file exists after recreation, the flow goes straight to cropping.
            // The saved path is turned back into a file URL first, so startCrop gets the same kind
            // of Uri as the other flows.
            if (FileUtils2.fileExists(path)) {
                startCrop(Uri.parse(UrlUtils.fileUrl(path)));
            }
        }
    }

    /**
     * 启动头图裁剪功能
     *
     * @param uri 原始图片uri
     */
    private void startCrop(Uri uri) {
        // A null Uri, for example a camera result after cameraUri was lost, is ignored without
        // starting the crop.
        if (uri == null) {
            return;
        }

        Logger.debug("uri is: ", uri.toString());

        // The crop activity is given a storage path resolved from the Uri, and it returns with
        // REQUEST_CROP, which sends the cropped image to the upload branch of handleResult.
        ClipImageActivity.startForResult(fragment, FileUtils2.resolveStoragePath(fragment.getActivity(), uri), REQUEST_CROP);
    }

    /**
     * 头像底部对话框
     *
     */
    private class PhotoChooseDialog extends BottomSelectDialog implements PermissionCallback {

        /**
         * Shown by its own constructor with the host activity as context; tapping outside closes
         * it.
         */
        public PhotoChooseDialog() {
            super(AvatarPicker.this.fragment.getActivity());

            setCanceledOnTouchOutside(true);
            show();
        }

        @Override
        public void onGranted() {
            // The target Uri is stored in the outer field before launch so handleResult and
            // saveState can find the captured file.
            cameraUri = PictureFiles.getImageUri(AvatarPicker.this.fragment.getActivity());

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

            // Launched through the host so the result comes back with REQUEST_CAMERA to the host's
            // onActivityResult.
            fragment.startActivityForResult(intent, REQUEST_CAMERA);
        }

        @Override
        public void onRationale() {
            // do nothing
        }

        @Override
        public void onDenied() {
            // do nothing
        }

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);

            // Neither button keeps the dialog open: each starts its request and dismisses at once.
            // The permission result still comes back to this object through onGranted.
            addButton(R.string.photo_action_take_photo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 动态申请相机和存储权限
                    fragment.getBaseActivity().requestPermissions(PhotoChooseDialog.this,
                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    dismiss();
                }
            });

            addButton(R.string.photo_choose_from_local, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery result returns with REQUEST_GALLERY; handleResult then reads the
                    // chosen photos from its "selected" bundle.
                    PhotoSelectActivity.startForResult(AvatarPicker.this.fragment, REQUEST_GALLERY, 1, null);
                    dismiss();
                }
            });
        }
    }

    /**
     * 头图上传回调处理
     *
     */
    private class AvatarUploadCallback extends UploadCallback {

        @Override
        public void onUploadSucceeded(final String url) {
            if (callback != null) {
                // Upload results are posted to the UI thread. callback is checked again inside the
                // Runnable because release may clear it between posting and running.
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAvatarSelected(url);
                        }
                    }
                });
            }
        }

        @Override
        public void onUploadFailed(String errmsg) {
            if (fragment != null) {
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // reportFailure checks fragment again, since release may run before the
                        // posted Runnable does.
                        reportFailure();
                    }
                });
            }
        }

        private void reportFailure() {
            if (fragment == null) {
                return;
            }

            fragment.hideLoading();

            // The toast text is the upload-failure string with the localized word for upload
            // filled in.
            ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.async_task_sub_fail,
                    fragment.getString(R.string.common_text_upload)));
        }
    }

}
