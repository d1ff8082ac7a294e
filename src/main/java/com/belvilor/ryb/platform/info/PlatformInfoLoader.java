/*
 * Fetches platform info with a cache-enabled message request and applies the result: ads go to
 * AdManager, and the rest replaces InfoManager's stored platform info only when it has changed.
 * start registers an optional Callback and sends; stop cancels the request and drops the callback,
 * and load is start without one.
 */
package com.belvilor.ryb.platform.info;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.support.ad.AdManager;

public class PlatformInfoLoader
{
    private Callback callback;

    private PlatformInfoRequest request = new PlatformInfoRequest();


    /**
     * 回调
     */
    public interface Callback
    {
        /**
         * 错误回调
         *
         * @param errCode 错误码
         */
        void onError(int errCode);
    }

    /**
     * 网络返回
     */
    private CancelableTask.ResponseCallback<PlatformInfo> responseCallback =
        new CancelableTask.ResponseCallback<PlatformInfo>()
        {
            // notifyError runs for every response, so the callback also gets onError with 0 after
            // a successful update.
            @Override
            public void onResponse(int errCode, PlatformInfo response)
            {
                if (errCode == 0)
                {
                    handlePlatformInfo(response);
                }

                notifyError(errCode);
            }
        };

    public void start(Callback callback)
    {
        // Replaces any earlier callback; passing null, as load does, still applies the response
        // but reports nothing.
        this.callback = callback;
        request.execute(responseCallback);
    }

    /**
     * 停止并删除callback
     */
    public void stop()
    {
        request.stop();
        callback = null;
    }

    public void load()
    {
        start(null);
    }

    /**
     * 处理获取的平台配置信息
     *
     * @param platformInfo 平台配置信息
     */
    private void handlePlatformInfo(PlatformInfo platformInfo)
    {
        // The ads are handed off and then cleared before comparing and saving, so the info kept by
        // InfoManager holds no ad list.
        AdManager.getInstance().updateAds(platformInfo.getPromotAdList());
        platformInfo.setPromotAdList(null);

        // 平台配置信息发生变更
        if (!InfoManager.getInstance().getPlatformInfo().isSamePlatform(platformInfo))
        {
            Logger.info("platform info changed");
            InfoManager.getInstance().setPlatformInfo(platformInfo);
        }
    }

    private void notifyError(int errCode)
    {
        Logger.debug("errorCode: " + errCode);

        if (callback != null)
        {
            callback.onError(errCode);
        }
    }


    /**
     * 平台基本信息
     */
    private class PlatformInfoRequest extends CancelableTask<PlatformInfo>
    {
        private static final String MESSAGE_NAME = "MSG_PLAT_INFO";

        private PlatformInfoRequest()
        {
            super(MESSAGE_NAME, PlatformInfo.class);
            setCacheEnabled(true);
        }

        public void execute(CancelableTask.ResponseCallback<PlatformInfo> callback)
        {
            setCallback(callback);

            send();

        }
    }

}
