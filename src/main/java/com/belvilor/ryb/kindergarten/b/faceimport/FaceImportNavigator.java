/*
 * Once permission is granted, opens the face import screen for the given student; denial and
 * cancel do nothing.
 */
package com.belvilor.ryb.kindergarten.b.faceimport;

import android.content.Intent;

import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.core.base.PlaceHolderActivity;

/**
 * 人脸照片导入
 */
public class FaceImportNavigator implements PermissionCallback {
    private String studentId;

    public FaceImportNavigator(String studentId) {
        this.studentId = studentId;
    }

    @Override
    public void onGranted() {
        Intent intent = new Intent();
        // Uses the fragment's own extra key, which handleIntent reads.
        intent.putExtra(FaceImportFragment.EXTRA_STUDENT_ID, studentId);

        PlaceHolderActivity.startWithIntent(FaceImportFragment.class, intent);
    }

    @Override
    public void onDenied() {
    }

    @Override
    public void onCancel() {

    }
}
