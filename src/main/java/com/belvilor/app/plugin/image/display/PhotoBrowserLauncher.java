/*
 * Starts a photo browser activity and hands it the photos through a static field; only the start
 * index travels in the intent. Every overload narrows to one of the last two, which copy the list
 * into pendingPhotos and close a gate. That gate blocks further launches until
 * BasePhotoActivity.onDestroy calls resetLaunchGate, and the started activity takes the list once
 * through getPendingPhotos.
 */
package com.belvilor.app.plugin.image.display;

import android.content.Intent;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.activity.ActivityStack;

import lib.common.base.model.PhotoInfo;
import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * enter photo browser
 **/
public class PhotoBrowserLauncher {

    private static List<PhotoInfo> pendingPhotos;

    /**
     * prevent multiple launches
     */
    private static boolean launchAllowed = true;

    public static void launch(PhotoInfo photo) {
        launch(PhotoActivity.class, photo);
    }

    public static void resetLaunchGate() {
        launchAllowed = true;
    }

    public static void launch(Class<? extends BasePhotoActivity> targetClass, PhotoInfo photo) {
        List<PhotoInfo> photos = new ArrayList<>();
        // A single photo becomes a one-item list that opens at index 0.
        photos.add(photo);
        launch(targetClass, photos, 0);
    }

    public static void launch(List<? extends PhotoInfo> photos, int current) {
        launch(PhotoActivity.class, photos, current);
    }

    public static void launch(Class<? extends BasePhotoActivity> targetClass, List<? extends PhotoInfo> photos,
                              int current) {
        // Request code 0 leads to a plain start, not a start for a result.
        launch(targetClass, 0, photos, current);
    }

    public static void launch(Class<? extends BasePhotoActivity> targetClass, int requestCode,
                              List<? extends PhotoInfo> photos, int current) {

        // Negative indexes become 0 here; the activity clamps the high end once it knows the list
        // size.
        current = (current >= 0) ? current : 0;

        Intent intent = new Intent();
        intent.putExtra(BasePhotoActivity.EXTRA_POS, current);

        launch(targetClass, requestCode, intent, photos);
    }

    public static void launch(Class<? extends BasePhotoActivity> targetClass, int requestCode, Intent intent,
                              List<? extends PhotoInfo> photos) {
        // If the gate is closed or the list has size 0, the call is dropped and the gate stays as
        // it was.
        if (!launchAllowed || CollectionUtils.size(photos) == 0) {
            return;
        }

        launchAllowed = false;
        // This is a copy, so later changes to the caller's list do not reach the browser.
        pendingPhotos = new ArrayList<>();
        pendingPhotos.addAll(photos);

        if (requestCode > 0) {
            ActivityStack.getInstance().startActivityForResultOf(intent, requestCode, targetClass);
        } else {
            ActivityStack.getInstance().launchActivity(intent, targetClass);
        }
    }

    public static void launch(ActivityHost host, int requestCode, Intent intent,
                              List<? extends PhotoInfo> photos) {
        if (!launchAllowed || CollectionUtils.size(photos) == 0) {
            return;
        }

        launchAllowed = false;
        pendingPhotos = new ArrayList<>();
        pendingPhotos.addAll(photos);

        // This overload takes no activity class, so the given intent must already name its target.
        host.startActivityForResult(intent, requestCode);
    }

    public static List<PhotoInfo> getPendingPhotos() {
        List<PhotoInfo> photos = pendingPhotos;
        // Cleared on read, so a second call returns null until the next launch.
        pendingPhotos = null;

        return photos;
    }
}
