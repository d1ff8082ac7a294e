/*
 * Models the platform configuration: the storage endpoint and bucket name, protocol and FAQ
 * addresses, and a list of promotion ads. fromJson and toJson map the fields to JSON keys of the
 * same names, though toJson writes no ad list, so a stored copy holds only the four strings.
 * isSamePlatform lets callers tell whether a fresh copy differs in bucket, endpoint or protocol
 * address.
 */
package com.belvilor.ryb.platform.info;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.StringUtils;

import java.util.List;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.support.ad.AdItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台信息
 *
 */

public class PlatformInfo extends JsonArrayUtils
{
    /**
     * 平台地址
     */
    private String endPoint;

    /**
     * 用户家的bucketName
     */
    private String bucketName;

    /**
     * 平台协议更新地址
     */
    private String protocolUrl;

    /**
     * 常见问题地址
     */
    private String faqUrl;

    /**
     * 推广广告
     */
    private List<AdItem> promotAdList;

    public void setEndPoint(String endPoint)
    {
        this.endPoint = endPoint;
    }

    public void setBucketName(String bucketName)
    {
        this.bucketName = bucketName;
    }

    public void setFaqUrl(String faqUrl)
    {
        this.faqUrl = faqUrl;
    }

    public void setProtocolUrl(String protocolUrl)
    {
        this.protocolUrl = protocolUrl;
    }

    public List<AdItem> getPromotAdList()
    {
        return promotAdList;
    }

    public String getEndPoint()
    {
        return endPoint;
    }

    public String getBucketName()
    {
        return bucketName;
    }

    public String getFaqUrl()
    {
        return faqUrl;
    }

    public String getProtocolUrl()
    {
        return protocolUrl;
    }

    public void setPromotAdList(List<AdItem> promotAdList)
    {
        this.promotAdList = promotAdList;
    }

    @Override
    public void fromJson(JSONObject json)
    {
        super.fromJson(json);
        if (json != null)
        {
            // optString yields an empty string for a missing key, so absent fields become ""
            // rather than null; the ad list goes through JsonArrayUtils.parseList as AdItem
            // objects.
            setBucketName(json.optString("bucketName"));
            setEndPoint(json.optString("endPoint"));
            setProtocolUrl(json.optString("protocolUrl"));
            setFaqUrl(json.optString("faqUrl"));
            setPromotAdList(JsonArrayUtils.parseList(AdItem.class, json.optJSONArray("promotAdList")));
        }
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();
        try
        {
            // putOpt skips null values, so unset fields are left out of the output rather than
            // written as null.
            json.putOpt("bucketName", getBucketName());
            json.putOpt("endPoint", getEndPoint());
            json.putOpt("protocolUrl", getProtocolUrl());
            json.putOpt("faqUrl", getFaqUrl());
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return json;
    }

    /**
     * faqUrl and the ad list are not compared: two infos that differ only in faqUrl count as the
     * same platform, and a null argument gives false.
     */
    public boolean isSamePlatform(PlatformInfo info2)
    {
        return info2 != null && StringUtils.isEqual(this.bucketName, info2.bucketName) &&
            StringUtils.isEqual(this.endPoint, info2.endPoint) &&
            StringUtils.isEqual(this.protocolUrl, info2.protocolUrl);
    }
}
