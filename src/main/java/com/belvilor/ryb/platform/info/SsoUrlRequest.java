/*
 * Requests a single sign-on URL for a given system type and opens it in AcCreditActivity. The
 * object is its own response callback; request stores sysType and sysData in fields that the inner
 * SsoRequestBody reads when it builds the JSON body. On failure the error code goes to
 * PlayerConfig for display.
 */
package com.belvilor.ryb.platform.info;

import android.content.Intent;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.support.point.AcCreditActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoUrlRequest extends CancelableTask<SsoUrlResult>
    implements CancelableTask.ResponseCallback<SsoUrlResult>
{
    public static final int SYS_TYPE_SSO = 3;

    public static final String MESSAGE_NAME = "MSG_SSO_SYS_URL";

    private String returnUrl;

    private String sysData;

    private int sysType;

    /**
     * Inner class so toJson can read the outer fields; it adds sysType always and sysData only
     * when non-null, since putOpt skips nulls.
     */
    private class SsoRequestBody extends NoOpRequest
    {
        @Override
        public JSONObject toJson()
        {
            JSONObject json = super.toJson();
            try
            {
                json.put("sysType", sysType);
                json.putOpt("sysData", sysData);
            }
            catch (JSONException e)
            {
                Logger.logException(e);
            }

            return json;
        }
    }

    public SsoUrlRequest()
    {
        super(MESSAGE_NAME, SsoUrlResult.class);
    }

    /**
     * Sends only sysType, because the null sysData is dropped from the body.
     */
    public void requestSysType(int sysType)
    {
        request(sysType, null);
    }

    /**
     * 设置返回地址
     *
     * @param returnUrl 返回地址
     */
    public void setReturnUrl(String returnUrl)
    {
        this.returnUrl = returnUrl;
    }

    /**
     * The fields must be assigned before send, since the body built from them reads sysType and
     * sysData.
     */
    public void request(int sysType, String sysData)
    {
        this.sysType = sysType;
        this.sysData = sysData;

        send(new SsoRequestBody());
        setCallback(this);
    }

    @Override
    public void onResponse(int errCode, SsoUrlResult response)
    {
        if (errCode == 0)
        {
            Intent intent = new Intent();
            intent.putExtra("url", response.getSsoSysUrl());
            ActivityStack.getInstance().launchActivity(intent, AcCreditActivity.class);
        }
        else
        {
            PlayerConfig.getInstance().showError(errCode);
        }
    }
}
