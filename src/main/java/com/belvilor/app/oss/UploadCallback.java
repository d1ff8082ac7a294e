/*
 * Adapts the OSS SDK's progress and completion callbacks for single put requests into three simple
 * hooks keyed by object key. The SDK-facing methods are final, and subclasses override only the
 * hooks, whose defaults do nothing. Failures are logged here before onUploadFailed runs.
 */
package com.belvilor.app.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.belvilor.app.util.Logger;

import lib.common.base.util.CollectionUtils;

/**
 * @ClassName: UploadCallback
 * @Description: oss上传回调类
 */
public class UploadCallback implements OSSProgressCallback<PutObjectRequest>,
        OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    public UploadCallback() {
    }

    @Override
    public final void onProgress(PutObjectRequest orgRequest, long currentSize, long totalSize) {
        // The byte counts are turned into one progress value by CollectionUtils.ratio before
        // reaching the hook.
        onProgressChanged(orgRequest.getObjectKey(), CollectionUtils.ratio(currentSize, totalSize));
    }

    @Override
    public final void onSuccess(PutObjectRequest orgRequest, PutObjectResult result) {
        onUploadSucceeded(orgRequest.getObjectKey());
    }

    @Override
    public final void onFailure(PutObjectRequest orgRequest, ClientException clientException,
                                ServiceException serviceException) {
        // Usually only one of the two exceptions is set. The other is null and is logged as
        // "unknown exception".
        Logger.logException(clientException);
        Logger.logException(serviceException);
        onUploadFailed(orgRequest.getObjectKey());
    }

    public void onProgressChanged(String objectKey, double progress) {
    }

    public void onUploadFailed(String objectKey) {
    }

    public void onUploadSucceeded(String objectKey) {
    }

}
