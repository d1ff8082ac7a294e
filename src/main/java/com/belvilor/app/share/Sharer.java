/*
 * Contract for sharing a ShareInfo and reporting the outcome to a ShareCallback.
 */
package com.belvilor.app.share;

/**
 * 分享实现
 */
public interface Sharer {

    void share(ShareInfo info, ShareCallback shareCallback);
}
