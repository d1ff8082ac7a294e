/*
 * Shows one photo in a zoomable PhotoView, choosing the source from the photo's URL. bindPhoto
 * sends file URLs straight to display. For HTTP or FTP URLs it joins a download already running,
 * uses a completed LocalFileCache entry or a copy in the cache directory, or else shows the
 * preview and downloads the original. Download progress arrives through downloadListener, which
 * moves to the UI thread and loads the finished file. currentPath holds the last full image given
 * to the loader, and savePhoto copies that file into the picture folder.
 */
package com.belvilor.app.plugin.image.display;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.db.LocalFile;
import com.belvilor.app.db.cache.LocalFileCache;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.component.download.DownloadManager;
import com.belvilor.app.component.download.DownloadTask;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;
import com.belvilor.app.util.PictureFiles;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.ToastUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import lib.common.base.model.PhotoInfo;
import lib.common.base.util.StringUtils;

import java.util.Locale;

/**
 * 单张图片浏览页面
 **/
public class PhotoPageView extends FrameLayout {

    /**
     * Loader settings shared by both option sets: no memory or disk caching, a 10 ms delay, EXIF
     * orientation honoured, the NONE_SAFE scale type and 16-bit RGB_565 bitmaps.
     */
    private static final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder().delayBeforeLoading(10)
        .resetViewBeforeLoading(false)
        .cacheOnDisk(false)
        .cacheInMemory(false)
        .considerExifParams(true)
        .imageScaleType(ImageScaleType.NONE_SAFE)
        .bitmapConfig(Bitmap.Config.RGB_565);

    /**
     * The builder is shared and each build() captures its settings at that moment. This set
     * therefore gets the 200 ms fade-in and the next set gets the plain displayer.
     */
    private static final DisplayImageOptions roundedOptions = optionsBuilder.displayer(new FadeInBitmapDisplayer(200)).build();
    private static final DisplayImageOptions fadeOptions = optionsBuilder.displayer(new SimpleBitmapDisplayer()).build();

    private PhotoView photoView;

    private TextView progressText;

    private View progressLayout;

    /**
     * The task this page put its listener on, kept so the listener can be removed when the page
     * detaches.
     */
    private DownloadTask downloadTask;

    /**
     * 当前显示图片路径
     */
    private String currentPath;

    /**
     * image downloading listener
     */
    private DownloadTask.DownloadListener downloadListener = new DownloadTask.DownloadListener() {
        @Override
        public void onStatusChanged(final DownloadTask task, final int status) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Status 3 loads the downloaded file with the plain displayer, status 0 only
                    // hides the progress, and any other status updates the percentage; in the
                    // first two cases the listener is removed, so no further updates reach this
                    // page.
                    if (status == 3) {
                        // download finished, show the downloaded file
                        task.setListener(null);

                        loadImage(UrlUtils.fileUrl(task.getPath()), fadeOptions);
                    } else if (status == 0) {
                        task.setListener(null);

                        progressLayout.setVisibility(View.GONE);
                    } else {
                        progressText.setText(String.format(Locale.getDefault(), "%d%%", task.getProgress()));
                    }
                }
            };

            // The view changes run on the UI thread through TaskExecutor, whatever thread reports
            // the status.
            TaskExecutor.getInstance().runOnUiThread(runnable);
        }
    };

    public PhotoPageView(Context context) {
        this(context, null);
    }

    public PhotoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.color.black);

        inflate(getContext(), R.layout.view_photo_browser, this);

        progressText = (TextView)findViewById(R.id.tv_progress);
        progressLayout = findViewById(R.id.layout_progress);
        photoView = (PhotoView)findViewById(R.id.photo_view);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (downloadTask != null) {
            // Unhooks the listener so a running download no longer touches this detached page; the
            // download itself is left running.
            downloadTask.setListener(null);

            downloadTask = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * 绑定加载图片
     * <p>
     *     <p> 1.本地图片，直接显示
     *     <p> 2.HTTP图片，首先检查本地cache中是否存在，如果存在直接显示，否则进行下载保存显示
     */
    public void bindPhoto(PhotoInfo photo) {
        // Cleared first, so savePhoto does nothing until a full image reaches loadImage; the
        // preview shown by loadImageFromPath never sets it.
        currentPath = null;
        // type 0 is an image
        if (photo == null || photo.getType() != 0) {
            Logger.error(new String[] {"imageInfo is null or not a image."});
            return;
        }

        // check url data
        if (StringUtils.isEmpty(photo.getUrl())) {
            Logger.error(new String[] {"image url is empty."});
            return;
        }

        if (UrlUtils.isFileUrl(photo.getUrl())) {
            // local file url
            showLocalImage(photo.getUrl());
            return;
        }

        if (!UrlUtils.isFtpOrHttpUrl(photo.getUrl())) {
            Logger.error(new String[] {"this is unknown net url."});
            return;
        }

        // 如果原始图片正在下载，先显示预览图并监听下载完成
        DownloadTask task = DownloadManager.getInstance().findTask(photo.getUrl());
        // A task for this URL is already downloading, so the page attaches its listener to that
        // task instead of starting a second download.
        if (task != null && task.isDownloading()) {
            loadImageFromPath(photo);
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(String.format(Locale.getDefault(), "%d%%", task.getProgress()));

            downloadTask = task;
            task.setListener(downloadListener);
            return;
        }

        // 原始图片已存在并且已下载完成，直接显示
        String fileName = StringUtils.toFileName(photo.getUrl());
        // A completed LocalFileCache entry, keyed by the file name derived from the URL, takes
        // priority over the cache directory.
        LocalFile localFile = LocalFileCache.getFile(fileName);
        if (localFile != null && localFile.isComplete()) {
            String imagePath = localFile.getPath();
            showLocalImage(UrlUtils.fileUrl(imagePath));
            return;
        }

        // 检查缓存中是否已下载图片，存在则显示缓存图片，不存在则先显示预览图，并下载原始图片
        String cachePath = AppEnvInitializer.getInstance().getCacheDirPath() + fileName;
        // The cache path is the cache directory string followed directly by the file name, with no
        // separator added here.
        if (FileUtils2.fileExists(cachePath)) {
            // cache image
            showLocalImage(UrlUtils.fileUrl(cachePath));
        } else {
            loadImageFromPath(photo);
            progressLayout.setVisibility(View.VISIBLE);

            // The original downloads to the same path checked above, so a later bind of this URL
            // finds it there.
            downloadImage(photo.getUrl(), cachePath);
        }
    }

    private void loadImageFromPath(PhotoInfo photo) {
        String imagePath = photo.getPreviewUrl();
        if (!StringUtils.isEmpty(imagePath)) {
            // An empty preview URL leaves the view unchanged, with only the progress overlay
            // showing.
            ImageLoaderUtil.displayWithOptionDirect(photoView, imagePath, ImageLoaderUtil.LoadOption.NO_DELAY);
        }
    }

    private void showLocalImage(String imagePath) {
        loadImage(imagePath, roundedOptions);
    }

    /**
     * load image from ui thread
     */
    private void loadImage(String imagePath, final DisplayImageOptions options) {
        // 显示图片
        Logger.debug(new String[] {"path: ", imagePath});
        // Set before loading starts, so savePhoto targets this path even if the load later fails.
        currentPath = imagePath;
        ImageLoader.getInstance().displayImage(imagePath, photoView, options,
            new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String s, View view) {

            }

            @Override
            public void onLoadingStarted(String s, View view) {
                // Every outcome except cancellation hides the progress overlay.
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    private void downloadImage(String url, String path) {
        // Kept in downloadTask so that onDetachedFromWindow can remove the listener.
        downloadTask = new DownloadTask(url, path);
        downloadTask.setListener(downloadListener);

        DownloadManager.getInstance().add(downloadTask);
    }

    /**
     * save image to local album
     */
    public void savePhoto() {
        if (StringUtils.isEmpty(currentPath)) {
            return;
        }

        BaseActivity top = ActivityStack.getInstance().getTop();
        if (top == null) {
            return;
        }

        top.requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                // After permission is granted, copies the file behind currentPath, with its file
                // URL prefix stripped, to a new picture path, then passes that path to
                // MediaScanner.
                String localPath = PictureFiles.createImageFilePath();

                String imagePath = UrlUtils.stripFilePrefix(currentPath);
                FileUtils2.copyFile(imagePath, localPath);

                MediaScanner mediaScanner = new MediaScanner(localPath);
                mediaScanner.addToMediaStore(PhotoPageView.this.getContext());

                ToastUtils.show(getContext(), getContext().getString(R.string.photo_browse_save_success, localPath));
            }

            @Override
            public void onDenied() {
                ToastUtils.show(getContext(), R.string.common_permission_denied_tip);
            }

            @Override
            public void onNeverAskAgain() {

            }
        }, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }
}
