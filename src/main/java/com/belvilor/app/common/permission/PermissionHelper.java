/*
 * Runs one runtime permission request and turns its outcome into PermissionCallback calls. The
 * owner calls request(), then forwards the activity's permission result and start events here.
 * finish() tells the FinishListener the request is settled, except after a never-ask-again result,
 * which waits for onActivityStart.
 */
package com.belvilor.app.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次权限请求：已授予的直接回调，缺少的向系统请求并把结果转成PermissionCallback回调
 */
public class PermissionHelper {

    public interface FinishListener {
        void onFinish(PermissionHelper helper);
    }

    /**
     * onRequestPermissionsResult ignores results that carry any other request code.
     */
    static final int REQUEST_CODE = 0x7E11;

    private final Activity activity;

    private final PermissionCallback callback;

    private FinishListener finishListener;

    private String[] permissions = new String[0];

    /** 结果为不再询问后，回到页面时重新检查（用户可能去设置里打开了） */
    private boolean recheckOnStart;

    public PermissionHelper(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    public void request(String[] permissions) {
        // A null array becomes empty, so nothing is missing and the call ends in onGranted.
        this.permissions = permissions == null ? new String[0] : permissions;
        List<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            callback.onGranted();
            finish();
            return;
        }
        // onRationale fires at most once per request, and the system request still follows it.
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onRationale();
                break;
            }
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (grantResults == null || grantResults.length == 0) {
            callback.onCancel();
            finish();
            return;
        }
        boolean neverAsk = false;
        boolean denied = false;
        // Example: one denied permission that still allows a rationale gives onDenied. If any
        // denied permission no longer allows a rationale, onNeverAskAgain wins.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                // permissions[i] is read alongside grantResults[i], so both arrays are expected to
                // be in the same order.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAsk = true;
                }
            }
        }
        if (!denied) {
            callback.onGranted();
            finish();
        } else if (neverAsk) {
            // No finish() here: the helper stays alive so onActivityStart can report a grant made
            // later in system settings.
            recheckOnStart = true;
            callback.onNeverAskAgain();
        } else {
            callback.onDenied();
            finish();
        }
    }

    /**
     * 页面回到前台：若之前被拒且不再询问，而现在已授予，补发授予回调
     */
    public void onActivityStart() {
        if (recheckOnStart && missingPermissions().isEmpty()) {
            // Cleared before the callback so the grant is reported only once.
            recheckOnStart = false;
            callback.onGranted();
            finish();
        }
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void finish() {
        if (finishListener != null) {
            finishListener.onFinish(this);
        }
    }
}
