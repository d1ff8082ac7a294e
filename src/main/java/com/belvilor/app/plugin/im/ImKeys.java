package com.belvilor.app.plugin.im;

/**
 * 聊天界面的标记接口：实现它的页面按 IM 会话打开（聊天对象、聊天类型的键由页面自己声明）
 */
public interface ImKeys {
}
