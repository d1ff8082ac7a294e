package com.belvilor.app.core.json.request;

import lib.common.base.data.json.JsonArrayUtils;

/**
 * 请求消息体的基类：本身不带字段，子类在 toJson() 中加入自己的参数
 */
public class NoOpRequest extends JsonArrayUtils {
}
