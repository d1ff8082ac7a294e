/*
 * Sends a change to the current user's name, sex or avatar; the user is taken from the session,
 * not passed in. Each supported setter sends a fresh body with one field set, while setMobile and
 * setValiCode only log a warning and send nothing.
 */
package com.belvilor.ryb.kindergarten.profile.update;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.message.detail.UserDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改成员基本信息的请求，性别/姓名/头像<br>
 */
public class UserModifyMessage extends BaseModifyMessage<UserDetail> {

    /**
     * 修改成员基本信息的请求
     */
    public static final String USER_MODIFY_TYPE = "MSG_USER_MOD";

    /**
     * 新建一个修改成员信息的请求对象
     */
    public UserModifyMessage() {
        super(USER_MODIFY_TYPE, UserDetail.class);
        // Turns on automatic retry for every request this instance sends.
        setAutoRetry(true);
    }

    @Override
    public void setSex(int sex) {
        UserModifyBody body = new UserModifyBody();
        // Sex is sent as a string, e.g. 2 becomes "2".
        body.sex = Integer.toString(sex);
        send(body);
    }

    @Override
    public void setResUrl(String resUrl) {
        UserModifyBody body = new UserModifyBody();
        body.resUrl = resUrl;
        send(body);
    }

    @Override
    public void setMobile(String mobile) {
        // Logs and returns without building or sending a body.
        Logger.warn("not supported.");
    }

    @Override
    public void setValiCode(String valiCode) {
        Logger.warn("not supported.");
    }

    @Override
    public void setName(String name) {
        UserModifyBody body = new UserModifyBody();
        body.name = name;
        send(body);
    }

    private class UserModifyBody extends NoOpRequest {

        String name;
        String mobile;
        String valiCode;
        String sex;
        String resUrl;

        @Override
        public JSONObject toJson() {
            // Adds to the base request JSON. The user id is read from the session at the moment
            // this runs, and putOpt leaves out every field that is still null.
            JSONObject json = super.toJson();
            try {
                /**
                 * 用户编号
                 */
                json.putOpt("userId", AppEnv.getSession().getId());
                /**
                 * 用户姓名
                 */
                json.putOpt("name", name);
                /**
                 * 电话
                 */
                json.putOpt("mobile", mobile);
                /**
                 * 验证码
                 */
                json.putOpt("valiCode", valiCode);
                /**
                 * 性别
                 */
                json.putOpt("sex", sex);
                /**
                 * 头像地址
                 */
                json.putOpt("resUrl", resUrl);
            } catch (JSONException e) {
                // JSON errors are logged, and the object is returned as built so far.
                Logger.logException(e);
            }
            return json;
        }
    }
}
