/*
 * A DataHandler bound to the MSG_RECORD_ANALYSIS_PUBLISH message type; it passes that type to its
 * parent and adds no behaviour of its own.
 */
package com.belvilor.ryb.kindergarten.activity;

import com.belvilor.app.function.request.DataHandler;

/**
 * 发布分析数据<br/>
 */
public class AnalysisPublishMessage extends DataHandler {

    public static final String ANALYSIS_PUBLISH_TYPE = "MSG_RECORD_ANALYSIS_PUBLISH";

    /**
     * 发布录制活动的分析数据
     */
    public AnalysisPublishMessage() {
        super(ANALYSIS_PUBLISH_TYPE);
    }

}
