/*
 * Bottom sheet with two ways to get a video: record one, or pick from the cloud album. Recording
 * first asks for camera, audio, phone-state and storage permissions; on grant,
 * FragmentPermissionCallback sends the host a RESULT_OK result under REQUEST_RECORD_PERMISSION.
 * The cloud button opens CloudAlbumFragment, whose result returns under REQUEST_CLOUD_PICK and is
 * appended by MediaResultHandler.
 */
package com.belvilor.ryb.support.resource.query;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.dialog.BottomSelectDialog;
import com.belvilor.ryb.R;
import com.belvilor.ryb.cloudalbum.CloudAlbumFragment;

public class VideoSourceDialog extends BottomSelectDialog {

    private ActivityHost host;

    private int maxCount;

    public VideoSourceDialog(ActivityHost host, int maxCount) {
        // host must be non-null, since its activity is read before anything else.
        super(host.getActivity());

        this.host = host;
        this.maxCount = maxCount;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addButton(R.string.video_choose_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                BaseActivity activity = host.getBaseActivity();
                // Permissions are asked only while the host activity allows dialogs; otherwise the
                // tap just closes the sheet.
                if (activity != null && activity.isDialogAllowed()) {
                    activity.requestPermissions(new FragmentPermissionCallback(host, MediaSelectCallback.REQUEST_RECORD_PERMISSION),
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });

        addButton(R.string.video_choose_from_cloud, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent();
                intent.putExtra("x_max", maxCount);
                // Same extras as CloudVideoDialog's cloud button, so both dialogs open the album
                // the same way.
                intent.putExtra("x_type", 2);
                intent.putExtra("x_mode", 1);
                PlaceHolderActivity.startFragmentForResultWithIntent(host, CloudAlbumFragment.class, intent,
                        MediaSelectCallback.REQUEST_CLOUD_PICK);
            }
        });
    }
}
