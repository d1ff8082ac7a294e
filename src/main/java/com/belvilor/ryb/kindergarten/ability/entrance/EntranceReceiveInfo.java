/*
 * A Student extended with the list of entrance records parsed from the "receiveList" array.
 * fromJson and toJson add that list on top of the base student fields, and getRecords lazily
 * creates an empty list, so callers never get null.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import java.util.ArrayList;
import java.util.List;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.user.Student;
import lib.common.base.data.json.JsonArrayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EntranceReceiveInfo
 */
public class EntranceReceiveInfo extends Student {

    private List<EntranceRecord> receiveRecords;

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        // A null object leaves the records unchanged. A missing "receiveList" array is handed to
        // parseList as is.
        if (jsonObject != null) {
            // 接收列表
            setRecords(JsonArrayUtils.parseList(EntranceRecord.class,
                    jsonObject.optJSONArray("receiveList")));
        }
    }

    public void setRecords(List<EntranceRecord> records) {
        this.receiveRecords = records;
    }

    public List<EntranceRecord> getRecords() {
        // After setRecords(null) the next call returns a fresh empty list, so a cleared list reads
        // as zero rows.
        if (this.receiveRecords == null) {
            this.receiveRecords = new ArrayList<>();
        }

        return this.receiveRecords;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Always writes "receiveList", as an empty array when there are no records, because
            // getRecords never returns null.
            json.putOpt("receiveList", JsonArrayUtils.toJsonArray(getRecords()));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json;
    }
}
