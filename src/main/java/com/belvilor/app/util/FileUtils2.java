/*
 * Static helpers for local files and storage: creating, deleting, sizing and copying files and
 * directories, mapping content and provider URIs to file paths, formatting sizes, and talking to
 * the media store. Most methods log failures instead of throwing them. The copy helpers close the
 * streams they use.
 */
package com.belvilor.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import lib.common.base.util.CloseUtils;
import lib.common.base.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * @ClassName: FileUtils2
 * @Description: 文件操作工具类。
 */
public final class FileUtils2 {

    public static void createFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                Logger.debug("create file result: ", String.valueOf(file.createNewFile()));
            } catch (IOException e) {
                Logger.warn("createFile failed with exception" + e.getMessage());
            }
        } else {
            // This also runs when the path is an existing directory.
            Logger.warn("file exist or is not a file: " + filePath);
        }
    }

    public static boolean deleteFile(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            Logger.warn("filePath is empty");
            return false;
        }

        // File.delete returns false for a missing file or a non-empty directory.
        return new File(fileName).delete();
    }

    /**
     * 文件是否存在
     *
     * @param fileName
     * @return
     */
    public static boolean fileExists(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }

        return new File(fileName).exists();
    }

    public static boolean createDirectory(String dir) {
        if (StringUtils.isEmpty(dir)) {
            return false;
        }

        // 文件夹不存在时创建
        File dirFile = new File(dir);

        // True also when the path already exists as a regular file, not only as a directory.
        return dirFile.exists() || dirFile.mkdirs();
    }

    public static void createParentDirectories(String filePath) {
        // The path needs a parent component, since getParentFile returns null for a bare name.
        File parent = new File(filePath).getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                Logger.warn("mkdirs failed");
            }
        }
    }

    /**
     * 外接SD卡是否挂载
     * @return
     */
    public static boolean isExternalStorageMounted() {
        return StringUtils.isEqual(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
    }

    public static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        } else if (!file.isDirectory()) {
            return 0;
        }

        long fileSize = 0;
        // Sums the lengths of regular files at every depth; directory entries themselves add
        // nothing.
        for (File fileItem : file.listFiles()) {
            if (fileItem.isFile()) {
                fileSize += fileItem.length();
            } else if (fileItem.isDirectory()) {
                fileSize += getFolderSize(fileItem);
            }
        }

        return fileSize;
    }

    public static void deleteRecursively(File file) {
        if (file == null) {
            return;
        } else if (!file.isDirectory()) {
            return;
        }

        // Only regular files are deleted. The directory tree, including file itself, remains but
        // empty.
        for (File fileItem : file.listFiles()) {
            if (fileItem.isFile()) {
                if (!fileItem.delete()) {
                    Logger.error("delete failed");
                }
            } else if (fileItem.isDirectory()) {
                deleteRecursively(fileItem);
            }
        }
    }

    private static final String externalRootPrefix = "external_storage_root";
    private static final String filesRootPrefix = "files_root";

    /**
     * 将文件url实际物理路径转换为真实路径
     *
     * @param context
     * @param photoUri
     * @return
     */
    public static String resolveStoragePath(Context context, Uri photoUri) {
        String path = photoUri.getPath();
        // Before Android N, or when no prefix matches, the URI path is returned unchanged, and it
        // may be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && path != null) {
            // The leading separator and the prefix are removed, then the storage root is
            // prepended. For example, /external_storage_root/DCIM/a.jpg becomes the external root
            // followed by /DCIM/a.jpg. The files_root branch does the same under Android/data and
            // the package name.
            if (path.startsWith(File.separator.concat(externalRootPrefix))) {
                path = path.substring(externalRootPrefix.length() + 1);
                String root = Environment.getExternalStorageDirectory().getPath();
                path = root.concat(path);
            } else if (context != null && path.startsWith(File.separator.concat(filesRootPrefix))) {
                path = path.substring(filesRootPrefix.length() + 1);

                StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getPath());
                sb.append("/Android/data/");
                sb.append(context.getPackageName());
                sb.append(path);

                path = sb.toString();
            }
        }

        return path;
    }

    /**
     * 在文件扩展名之前插入字符串
     *
     * @param fileName
     * @return
     */
    public static String insertBeforeExtension(String fileName, String insertText) {
        if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(insertText)) {
            return fileName;
        }

        StringBuilder sb;
        // The last dot decides the case. "photo.jpg" with "_s" gives "photo_s.jpg", "readme" gives
        // "readme_s", and ".nomedia" gives "_s.nomedia".
        int extIdx = fileName.lastIndexOf('.');
        if (extIdx < 0) {
            sb = new StringBuilder(fileName);
            sb.append(insertText);
            return sb.toString();
        } else if (extIdx == 0) {
            sb = new StringBuilder(insertText);
            sb.append(fileName);
            return sb.toString();
        }

        sb = new StringBuilder(fileName.substring(0, extIdx));
        sb.append(insertText);
        sb.append(fileName.substring(extIdx));

        return sb.toString();
    }


    /**
     * 格式化文件大小
     *
     * @param byteLength
     * @return
     */
    public static String formatFileSize(long byteLength) {
        if (byteLength < 1024) {
            // The int cast is safe because the value is below 1024 here. Negative sizes also land
            // here, as in "-5 B".
            return String.format(Locale.getDefault(), "%d B", (int) byteLength);
        }

        // Each step divides by 1024 and formats with one decimal. For example, 1536 gives "1.5 KB"
        // and 1572864 gives "1.5 MB".
        double kb = byteLength / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.getDefault(), "%.1f KB", kb);
        }

        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.getDefault(), "%.1f MB", mb);
        }

        return String.format(Locale.getDefault(), "%.1f GB", mb / 1024);
    }

    /**
     * 拷贝文件
     *
     * @param sourceFile
     * @param targetFile
     */
    public static void copyFile(String sourceFile, String targetFile) {
        // The target's parent directories are created first so that opening the output stream does
        // not fail for a missing directory.
        FileUtils2.createParentDirectories(targetFile);
        FileInputStream is = null;
        try {
            // A missing source throws before the target file is opened. If the target cannot be
            // opened, the catch closes the source; otherwise copyStream closes both streams.
            is = new FileInputStream(sourceFile);
            copyStream(is, new FileOutputStream(targetFile));
        } catch (FileNotFoundException e) {
            if (is != null) {
                CloseUtils.close(is);
            }
            Logger.logException(e);
        }
    }

    /**
     * 获取总的存储空间大小，单位MB
     *
     * @return
     */
    public static long getTotalStorageMb() {
        File storeDir = Environment.getExternalStorageDirectory();

        StatFs stat = new StatFs(storeDir.getPath());
        // 总的空间数 blockSize * 块总数
        long totalSize = (long) stat.getBlockSize() * (long) stat.getBlockCount();

        return totalSize / (1024 * 1024);
    }

    /**
     * 获取文件真实路径
     *
     * @param context
     * @param fileUri
     * @return
     */
    public static String getRealPathFromUri(Context context, Uri fileUri) {
        if (fileUri == null) {
            return null;
        }
        final String scheme = fileUri.getScheme();
        String data = null;
        // A URI without a scheme is treated as a plain path, and a null path becomes an empty
        // string. Any scheme other than file or content returns null.
        if (scheme == null) {
            data = StringUtils.nullToEmpty(fileUri.getPath());
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = fileUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            final String projection[] = {MediaStore.Images.ImageColumns.DATA};
            // For content URIs, the path is read from the DATA column of the first row. It stays
            // null when there is no row or no such column.
            final Cursor cursor = context.getContentResolver().query(fileUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final int colIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (colIdx >= 0) {
                        data = cursor.getString(colIdx);
                    }
                }
                cursor.close();
            }
        }

        return data;
    }

    /**
     * 通知系统媒体库添加文件
     *
     * @param thePath
     * @param context
     */
    public static void notifyMediaScanner(String thePath, Context context) {
        Uri photoUri = Uri.fromFile(new File(thePath));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
    }

    /**
     * 获取相册中的图片列表
     *
     * @param context
     * @return
     */
    public static ArrayList<File> listImageFiles(Context context) {
        // The intent only supplies the external images content URI for the query; it is never
        // started.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(intent.getData(), projection, null, null, null);

        ArrayList<File> fileList = new ArrayList<>();
        if (cursor == null) {
            return fileList;
        }

        // An empty list is returned if the query gives no cursor or the DATA column is missing.
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index >= 0) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(column_index);
                fileList.add(new File(path));
            }
        }
        cursor.close();

        return fileList;
    }

    public static void copyStream(InputStream is, OutputStream os) {
        // If either stream is null, nothing is copied and neither stream is closed.
        if (is == null || os == null) {
            return;
        }

        int bufferLen = 1024;
        byte flush[] = new byte[bufferLen];
        int expectLen = 0;

        try {
            // Copies in 1 KB chunks and writes only the bytes that each read actually returned.
            while ((expectLen = is.read(flush)) != -1) {
                os.write(flush, 0, expectLen);
            }

            os.flush();
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            // Both streams are closed even after a failed read or write, so callers must not reuse
            // them.
            CloseUtils.close(is);
            CloseUtils.close(os);
        }
    }

    /**
     * 返回没用使用的存储空间大小
     *
     * @return
     */
    public static long getAvailableStorageMb() {
        File storeDir = Environment.getExternalStorageDirectory();

        StatFs stat = new StatFs(storeDir.getPath());
        // 没用使用的空间数 blockSize * 块数
        long totalSize = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();

        return totalSize / (1024 * 1024);
    }

    /**
     * 插入图片到相册
     *
     * @param fileName
     * @param context
     */
    public static void insertImageToGallery(String fileName, Context context) {
        File file = new File(fileName);
        try {
            // insertImage adds a copy of the image to the media store under the file's name. The
            // broadcast then asks the scanner to index the original path.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(),
                    null);
            // 通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }
}
