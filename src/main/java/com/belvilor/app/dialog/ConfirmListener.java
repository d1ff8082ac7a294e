package com.belvilor.app.dialog;

import android.app.Dialog;

/**
 * 确认接口
 *
 */
public interface ConfirmListener
{
    /**
     * 确认
     */
    void onConfirm(Dialog dialog);

    /**
     * 取消
     */
    void onCancel(Dialog dialog);
}
