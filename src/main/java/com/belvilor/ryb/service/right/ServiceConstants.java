/*
 * Shared int codes for service status, service type, billing period and right sort order;
 * ServiceInfo compares its serviceType against the type values. Values repeat across groups, so a
 * number alone does not tell which group it belongs to.
 */
package com.belvilor.ryb.service.right;

public interface ServiceConstants
{
    /**
     * 服务状态-未知
     */
    int STATUS_UNKNOWN = 0;

    /**
     * 激活状态
     */
    int STATUS_ACTIVE = 1;

    /**
     * 服务失效
     */
    int STATUS_EXPIRED = 2;

    /**
     * 服务类型-基础/免费服务
     */
    int TYPE_FREE = 0;

    /**
     * 服务类型-付费服务
     */
    int TYPE_PAID = 1;

    /**
     * 服务类型-试用服务
     */
    int TYPE_TRIAL = 2;

    /**
     * 服务类型-赠送服务
     */
    int TYPE_GIFT = 3;

    /**
     * 服务周期-不限
     */
    int PERIOD_NONE = 0;

    /**
     * 服务周期-月
     */
    int PERIOD_MONTH = 1;

    /**
     * 服务周期-年
     */
    int PERIOD_YEAR = 2;

    /**
     * 权限排序方式-升序
     */
    int ORDER_ASC = 1;

    /**
     * 权限排序方式-降序
     */
    int ORDER_DESC = 2;
}
