package com.belvilor.app.core.env;

import com.belvilor.base.bean.abs.DeviceChannel;

/**
 * 登录用户会话（id、名称、头像与请求令牌）
 */
public interface AppSession extends DeviceChannel {

    /**
     * @return 会话令牌，用于缓存key等
     */
    String getToken();
}
