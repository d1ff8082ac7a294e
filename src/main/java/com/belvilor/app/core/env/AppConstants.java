package com.belvilor.app.core.env;

/**
 * 应用常量
 */
public interface AppConstants {

    /** 功能相关的请求码，各应用在子接口中定义 */
    interface FuncKeys {
    }
}
