/*
 * Callback that ignores load errors, for PlatformInfoLoader callers needing no error handling.
 */
package com.belvilor.ryb.support.ad;

import com.belvilor.ryb.platform.info.PlatformInfoLoader;

/**
 * 广告信息空回调
 */
public class EmptyAdCallback implements PlatformInfoLoader.Callback {

    @Override
    public void onError(int event) {

    }
}
