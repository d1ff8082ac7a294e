/*
 * Models one service subscription as read from JSON: its status, remaining days, expiry date,
 * reminder threshold, type codes and the list of rights it grants. Fields are filled by fromJson
 * and written back by toJson under keys matching the field names. The helper checks compare
 * remaining days with zero or the reminder threshold, test type codes against ServiceConstants,
 * and scan the rights list for an id.
 */
package com.belvilor.ryb.service.right;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.List;

import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台服务信息
 *
 */
public class ServiceInfo extends JsonArrayUtils
{
    /**
     * 服务状态
     */
    private int status;

    /**
     * 剩余有效天数
     */
    private int expireTime;

    /**
     * 服务到期时间
     */
    private String serviceExpireDate;

    /**
     * 到期提醒时间
     */
    private int remindTime;

    /**
     * 服务类型<br>
     * 0：基础/免费服务，1：付费服务，2:试用服务，3:赠送服务
     */
    private int serviceType;

    /**
     * 子服务类型<br>
     * 0:无
     */
    private int subServiceType;

    /**
     * 服务周期类型<br>
     * 0：不限，1：月，2：年
     */
    private int servicePeriodType;

    /**
     * 服务权限列表
     */
    private List<UserRight> userRightInfoList;

    /**
     * 是否过期
     *
     * @return 是否
     */
    public boolean isExpired()
    {
        // Zero or negative days count as expired: expireTime 0 gives true, 1 gives false; a JSON
        // without expireTime therefore reads as expired.
        return expireTime <= 0;
    }

    /**
     * 是否在续费提醒阶段
     *
     * @return 是否
     */
    public boolean isInRemindPeriod()
    {
        // Includes expired services whenever remindTime is zero or more: with remindTime 7,
        // expireTime 5 and -1 both give true, while 8 gives false.
        return expireTime <= remindTime;
    }

    /**
     * 当前的服务是否包含指定权限Id
     *
     * @param rightId 权限Id
     *
     * @return 是否包含
     */
    public boolean hasUserRight(String rightId)
    {
        // 匹配权限查找
        if (CollectionUtils.size(userRightInfoList) > 0)
        {
            // Linear scan returning at the first right whose id equals rightId, compared through
            // StringUtils.isEqual; duplicate ids make no difference.
            for (UserRight right : userRightInfoList)
            {
                // 匹配到指定权限
                if (StringUtils.isEqual(right.getId(), rightId))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public void setServiceExpireDate(String serviceExpireDate)
    {
        this.serviceExpireDate = serviceExpireDate;
    }

    public void setServiceType(int serviceType)
    {
        this.serviceType = serviceType;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setSubServiceType(int subServiceType)
    {
        this.subServiceType = subServiceType;
    }

    /**
     * True for the default 0 as well, so a JSON without subServiceType counts as having no
     * subservice.
     */
    public boolean isNoSubService()
    {
        return this.subServiceType == 0;
    }

    /**
     * 获取过期日期字符串
     *
     * @return "" 或格式化后的日期
     */
    public String getServiceExpireDate()
    {
        // Empty or unset dates return "" without calling the formatter; anything else is
        // reformatted by DateFormatUtil with format code 6.
        if (StringUtils.isEmpty(serviceExpireDate))
        {
            return "";
        }

        return DateFormatUtil.formatTime(serviceExpireDate, 6);
    }

    public int getExpireTime()
    {
        return expireTime;
    }

    /**
     * 服务周期类型<br>
     * 0：不限，1：月，2：年
     *
     * @return 服务周期类型
     */
    public int getServicePeriodType()
    {
        return servicePeriodType;
    }

    public int getRemindTime()
    {
        return remindTime;
    }

    public List<UserRight> getUserRightInfoList()
    {
        return userRightInfoList;
    }

    public int getServiceType()
    {
        return serviceType;
    }

    public int getStatus()
    {
        return status;
    }

    public int getSubServiceType()
    {
        return subServiceType;
    }

    /**
     * Matches TYPE_TRIAL, which has the value 2 that the method name refers to.
     */
    public boolean isServiceTypeTwo()
    {
        return this.serviceType == ServiceConstants.TYPE_TRIAL;
    }

    /**
     * 服务类型-基础/免费服务
     *
     * @return true-免费/基础服务；false-非 免费/基础服务
     */
    public boolean isServiceTypeZero()
    {
        return this.serviceType == ServiceConstants.TYPE_FREE;
    }

    public void setRemindTime(int remindTime)
    {
        this.remindTime = remindTime;
    }

    public void setServicePeriodType(int servicePeriodType)
    {
        this.servicePeriodType = servicePeriodType;
    }

    public void setUserRightInfoList(List<UserRight> userRightInfoList)
    {
        this.userRightInfoList = userRightInfoList;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();

        try
        {
            json.put("status", getStatus());
            json.put("expireTime", getExpireTime());
            json.put("remindTime", getRemindTime());
            // Goes through getServiceExpireDate, so the value written is the formatted date, or ""
            // when none is set.
            json.putOpt("serviceExpireDate", getServiceExpireDate());
            json.put("serviceType", getServiceType());
            json.put("subServiceType", getSubServiceType());
            json.put("servicePeriodType", getServicePeriodType());
            // The rights list is converted with JsonArrayUtils.toJsonArray; putOpt omits the key
            // if that conversion returns null.
            json.putOpt("userRightInfoList", JsonArrayUtils.toJsonArray(this.getUserRightInfoList()));
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return json;
    }

    @Override
    public void fromJson(JSONObject json)
    {
        super.fromJson(json);
        if (json != null)
        {
            // optInt returns 0 for absent or non-numeric keys, so missing fields land on
            // STATUS_UNKNOWN, TYPE_FREE, PERIOD_NONE and an expireTime of 0.
            setStatus(json.optInt("status"));
            setExpireTime(json.optInt("expireTime"));
            setServiceExpireDate(json.optString("serviceExpireDate"));
            setRemindTime(json.optInt("remindTime"));
            setServiceType(json.optInt("serviceType"));
            setSubServiceType(json.optInt("subServiceType"));
            setServicePeriodType(json.optInt("servicePeriodType"));
            // Each array element becomes a UserRight through its own fromJson, which supplies its
            // own defaults.
            setUserRightInfoList(JsonArrayUtils.parseList(UserRight.class, json.optJSONArray("userRightInfoList")));
        }
    }

    public void setExpireTime(int expireTime)
    {
        this.expireTime = expireTime;
    }
}
