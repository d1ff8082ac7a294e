package com.belvilor.app.utils.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belvilor.app.R;
import com.belvilor.app.util.Logger;
import com.belvilor.app.util.UrlUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.j.f_2;
import com.nostra13.universalimageloader.core.l.a_2;
import com.nostra13.universalimageloader.core.l.b_2;

public class ImageLoaderUtil {


    /**
     * 空白图
     */
    public static final c_2 transparentOptions =
            new c_2.b_2()
                    .d(R.drawable.transparent_background)
                    .b(R.drawable.transparent_background)
                    .c(R.drawable.transparent_background)
                    .e(false)
                    .a(ImageScaleType.EXACTLY)
                    .a(0)
                    .a(true).c(false)
                    .a();

    /**
     * One options object per LoadOption, built once when the class loads. resolveOptions picks
     * among them, so every call shares the same instances.
     */
    private final static c_2 iconOptions      = buildOptions(LoadOption.ICON);
    private final static c_2 noDelayOptions   = buildOptions(LoadOption.NO_DELAY);
    private final static c_2 lessDelayOptions = buildOptions(LoadOption.LESS_DELAY);
    private final static c_2 norDelayOptions  = buildOptions(LoadOption.NOR_DELAY);
    private final static c_2 defaultOptions   = buildOptions(LoadOption.DEFAULT);

    /**
     * The values differ only in delay, decoder and default drawable, as set in buildOptions.
     */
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

        // A null option throws NullPointerException from the switch in resolveOptions.
        c_2 options = resolveOptions(option);

        // 加载图片
        ImageLoaderUtil.displayImageWithOptions(imageView, imageUrl, options);
    }

    /**
     * 选择配置，执行加载图片
     */
    public static void displayWithOptionDirect(final ImageView imageView,
                                               final String imageUrl,
                                               LoadOption option) {

        // Same as displayWithOption, except the uri goes to the loader unchanged instead of
        // through UrlUtils.fileUrl.
        c_2 options = resolveOptions(option);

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

        // The uri is passed as given. displayUrl is the variant that runs it through
        // UrlUtils.fileUrl.
        if (shouldLoad(iv, uri)) {

            d_2.m().a(uri, iv);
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
                                               c_2 options) {

        if (shouldLoad(iv, uri)) {

            d_2.m().a(UrlUtils.fileUrl(uri), iv, options);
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

            d_2.m().a(UrlUtils.fileUrl(uri), iv);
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
                                                c_2 options,
                                                a_2 listener) {

        if (shouldLoad(iv, uri)) {

            d_2.m().a(UrlUtils.fileUrl(uri), iv, options, listener);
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
                                                c_2 options,
                                                a_2 listener,
                                                b_2 progressListener) {

        if (shouldLoad(iv, imageUrl)) {

            d_2.m().a(UrlUtils.fileUrl(imageUrl), iv,
                    options, listener, progressListener);
        }
    }

    public static void displayRawImage(ImageView iv,
                                       String uri,
                                       c_2 options) {

        if (shouldLoad(iv, uri)) {

            d_2.m().a(uri, iv, options);
        }
    }

    public static void displayRawImageWithListener(ImageView iv,
                                                   String uri,
                                                   c_2 options,
                                                   a_2 listener) {

        if (shouldLoad(iv, uri)) {

            d_2.m().a(uri, iv, options, listener);
        }
    }

    private static boolean shouldLoad(ImageView iv, String uri) {

        if (uri != null && uri.startsWith("drawable://")) {

            Logger.debug("load url is native drawable.");

            iv.setTag(null);
            d_2.m().a(uri, iv, transparentOptions);
            return false;
        }

        Object tag = iv.getTag();
        // tag.equals(uri) rather than uri.equals(tag) keeps a null uri from throwing here; a null
        // uri never matches and is always passed on.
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
                                                   c_2 options,
                                                   a_2 listener,
                                                   b_2 progressListener) {

        if (shouldLoad(iv, uri)) {

            d_2.m().a(uri, iv, options, listener, progressListener);
        }
    }

    /**
     * DEFAULT and any unlisted value both map to defaultOptions.
     */
    private static c_2 resolveOptions(LoadOption option) {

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
     * LESS_DELAY gives delay 10, decoder c_2(200) and defRes 0, while DEFAULT keeps delay 100 with
     * f_2 and image_default.
     */
    private static c_2 buildOptions(LoadOption option) {


        // 100 applies to NOR_DELAY and DEFAULT, which do not set delay themselves.
        int delay  = 100;
        int defRes = 0;

        com.nostra13.universalimageloader.core.j.a_2 decoder;

        switch (option) {

            case ICON:

                decoder = new com.nostra13.universalimageloader.core.j.c_2(200);
                delay = 0;
                defRes = R.drawable.icon_empty_view_loading;
                break;

            case NO_DELAY:
                decoder = new f_2();
                delay = 0;
                break;

            case LESS_DELAY:
                delay = 10;
                decoder = new com.nostra13.universalimageloader.core.j.c_2(200);
                break;

            case NOR_DELAY:
                decoder = new com.nostra13.universalimageloader.core.j.c_2(200);
                defRes = R.drawable.image_default;
                break;

            case DEFAULT:
            default:
                decoder = new f_2();
                defRes = R.drawable.image_default;
                break;

        }

        // All options built here decode to RGB_565, 2 bytes per pixel with no alpha. E.g. a
        // 200x200 image takes 80,000 bytes instead of 160,000 with ARGB_8888.
        c_2.b_2 builder =
                new c_2.b_2().
                        a(delay).
                        a(true).c(true)
                        .d(true)
                        .a(Bitmap.Config.RGB_565)
                        .a(decoder);
        // 0 means no default drawable was chosen (NO_DELAY, LESS_DELAY), so none is passed to the
        // builder.
        if (defRes == 0) {
            builder.e(false);
        } else {

            builder.e(true)
                    .d(defRes)
                    .b(defRes)
                    .c(defRes);
        }

        return builder.a();
    }


}
