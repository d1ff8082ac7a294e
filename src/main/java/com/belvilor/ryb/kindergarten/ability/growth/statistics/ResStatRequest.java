/*
 * Base list request for growth resource statistics. load sends a query that holds only the class
 * id. Subclasses build a QueryParams with an extra field name, an optional date range and the
 * field's value, then send it the same way. QueryParams serializes to JSON with statType fixed at
 * 0 and leaves out any field that is still null.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.function.request.AbilityListHandler;
import common.lib.base.model.ListItem;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

/**
 * 成长资源统计请求
 */
public abstract class ResStatRequest<T extends ListItem> extends AbilityListHandler<T> {

    /**
     * Appended to each date of a range so that the date is sent as midnight of that day.
     */
    private static final String TIME_SUFFIX = " 00:00:00";

    /**
     * 构造成长资源统计请求
     *
     * @param messageType 消息类型
     * @param clazz 实体类型
     * @param itemsKey 列表字段
     */
    public ResStatRequest(String messageType, Class<T> clazz, String itemsKey) {
        super(messageType, clazz, itemsKey);
    }

    /**
     * 加载班级统计数据
     *
     * @param classId 班级ID
     */
    public void load(String classId) {
        sendRequest(new QueryParams(classId));
    }

    /**
     * Inner class, so it can only be built through a ResStatRequest instance.
     */
    public class QueryParams extends NoOpRequest {

        private String classId;

        private String beginDate;

        private String endDate;

        private String extraKey;

        private String extraValue;

        public QueryParams(String classId) {
            this.classId = classId;
        }

        /**
         * 设置日期范围
         *
         * @param dateRange 日期范围
         */
        public void setDateRange(String[] dateRange) {
            // A null range leaves both dates null, so neither is sent. A non-null range must hold
            // at least two elements: the first becomes the begin date and the second the end date.
            if (dateRange != null) {
                this.beginDate = dateRange[0].concat(TIME_SUFFIX);
                this.endDate = dateRange[1].concat(TIME_SUFFIX);
            }
        }

        /**
         * 额外查询条件
         *
         * @param value 条件值
         */
        public void setExtraValue(String value) {
            this.extraValue = value;
        }

        /**
         * 构造成长数据查询条件
         *
         * @param classId 班级ID
         * @param extraKey 额外查询字段名
         */
        public QueryParams(String classId, String extraKey) {
            // extraKey names the JSON field that will carry the value given to setExtraValue.
            this(classId);
            this.extraKey = extraKey;
        }

        @Override
        public JSONObject toJson() {
            JSONObject object = super.toJson();
            try {
                object.put("statType", 0);
                // putOpt skips null values, so an unset class id, date or extra value is left out
                // of the request.
                object.putOpt("classId", classId);
                object.putOpt("endDate", endDate);
                object.putOpt("beginDate", beginDate);
                // Without an extra key, the extra value is not sent even when it has been set.
                if (!StringUtils.isEmpty(extraKey)) {
                    object.putOpt(extraKey, extraValue);
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
            return object;
        }
    }
}
