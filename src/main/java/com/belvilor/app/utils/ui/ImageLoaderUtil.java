package com.belvilor.app.utils.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belvilor.app.R;
import com.belvilor.app.util.Logger;
import com.belvilor.app.util.UrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ImageLoaderUtil {


    /**
     * 空白图
     */
    public static final DisplayImageOptions transparentOptions =
            new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.transparent_background)
                    .showImageForEmptyUri(R.drawable.transparent_background)
                    .showImageOnFail(R.drawable.transparent_background)
                    .resetViewBeforeLoading(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .delayBeforeLoading(0)
                    .cacheInMemory(true).cacheOnDisk(false)
                    .build();

    /**
     * Built once when the class loads; resolveOptions returns these shared instances rather than
     * building new ones per call.
     */
    private final static DisplayImageOptions iconOptions      = buildOptions(LoadOption.ICON);
    private final static DisplayImageOptions noDelayOptions   = buildOptions(LoadOption.NO_DELAY);
    private final static DisplayImageOptions lessDelayOptions = buildOptions(LoadOption.LESS_DELAY);
    private final static DisplayImageOptions norDelayOptions  = buildOptions(LoadOption.NOR_DELAY);
    private final static DisplayImageOptions defaultOptions   = buildOptions(LoadOption.DEFAULT);

    public enum LoadOption {

        /**
         * 图标
         */
        ICON,

        /**
         * 无延迟，直接展示
         */
        NO_DELAY,

        /**
         * 延迟很低（10ms）
         */
        LESS_DELAY,
        /**
         * 正常延迟
         */
        NOR_DELAY,
        DEFAULT,
    }

    /**
     * 选择配置，执行加载图片
     */
    public static void displayWithOption(final ImageView imageView,
                                         final String imageUrl,
                                         LoadOption option) {

        // Goes through displayImageWithOptions, so the url passes through UrlUtils.fileUrl;
        // displayWithOptionDirect is the same lookup but uses displayRawImage, which skips that
        // step.
        DisplayImageOptions options = resolveOptions(option);

        // 加载图片
        ImageLoaderUtil.displayImageWithOptions(imageView, imageUrl, options);
    }

    /**
     * 选择配置，执行加载图片
     */
    public static void displayWithOptionDirect(final ImageView imageView,
                                               final String imageUrl,
                                               LoadOption option) {

        DisplayImageOptions options = resolveOptions(option);

        // 加载图片
        ImageLoaderUtil.displayRawImage(imageView, imageUrl, options);
    }



    /**
     * 显示图片
     *
     * @param iv  ImageView
     * @param uri URI
     */
    public static void displayImage(ImageView iv, String uri) {

        if (shouldLoad(iv, uri)) {

            // Unlike the other non-raw methods, the uri goes to the loader unchanged and the
            // loader's default options apply.
            ImageLoader.getInstance().displayImage(uri, iv);
        }

    }

    /**
     * 显示图片
     *
     * @param iv  ImageView
     * @param uri URI
     */
    public static void displayImageWithOptions(ImageView iv,
                                               String uri,
                                               DisplayImageOptions options) {

        if (shouldLoad(iv, uri)) {

            ImageLoader.getInstance().displayImage(UrlUtils.fileUrl(uri), iv, options);
        }
    }

    /**
     * 显示图片
     *
     * @param iv  ImageView
     * @param uri URI
     */
    public static void displayUrl(ImageView iv, String uri) {

        if (shouldLoad(iv, uri)) {

            // Same as displayImage except that the uri goes through UrlUtils.fileUrl first.
            ImageLoader.getInstance().displayImage(UrlUtils.fileUrl(uri), iv);
        }
    }

    /**
     * 显示图片，带监听处理
     *
     * @param iv  ImageView
     * @param uri URI
     */
    public static void displayImageWithListener(ImageView iv,
                                                String uri,
                                                DisplayImageOptions options,
                                                ImageLoadingListener listener) {

        if (shouldLoad(iv, uri)) {

            ImageLoader.getInstance().displayImage(UrlUtils.fileUrl(uri), iv, options, listener);
        }
    }

    /**
     * 显示图片，带监听处理、进度监控
     *
     * @param iv       ImageView
     * @param imageUrl URI
     */
    public static void displayImageWithProgress(ImageView iv,
                                                String imageUrl,
                                                DisplayImageOptions options,
                                                ImageLoadingListener listener,
                                                ImageLoadingProgressListener progressListener) {

        if (shouldLoad(iv, imageUrl)) {

            ImageLoader.getInstance().displayImage(UrlUtils.fileUrl(imageUrl), iv,
                    options, listener, progressListener);
        }
    }

    public static void displayRawImage(ImageView iv,
                                       String uri,
                                       DisplayImageOptions options) {

        if (shouldLoad(iv, uri)) {

            ImageLoader.getInstance().displayImage(uri, iv, options);
        }
    }

    public static void displayRawImageWithListener(ImageView iv,
                                                   String uri,
                                                   DisplayImageOptions options,
                                                   ImageLoadingListener listener) {

        if (shouldLoad(iv, uri)) {

            ImageLoader.getInstance().displayImage(uri, iv, options, listener);
        }
    }

    /**
     * Gate for every display method; false means the caller must not start a load. The ImageView
     * tag holds the last uri requested for that view, e.g. binding "a.jpg" twice in a row loads
     * once, while switching to "b.jpg" retags the view and loads.
     */
    private static boolean shouldLoad(ImageView iv, String uri) {

        if (uri != null && uri.startsWith("drawable://")) {

            Logger.debug("load url is native drawable.");

            iv.setTag(null);
            ImageLoader.getInstance().displayImage(uri, iv, transparentOptions);
            return false;
        }

        // The tag is set before the load runs, so a second call with the same uri is skipped even
        // while the first load is still in progress. A null uri on an untagged view is not a
        // repeat: the tag stays null and the loader is called with null.
        Object tag = iv.getTag();
        if (tag != null && tag.equals(uri)) {

            Logger.debug("not need to load image");
            return false;
        } else {

            iv.setTag(uri);
        }

        return true;
    }

    /**
     * 显示图片，带监听处理、进度监控
     *
     * @param iv               ImageView
     * @param uri              URI
     * @param options          Options
     * @param listener         ImageLoadingListener
     * @param progressListener progressListener
     */
    public static void displayRawImageWithProgress(ImageView iv,
                                                   String uri,
                                                   DisplayImageOptions options,
                                                   ImageLoadingListener listener,
                                                   ImageLoadingProgressListener progressListener) {

        if (shouldLoad(iv, uri)) {

            ImageLoader.getInstance().displayImage(uri, iv, options, listener, progressListener);
        }
    }

    private static DisplayImageOptions resolveOptions(LoadOption option) {

        // A null option makes the enum switch throw NullPointerException; DEFAULT shares the
        // default branch.
        switch (option) {

            case ICON:
                return iconOptions;

            case NO_DELAY:
                return noDelayOptions;

            case LESS_DELAY:
                return lessDelayOptions;

            case NOR_DELAY:
                return norDelayOptions;

            case DEFAULT:
            default:
                return defaultOptions;

        }

    }

    /**
     * Starts from delay 100 and no default drawable, and each case overrides these. E.g.
     * LESS_DELAY gives delay 10, a 200 ms fade-in and defRes 0, while DEFAULT keeps delay 100 with
     * the plain displayer and image_default.
     */
    private static DisplayImageOptions buildOptions(LoadOption option) {


        // delay is the wait in milliseconds before the load starts.
        int delay  = 100;
        int defRes = 0;

        BitmapDisplayer decoder;

        switch (option) {

            // Icons start at once with a 200 ms fade and show icon_empty_view_loading as their
            // placeholder.
            case ICON:

                decoder = new FadeInBitmapDisplayer(200);
                delay = 0;
                defRes = R.drawable.icon_empty_view_loading;
                break;

            // NO_DELAY keeps defRes 0, so there is no placeholder and the view is not reset before
            // loading.
            case NO_DELAY:
                decoder = new SimpleBitmapDisplayer();
                delay = 0;
                break;

            case LESS_DELAY:
                delay = 10;
                decoder = new FadeInBitmapDisplayer(200);
                break;

            // NOR_DELAY keeps the 100 ms delay but fades in over the image_default placeholder.
            case NOR_DELAY:
                decoder = new FadeInBitmapDisplayer(200);
                defRes = R.drawable.image_default;
                break;

            case DEFAULT:
            default:
                decoder = new SimpleBitmapDisplayer();
                defRes = R.drawable.image_default;
                break;

        }

        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha, so a 1000x1000
        // image takes about 2 MB instead of 4 MB; considerExifParams applies the file's EXIF
        // orientation.
        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder().
                        delayBeforeLoading(delay).
                        cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(decoder);
        // Without a placeholder the view keeps its previous image while loading; with one, the
        // view is reset and defRes stands in while loading, for an empty uri and on failure.
        if (defRes == 0) {
            builder.resetViewBeforeLoading(false);
        } else {

            builder.resetViewBeforeLoading(true)
                    .showImageOnLoading(defRes)
                    .showImageForEmptyUri(defRes)
                    .showImageOnFail(defRes);
        }

        return builder.build();
    }


}
