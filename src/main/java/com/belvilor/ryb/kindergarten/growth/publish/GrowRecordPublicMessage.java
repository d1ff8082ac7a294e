/*
 * Configures a list data source for public growth records with message type
 * MSG_GROW_RECORD_PUBLIC, GrowRecord items and the "growRecordList" key.
 */
package com.belvilor.ryb.kindergarten.growth.publish;

import com.belvilor.ryb.widget.BaseListDataSource;
import com.belvilor.ryb.kindergarten.growth.GrowRecord;

public class GrowRecordPublicMessage extends BaseListDataSource<GrowRecord> {

    public static final String MESSAGE_TYPE = "MSG_GROW_RECORD_PUBLIC";

    public GrowRecordPublicMessage() {
        super(MESSAGE_TYPE, GrowRecord.class, "growRecordList");
    }

    @Override
    public void onDataChanged() {

    }
}
