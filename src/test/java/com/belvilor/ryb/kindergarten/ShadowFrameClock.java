package com.belvilor.ryb.kindergarten;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setting for Robolectric, whose clock stands still while the main looper runs what is due:
 * a scroller that posts itself until its time has passed (the pull-to-refresh frame's auto refresh)
 * would run forever. Each read of the animation clock counts one 16 ms frame on top of the looper's
 * clock, so such animations end as they do on a device.
 */
@Implements(AnimationUtils.class)
public class ShadowFrameClock {

    private static long frames;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        return SystemClock.uptimeMillis() + 16 * ++frames;
    }
}
