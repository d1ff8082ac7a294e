/*
 * Holds one process-wide error converter and error callback, and shows a user message for an error
 * code. showError maps the code first and stops on 0. It then lets the callback handle the code,
 * and falls back to a toast that shows the mapped code.
 */
package com.belvilor.app.common.player;

import android.content.Context;
import android.widget.Toast;

import com.belvilor.app.core.env.AppEnvInitializer;

/**
 * 全局错误码处理：错误码先经 CodeConverter 转换，再交给 ErrorCallback 提示；
 * 没有对应提示时显示通用的失败提示。
 */
public class PlayerConfig {

    /** 错误提示 */
    public interface ErrorCallback {
        /**
         * @return true 已处理（已提示或无需提示）；false 没有对应的提示
         */
        boolean showError(int functionId, int errorCode);
    }

    /** 错误码转换 */
    public interface CodeConverter {
        int convertCode(int error);
    }

    private static final PlayerConfig INSTANCE = new PlayerConfig();

    private ErrorCallback errorCallback;

    private CodeConverter codeConverter;

    public static PlayerConfig getInstance() {
        return INSTANCE;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setCodeConverter(CodeConverter codeConverter) {
        this.codeConverter = codeConverter;
    }

    /**
     * @return 转换后的错误码（未设置转换器时不变）
     */
    public int mapErrorCode(int code) {
        return null == codeConverter ? code : codeConverter.convertCode(code);
    }

    /**
     * 提示错误码（0 为成功，不提示）
     */
    public void showError(int errorCode) {
        // Delegates with function id 0, the same id that BaseFragment's default getFunctionId
        // returns.
        showError(0, errorCode);
    }

    /**
     * 按功能提示错误码：先找该功能的提示，再找通用提示
     */
    public void showError(int functionId, int errorCode) {
        int code = mapErrorCode(errorCode);
        // The check runs on the mapped code, so a converter that maps a code to 0 suppresses the
        // message entirely.
        if (0 == code) {
            return;
        }
        if (null != errorCallback && errorCallback.showError(functionId, code)) {
            return;
        }
        // Without an application context no toast is shown and the error passes silently.
        Context context = AppEnvInitializer.getInstance().getContext();
        if (null != context) {
            Toast.makeText(context, "请求失败，请稍后重试（" + code + "）", Toast.LENGTH_SHORT).show();
        }
    }
}
