package com.belvilor.ryb.kindergarten.growrecord;

import com.belvilor.app.entity.resource.ResourceInfo;

import java.util.List;

/**
 * Callback for a confirmed resource selection.
 */
public interface SelectionListener {

    /**
     * Called after the selection has been confirmed.
     *
     * @param records selected records, may be null
     */
    void onRecordsSelected(List<ResourceInfo> records);
}
