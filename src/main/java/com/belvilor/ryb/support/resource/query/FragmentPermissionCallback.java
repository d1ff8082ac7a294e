/*
 * Turns a granted permission into a synthetic result: on grant it calls the bound fragment's
 * onActivityResult with the stored request code, RESULT_OK and an empty Intent, so result handlers
 * that need non-null data go on. Denial and never-ask-again deliver nothing.
 */
package com.belvilor.ryb.support.resource.query;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belvilor.app.common.permission.PermissionCallback;

/**
 * 绑定Fragment与请求码的权限回调
 */
public class FragmentPermissionCallback implements PermissionCallback {

    private int requestCode;

    private Fragment fragment;

    public FragmentPermissionCallback(Fragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onGranted() {
        // 按请求码把授权结果交回发起请求的页面
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
    }

    @Override
    public void onDenied() {
    }

    @Override
    public void onNeverAskAgain() {
    }
}
