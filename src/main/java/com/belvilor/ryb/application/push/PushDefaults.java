/*
 * Declares one int constant, DEFAULT, with the value zero.
 */
package com.belvilor.ryb.application.push;

/**
 * 推送消息默认属性
 *
 */
public interface PushDefaults {

    public static final int DEFAULT = 0;

}
