/*
 * Constants and string helpers for URL schemes: building assets, file and drawable URLs by
 * prefixing a scheme, testing which scheme a string uses, and stripping the file prefix.
 */
package com.belvilor.app.util;

import lib.common.base.util.RegexUtils;
import lib.common.base.util.StringUtils;

/**
 * @ClassName: UrlUtils
 * @Description: url相关处理类。
 */
public final class UrlUtils {

    // 网络地址前缀
    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";
    public static final String FTP_PREFIX = "ftp://";

    // 资源文件前缀
    public static final String ASSETS_PREFIX = "assets://";
    public static final String DRAWABLE_PREFIX = "drawable://";

    // 文件前缀
    public static final String FILE_PREFIX = "file://";

    /**
     * 根据assets文件获取对应的URL地址
     *
     * @param pictureName 图片名称
     * @return 地址前增加assets://的路径
     */
    public static String assetsUrl(String pictureName) {
        StringBuilder sb = new StringBuilder();
        sb.append(UrlUtils.ASSETS_PREFIX);
        sb.append(pictureName);
        return sb.toString();
    }

    /**
     * 获取本地文件路径对应的url格式
     *
     * @param filePath
     * @return
     */
    public static String fileUrl(String filePath) {
        StringBuilder sb = new StringBuilder();
        sb.append(UrlUtils.FILE_PREFIX);
        sb.append(filePath);

        return sb.toString();
    }

    /**
     * 判断是否为http url地址
     *
     * @param url
     * @return
     */
    public static boolean isHttpUrl(String url) {
        // Null and empty strings return false. The prefix test is case-sensitive, so an upper-case
        // scheme is not matched.
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX);
    }

    /**
     * 判断是否为文件url地址
     *
     * @param url
     * @return
     */
    public static boolean isFileUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith(FILE_PREFIX);
    }

    /**
     * 判断是否为ftp或http url地址
     *
     * @param url
     * @return
     */
    public static boolean isFtpOrHttpUrl(String url) {
        // Unlike isHttpUrl, this needs a non-null url, since startsWith runs before any check.
        return url.startsWith(FTP_PREFIX) || isHttpUrl(url);
    }

    /**
     * 判断是否有协议头
     *
     * @param uri
     * @return
     */
    public static boolean hasUrlScheme(String uri) {
        // 头部最多前五位字符为协议类型
        String regex = "^[A-Za-z]{1,5}://[\\s\\S]*";
        return RegexUtils.matches(uri, regex);
    }

    /**
     * 去掉文件头部标识
     *
     * @param fileUrl
     * @return
     */
    public static String stripFilePrefix(String fileUrl) {
        return fileUrl != null && fileUrl.startsWith(FILE_PREFIX) ? fileUrl.substring(FILE_PREFIX.length()) : fileUrl;
    }

    /**
     * 获取本地drawable地址
     *
     * @param drawableId
     * @return
     */
    public static String drawableUrl(int drawableId) {
        StringBuilder sb = new StringBuilder();
        sb.append(UrlUtils.DRAWABLE_PREFIX);
        sb.append(drawableId);
        return sb.toString();
    }
}
