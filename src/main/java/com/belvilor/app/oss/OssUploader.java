/*
 * Wraps an OSS client for uploading files, byte arrays and resumable large files to one bucket,
 * and for building public object URLs. init or initWithProvider must succeed first, because only
 * they set ossClient and bucketName. Each upload method builds an SDK request, attaches the
 * caller's UploadCallback (or adapters around it) for progress and completion, and returns the
 * SDK's async task handle. A shared instance is available through a lazy holder class.
 */
package com.belvilor.app.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.HttpProtocol;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;
import com.belvilor.app.util.UrlUtils;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.Date;

/**
 * @ClassName: OssUploader
 * @Description: 阿里oss文件上传组件。
 */
public class OssUploader {
    /**
     * Set once and never reset, so later init calls are ignored even with another host or bucket.
     */
    private boolean initialized = false;

    OSS ossClient;
    String bucketName;

    /**
     * 获取ossUploader的实例
     *
     * @return
     */
    public static OssUploader getInstance() {
        // The holder class is initialised on the first call here, and the JVM makes that
        // initialisation thread-safe. The public constructor still allows separate instances.
        return InstanceHolder.instance;
    }

    public OssUploader() {
    }

    public void init(Context context, String host, String bucket) {
        // Each init call builds a new provider, but it is only used when the uploader is not yet
        // initialised.
        FederationTokenProvider provider = new FederationTokenProvider();
        initWithProvider(context, host, bucket, provider);
    }

    public void initWithProvider(Context context, String host, String bucket, OSSFederationCredentialProvider provider) {
        if (isInitialized()) {
            return;
        }

        // Returning here leaves initialized false, so a later call with valid values can still
        // succeed.
        if (StringUtils.isEmpty(host) || StringUtils.isEmpty(bucket)) {
            Logger.error("bucket hostId or name is empty");
            return;
        }

        // Only a plain http prefix is stripped, together with one trailing slash. A host starting
        // with https keeps its scheme.
        if (host.startsWith(UrlUtils.HTTP_PREFIX)) {
            host = host.substring(UrlUtils.HTTP_PREFIX.length());
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }

            Logger.debug("bucketHost is: " + host);
        }

        // The flag is set before the client is built. If OSSClient construction throws, the
        // uploader stays marked initialised without a client.
        this.initialized = true;

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(20 * 1000); // 连接超时
        conf.setSocketTimeout(20 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // Because the prefix was stripped above, the protocol must be set explicitly here.
        conf.setHttpProtocol(HttpProtocol.HTTP); // 去掉 http:// 的地址按 http 访问（SDK 默认 https）

        this.bucketName = bucket;
        this.ossClient = new OSSClient(context, host, provider, conf);
    }

    /**
     * 上传文件
     *
     * @param fileName
     * @param objectName
     * @param uploadCallback
     * @return
     */
    public OSSAsyncTask uploadFile(String fileName, String objectName, UploadCallback uploadCallback) {
        Logger.debug("key is:", objectName);

        // The same callback object is used for progress and for completion, since UploadCallback
        // implements both SDK interfaces.
        PutObjectRequest put = new PutObjectRequest(bucketName, objectName, fileName);

        put.setProgressCallback(uploadCallback);

        return ossClient.asyncPutObject(put, uploadCallback);
    }

    /**
     * 生成文件的存储路径名
     *
     * @param displayName
     * @return
     */
    public static String generateObjectName(String displayName) {
        // 时分秒毫秒格式
        String dateFmt = "HHmmssSSS";
        // HHmmssSSS gives nine digits: hours, minutes, seconds and milliseconds.
        String dateTime = DateFormatUtil.format(new Date(), dateFmt);

        // Only the last six characters of the name are kept, so "holiday.jpg" becomes "ay.jpg",
        // and the result is "ay.jpg" followed by nine time digits and four random characters. A
        // null name throws here.
        if (displayName.length() > 6) {
            displayName = displayName.substring(displayName.length() - 6);
        }
        return StringUtils.concat(displayName, dateTime, StringUtils.randomString(4));
    }

    /**
     * 上传标志。如果为true表示可以上传，否则当前状态下无法进行上传操作
     *
     * @return
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 上传文件，用于大文件的上传。
     *
     * @param fileName
     * @param objectKey
     * @param uploadCallback
     * @return
     */
    public OSSAsyncTask resumableUpload(String fileName, String objectKey, final UploadCallback uploadCallback) {
        Logger.debug("key is:", objectKey);

        // 这个路径是客户端本地记录上传进度的文件
        String cachePath = AppEnvInitializer.getInstance().getCacheDirPath();
        // The SDK keeps its resume record in this directory, so an interrupted upload of the same
        // file and key can continue from it. The directory is created before the request needs it.
        String recordDirectory = cachePath + "oss/";
        FileUtils2.createDirectory(recordDirectory);

        ResumableUploadRequest resumableUploadRequest = new ResumableUploadRequest(bucketName, objectKey, fileName,
                recordDirectory);
        // Resumable requests are not a PutObjectRequest, so UploadCallback cannot be attached
        // directly. These adapters forward progress and the result to its hooks instead.
        resumableUploadRequest.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                uploadCallback.onProgressChanged(request.getObjectKey(), CollectionUtils.ratio(currentSize, totalSize));
            }
        });

        OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> completedCallback = new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                uploadCallback.onUploadSucceeded(request.getObjectKey());
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // Either exception may be null. logException then logs "unknown exception" for it.
                Logger.logException(clientException);
                Logger.logException(serviceException);

                uploadCallback.onUploadFailed(request.getObjectKey());
            }
        };
        return ossClient.asyncResumableUpload(resumableUploadRequest, completedCallback);
    }

    /**
     * 上传字节内容
     *
     * @param bytes
     * @param objectKey
     * @param contentType
     * @param uploadCallback
     * @return
     */
    public OSSAsyncTask uploadBytes(byte[] bytes, String objectKey, String contentType, UploadCallback uploadCallback) {
        Logger.debug("key is:", objectKey);

        // Unlike uploadFile, this sets an explicit content type in the object metadata, because
        // raw bytes carry no file name for it to be inferred from.
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, bytes);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType(contentType);
        put.setMetadata(metadata);
        put.setProgressCallback(uploadCallback);

        return ossClient.asyncPutObject(put, uploadCallback);
    }

    /**
     * 根据ObjectKey获取外网可以访问的url地址
     *
     * @param key
     * @return
     */
    public String getPublicUrl(String key) {
        // Uses the bucket from init, so it needs the same precondition as the uploads.
        return ossClient.presignPublicObjectURL(bucketName, key);
    }

    private static class InstanceHolder {
        private static OssUploader instance = new OssUploader();
    }

}
