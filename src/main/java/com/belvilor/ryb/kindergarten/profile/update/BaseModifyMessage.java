package com.belvilor.ryb.kindergarten.profile.update;

import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.common.task.CancelableTask;

/**
 * 联系人信息修改请求基类，基础信息中任意一条可能也不仅仅一条（如用户）<br/>
 */
public abstract class BaseModifyMessage<T extends ContactItem> extends CancelableTask<T> {

    /**
     * 构造成员修改请求
     */
    public BaseModifyMessage(String type, Class<T> clazz) {
        super(type, clazz);
    }

    /**
     * 设置用户性别
     *
     * @param sex 用户性别
     */
    public abstract void setSex(int sex);

    /**
     * 设置用户/学生头像
     *
     * @param resUrl 用户/学生头像资源路径
     */
    public abstract void setResUrl(String resUrl);

    /**
     * 设置用户电话
     *
     * @param mobile 用户电话
     */
    public abstract void setMobile(String mobile);

    /**
     * 设置用户验证码
     *
     * @param valiCode 验证码
     */
    public abstract void setValiCode(String valiCode);

    /**
     * 设置用户/学生名称
     */
    public abstract void setName(String name);

}
