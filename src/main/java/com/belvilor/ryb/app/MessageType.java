/*
 * Shared integer constants for push types, service modes and client switch states, plus the string
 * keys that BaseApplication.registerMessageHandlers pairs with numeric message ids 14 to 22. The
 * mode and state groups both use the values 0 to 2, so a value alone does not tell which group it
 * belongs to.
 */
package com.belvilor.ryb.app;

public interface MessageType {
    /*一类推送*/
    int TYPE_ONE = 1;
    /*二类推送*/
    int TYPE_TWO = 2;
    /*三类推送*/
    int TYPE_THREE = 3;

    /****************服务Mode定义****************/
    //终端正常状态
    int MODE_ZERO = 0;
    //设置终端离线状态
    int MODE_ONE = 1;
    //设置离线终端下线
    int MODE_TWO = 2;

    /****************客户端开关状态定义****************/
    /**上班*/
    int STATE_ZERO = 0;
    /**下班*/
    int STATE_ONE = 1;
    //状态未知
    int STATE_TWO = 2;

    /**课堂评论详情*/
    String MSG_COMMENT_DETAIL_KEY = "MSG_COMMENT_DETAIL";
    /**课堂评论发表*/
    String MSG_COMMENT_POST_KEY = "MSG_COMMENT_POST";
    /**课堂评论删除*/
    String MSG_COMMENT_DEL_KEY = "MSG_COMMENT_DEL";
    /**课堂点赞*/
    String MSG_PRAISE_SET_KEY = "MSG_PRAISE_SET";
    /**课堂点赞信息获取*/
    String MSG_PRAISE_GET_KEY = "MSG_PRAISE_GET";
    /**手机直播服务获取*/
    String MSG_PHONE_LIVE_GET_KEY = "MSG_PHONE_LIVE_GET";
    /**手机直播服务启停*/
    String MSG_PHONE_LIVE_SET_KEY = "MSG_PHONE_LIVE_SET";
    /**IM权限*/
    String MSG_USER_IM_SIG_KEY = "MSG_USER_IM_SIG";
    /**视频播放地址*/
    String MSG_VIDEO_PLAY_URL_KEY = "MSG_VIDEO_PLAY_URL";
}
