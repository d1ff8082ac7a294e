package com.belvilor.ryb.app;

/**
 * 提示键
 *
 */
public interface TipKeys {

    /** 方式类：声音类型。声音、无声、震动 */
    String TIP_VOICE_KEY = "MSG_TIP_VOICE";

    /** 方式类：震动类型。震动和无震动 */
    String TIP_VIBRATOR_KEY = "MSG_TIP_VIBRATOR";

    /** 声音类：使用听筒模式还是喇叭模式 */
    String VOICE_SPEAKER_KEY = "MSG_VOICE_SPEAKER";
}
