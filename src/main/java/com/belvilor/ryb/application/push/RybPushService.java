package com.belvilor.ryb.application.push;

import com.igexin.sdk.PushService;

/**
 * 个推消息服务入口
 *
 */
public class RybPushService extends PushService {
}
