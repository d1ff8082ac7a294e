/*
 * Full-screen dialog of publish options. onCreate sets the layout and routes every button to
 * onClick, which dismisses the dialog and opens the matching publish screen. The live option first
 * asks the top activity for camera and microphone permissions and starts the live push screen only
 * when they are granted.
 */
package com.belvilor.ryb.kindergarten.home;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.capture.SegVideoRecordActivity;
import com.belvilor.ryb.kindergarten.ability.cloud.PhotoImportFragment;
import com.belvilor.ryb.kindergarten.moment.MomentPublishFragment;
import com.belvilor.ryb.kindergarten.bulletin.range.NoticePublishFragment;
import com.belvilor.ryb.kindergarten.parentage.task.TaskPublishFragment;
import com.belvilor.ryb.support.live.RybLivePushActivity;

/**
 * 发布窗口
 */
class PublishDialog extends Dialog implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // Dismissed before the switch, so every button closes the dialog, including cancel, which
        // falls to the default branch.
        dismiss();

        switch (v.getId()) {
            case R.id.btn_publish_moment:
                PlaceHolderActivity.start(MomentPublishFragment.class);
                break;
            case R.id.btn_publish_parenting:
                PlaceHolderActivity.start(TaskPublishFragment.class);
                break;
            case R.id.btn_flash_capture:
                ActivityStack.getInstance().startActivity(SegVideoRecordActivity.class);
                break;
            case R.id.btn_publish_live:
                openLive();
                break;
            case R.id.btn_publish_bulletin:
                PlaceHolderActivity.start(NoticePublishFragment.class);
                break;
            case R.id.btn_bat_import:
                PlaceHolderActivity.start(PhotoImportFragment.class);
                break;
            default:
                break;
        }
    }

    /**
     * 开启直播
     */
    private void openLive() {

        // Permissions are requested through the activity at the top of the stack.
        BaseActivity activity = ActivityStack.getInstance().getTop();

        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {

                ActivityStack.getInstance().startActivity(RybLivePushActivity.class);
            }

            // Denial and rationale end silently, since the dialog is already dismissed.
            @Override
            public void onDenied() {

            }

            @Override
            public void onRationale() {

            }
        };
        activity.requestPermissions(callback, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    PublishDialog(BaseActivity context) {

        super(context, R.style.Dialog_Fullscreen);

        // Touching outside does not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // If the window is null, the animation and full-screen settings are skipped.
        if (null != window) {
            window.setWindowAnimations(R.style.Dialog_Fade_Anim);
            UiUtils.setFullScreen(window, true);
        }

        // The content must be set before the findViewById calls below.
        setContentView(R.layout.dialog_publish);
        findViewById(R.id.dialog_root).setBackgroundResource(R.drawable.bg_pub_dialog);

        bindClicks(R.id.btn_cancel, R.id.btn_publish_moment, R.id.btn_publish_parenting, R.id.btn_flash_capture,
                R.id.btn_publish_bulletin, R.id.btn_publish_live, R.id.btn_bat_import);
    }

    private void bindClicks(int... tags) {

        // Each id must exist in dialog_publish; otherwise findViewById returns null and setting
        // the listener throws.
        for (int id : tags) {
            findViewById(id).setOnClickListener(this);
        }
    }

}
