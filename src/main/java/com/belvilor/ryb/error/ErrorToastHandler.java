/*
 * Decides whether an error has been handled, showing a toast when a message is known for it.
 * Messages are looked up first in a per-function table keyed by function id, then in the global
 * table stored under key 0. Code 0 and ERROR_1008 count as handled without a toast, and returning
 * false leaves the error to the caller.
 */
package com.belvilor.ryb.error;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.account.LogoutManager;

/**
 * 全局错误码提示处理
 *
 */
public class ErrorToastHandler implements PlayerConfig.ErrorCallback {

    /**
     * Maps a function id to a table of error code to string resource id; key 0 holds the global
     * table that every lookup falls back to.
     */
    private SparseArray<SparseIntArray> errorMessages;

    public ErrorToastHandler() {
        initErrorMessages();
    }

    @Override
    public boolean showError(int functionId, int errorCode) {
        // Code 0 counts as handled and shows nothing.
        if (0 == errorCode) {
            return true;
        }

        // app 其他终端在线情况下，不弹框提示，重新绑定消息服务即可
        if (ErrorCodes.ERROR_1008 == errorCode) {
            LogoutManager.getInstance().rebind();
            return true;
        }

        // SparseIntArray.get returns 0 for an absent code, which is why 0 means no message below.
        SparseIntArray targetMessages = errorMessages.get(functionId);
        int targetMessageId;
        if (null == targetMessages) {
            targetMessageId = errorMessages.get(0).get(errorCode);
        } else {
            targetMessageId = targetMessages.get(errorCode);
            // Example: function 25 with code 1101 (VIP_EXPIRED) misses its own table and falls
            // back to the global entry error_1101_vip_expire.
            if (0 == targetMessageId) {
                // 当特定功能找不到错误码时，使用全局错误码提示
                targetMessageId = errorMessages.get(0).get(errorCode);
            }
        }

        // Example: function 48 with code 1126 finds nothing in table 48 or in the global table, so
        // targetMessageId stays 0 and false is returned.
        if (targetMessageId > 0) {
            AppEnvInitializer initializer = AppEnvInitializer.getInstance();
            Context context = initializer.getContext();
            ToastUtils.show(context, context.getString(targetMessageId));
            return true;
        }

        return false;
    }

    /**
     * Fills the global table and the tables for function ids 25 and 48; a code present in both a
     * function table and the global table would use the function's message.
     */
    private void initErrorMessages() {
        errorMessages = new SparseArray<SparseIntArray>();

        SparseIntArray globalErrors = new SparseIntArray();
        errorMessages.put(0, globalErrors);
        globalErrors.put(7110, R.string.error_520_time_out);

        globalErrors.put(ErrorCodes.VIP_EXPIRED, R.string.error_1101_vip_expire);
        globalErrors.put(ErrorCodes.NO_LIVE, R.string.error_1108_no_live);
        globalErrors.put(ErrorCodes.NO_CAMERA, R.string.error_1107_no_camera);
        globalErrors.put(ErrorCodes.PHONE_NOT_EXIST, R.string.error_1104_phone_not_exist);
        globalErrors.put(ErrorCodes.PHONE_INVALID, R.string.error_1105_phone_invalid);
        globalErrors.put(ErrorCodes.VERIFY_CODE_ERROR, R.string.error_1102_verify_code_error);
        globalErrors.put(ErrorCodes.VERIFY_CODE_OVERDUE, R.string.error_1103_verify_code_overdue);

        globalErrors.put(ErrorCodes.LEAVE_EXISTED, R.string.error_1131_leave_existed);

        // 内容被删除
        globalErrors.put(ErrorCodes.CONTENT_DELETED, R.string.error_1139_content_deleted);

        // 功能未授权
        globalErrors.put(ErrorCodes.FUNC_AUTH_FAIL, R.string.error_1701_func_auth_fail);

        // 功能 25 的错误码
        SparseIntArray mmError = new SparseIntArray();
        errorMessages.put(25, mmError);
        mmError.put(ErrorCodes.INVITE_REACH_MAX, R.string.error_1126_invite_reach_max);
        mmError.put(ErrorCodes.FAMILY_INVITE_EXIST, R.string.module_family_invite_err_exist);
        mmError.put(ErrorCodes.FAMILY_INVITE_ALREADY,
            R.string.module_family_invite_err_already);
        mmError.put(ErrorCodes.FAMILY_INVITE_USED, R.string.module_family_invite_err_used);

        mmError.put(ErrorCodes.FM_FORBIDDEN, R.string.error_1142_fm_forbidden);

        // 家园邀请
        mmError.put(ErrorCodes.ALREADY_INVITED, R.string.error_1143_already_invited);
        mmError.put(ErrorCodes.CANNOT_INVITE, R.string.error_1144_cannot_invite);

        // 功能 48 的错误码
        SparseIntArray onlineIcons = new SparseIntArray();
        errorMessages.put(48, onlineIcons);
        onlineIcons.put(ErrorCodes.ERROR_1500, R.string.error_1500_is_dev_offline);
        onlineIcons.put(ErrorCodes.MSG_FAIL, R.string.error_1501_is_msg_fail);
        onlineIcons.put(ErrorCodes.MSG_TIMEOUT, R.string.error_1502_is_msg_timeout);
    }

}
