/*
 * Source-choice dialog that adds one button for picking from the cloud album. The button closes
 * the dialog and opens CloudAlbumFragment in a placeholder activity, passing the selection limit.
 * The result comes back to the host under REQUEST_CLOUD_PICK, which MediaResultHandler appends to
 * the caller's resource list.
 */
package com.belvilor.ryb.support.resource.query;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.plugin.video.select.ChooseSourceDialog;
import com.belvilor.ryb.R;
import com.belvilor.ryb.cloudalbum.CloudAlbumFragment;

/**
 * 选择云相册中的视频文件
 */
public class CloudVideoDialog extends ChooseSourceDialog {

    private int maxCount;

    public CloudVideoDialog(ActivityHost host, int requestCode, int recCode, int maxCount) {
        // The two request codes go to the base dialog unchanged;
        // MediaResultHandler.showCloudVideoDialog passes REQUEST_VIDEO_LOCAL and
        // REQUEST_VIDEO_FILE here.
        super(host, requestCode, recCode);
        this.maxCount = maxCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addButton(R.string.video_choose_from_cloud, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent();
                intent.putExtra("x_max", maxCount);
                intent.putExtra("x_type", 2);
                intent.putExtra("x_mode", 1);
                PlaceHolderActivity.startFragmentForResultWithIntent(host, CloudAlbumFragment.class, intent,
                        MediaSelectCallback.REQUEST_CLOUD_PICK);
            }
        });
    }
}
