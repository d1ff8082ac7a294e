// Stand-in for the Umeng share SDK 6.x (com.umeng.socialize.*, not on Maven Central), written from
// the app's callers: a share board over the system share sheet, results reported to the listener.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
