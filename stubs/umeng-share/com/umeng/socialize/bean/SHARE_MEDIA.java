// Stand-in for the Umeng share SDK 6.x (com.umeng.socialize.*, not on Maven Central), written from
// the app's callers: a share board over the system share sheet, results reported to the listener.
package com.umeng.socialize.bean;

/** 分享平台（显示名） */
public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), QZONE("QQ空间");

    final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
