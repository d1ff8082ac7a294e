/*
 * Tests how PermissionHelper maps request outcomes to callbacks by recording each callback name,
 * plus finish from the finish listener, in calls. Permission state and the rationale flag are set
 * through Robolectric shadows, and results are fed straight into onRequestPermissionsResult.
 */
package com.belvilor.app.common.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 权限请求结果到回调的对应：已授予、拒绝、不再询问（回到页面后补发授予）、中断 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<String>();
    private Activity activity;
    private PermissionHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new PermissionHelper(activity, new PermissionCallback() {
            @Override
            public void onGranted() {
                calls.add("granted");
            }

            @Override
            public void onDenied() {
                calls.add("denied");
            }

            @Override
            public void onNeverAskAgain() {
                calls.add("never");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        helper.setFinishListener(new PermissionHelper.FinishListener() {
            @Override
            public void onFinish(PermissionHelper h) {
                calls.add("finish");
            }
        });
    }

    private void answer(int result) {
        // Uses the helper's own request code, as the system would echo it back.
        helper.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, CAMERA, new int[]{result});
    }

    @Test
    public void alreadyGrantedPermissionIsNotAskedAgain() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // An already granted permission yields granted and finish with no result round-trip.
        helper.request(CAMERA);
        assertEquals("[granted, finish]", calls.toString());
    }

    @Test
    public void denialThatCanBeAskedAgainIsDenied() {
        helper.request(CAMERA);
        // Rationale true after a denial means the user can still be asked, so the result is
        // denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], true);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("[denied, finish]", calls.toString());
    }

    @Test
    public void neverAskAgainIsResolvedWhenGrantedInSettings() {
        helper.request(CAMERA);
        // A denial without a rationale is read as never ask again, and finish is held back.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("[never]", calls.toString());

        // Returning to the activity while still denied emits nothing.
        helper.onActivityStart();
        assertEquals("[never]", calls.toString());

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Once granted, e.g. in settings, the next start emits granted and then finish.
        helper.onActivityStart();
        assertEquals("[never, granted, finish]", calls.toString());
    }

    @Test
    public void interruptedRequestIsCancelledAndOtherCodesIgnored() {
        helper.request(CAMERA);
        // A result with a foreign request code is ignored.
        helper.onRequestPermissionsResult(1, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        // Empty arrays, as for an interrupted request, give cancel and then finish.
        helper.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, new String[0], new int[0]);
        assertEquals("[cancel, finish]", calls.toString());
    }
}
