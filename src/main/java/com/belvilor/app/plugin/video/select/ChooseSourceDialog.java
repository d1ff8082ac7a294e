/*
 * Offers two ways to get a video as buttons in a bottom sheet: recording a new one or picking one
 * from the device. Each button dismisses the sheet and starts the matching activity through the
 * host for a result. The result carries the request code the caller passed in, so the host's
 * result handler tells the two sources apart by that code.
 */
package com.belvilor.app.plugin.video.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.app.R;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.dialog.BottomSelectDialog;
import com.belvilor.app.plugin.video.record.VideoRecordActivity;

/**
 * @description 选择视频来源
 */

public class ChooseSourceDialog extends BottomSelectDialog {

    /**
     * Activities are started through this host rather than the dialog's context, so their results
     * come back to the host.
     */
    protected ActivityHost host;

    /**
     * 本地选择请求号
     */
    private int localRequestCode;

    /**
     * 录制请求号
     */
    private int recordRequestCode;

    /**
     * <构造函数>
     * 
     * @param activity
     * @param localRequestCode
     * @param recordRequestCode
     */
    public ChooseSourceDialog(ActivityHost activity, int localRequestCode, int recordRequestCode) {
        super(activity.getActivity());

        this.host = activity;
        this.localRequestCode = localRequestCode;
        this.recordRequestCode = recordRequestCode;

        // A tap outside the sheet closes it without starting anything.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addButton(R.string.video_choose_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // 录像
                Intent intent = new Intent();
                intent.setClass(getContext(), VideoRecordActivity.class);
                host.startActivityForResult(intent, recordRequestCode);
            }
        });

        addButton(R.string.video_choose_from_local, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // 来自相册
                Intent intent = new Intent();
                intent.setClass(getContext(), VideoSelectActivity.class);
                host.startActivityForResult(intent, localRequestCode);
            }
        });
    }
}
