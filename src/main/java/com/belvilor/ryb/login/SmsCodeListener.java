/*
 * Handles SMS code requests from SmsCodeTextView. Each request is sent through one reused
 * SmsCodeTask carrying the phone number and the current school id. On result the button either
 * starts its countdown, or is re-enabled and an error is shown. The view passed with the latest
 * request is the one the callback updates.
 */
package com.belvilor.ryb.login;

import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.SmsCodeTextView;
import com.belvilor.ryb.platform.info.InfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeListener implements SmsCodeTextView.OnSmsCodeRequestListener {

    /**
     * Created on the first request, then reused; stopped and dropped on cancel, so the next
     * request creates a new one.
     */
    private SmsCodeTask smsTask;
    /**
     * Set on every onRequestSmsCode, so the callback always acts on the view of the latest
     * request.
     */
    private SmsCodeTextView smsCodeView;

    private DataHandler.DataHandlerCallback taskListener = new DataHandler.DataHandlerCallback() {

        @Override
        public void onResult(int result) {

            if (0 == result) {
                smsCodeView.startCountdown();
            } else {
                // 错误码1008按-1处理
                int toastFlag = 1008 == result ? -1 : result;

                // Re-enabled so the user can ask for a code again after a failure.
                smsCodeView.setEnabled(true);
                PlayerConfig.getInstance().showError(toastFlag);
            }
        }

    };

    @Override
    public void onCancel() {
        if (null != smsTask) {
            smsTask.stop();
            smsTask = null;
        }
    }

    @Override
    public void onRequestSmsCode(SmsCodeTextView v, String phoneNumber) {

        smsCodeView = v;

        if (null == smsTask) {
            smsTask = new SmsCodeTask();
            smsTask.setCallback(taskListener);
        }

        // The school id comes from InfoManager, which LoginActivity.onSelected fills before
        // requesting a code.
        smsTask.sendSmsCode(phoneNumber, InfoManager.getInstance().getSchoolInfo().getId());
    }

    private class SmsCodeTask extends DataHandler {

        static final String SMS_VALI_CODE_TAG = "MSG_SMS_VALI_CODE";

        SmsCodeTask() {
            super(SMS_VALI_CODE_TAG);
            setSingleRequest(true);
        }

        public void sendSmsCode(String phoneNumber, String schoolId) {
            SmsCodeRequest req = new SmsCodeRequest();
            req.mobile = phoneNumber;
            req.nurId = schoolId;

            send(req);
        }

    }

    /**
     * 验证码获取
     */
    private class SmsCodeRequest extends NoOpRequest {

        // 用户手机号
        String mobile;

        // 幼儿园id
        String nurId;

        /**
         * Adds mobile and nurId to the base request fields; org.json's putOpt skips a key whose
         * value is null.
         */
        @Override
        public JSONObject toJson() {
            JSONObject args = super.toJson();

            try {
                args.putOpt("mobile", mobile);
                args.putOpt("nurId", nurId);
            } catch (JSONException e) {
                Logger.logException(e);
            }

            return args;
        }

    }

}
