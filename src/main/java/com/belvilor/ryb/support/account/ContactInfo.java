/*
 * Contact bean holding id, name, avatar, sex and mobile behind plain getters and setters. It
 * overrides the id, name and avatar accessors of its list-item and channel supertypes.
 */
package com.belvilor.ryb.support.account;

import com.belvilor.base.bean.abs.DeviceChannel;

import common.lib.base.model.ListItem;

/**
 * 联系人基本信息：id、姓名、头像、性别、手机号。子类覆盖 fromJson/toJson 读写 JSON
 */
public class ContactInfo extends ListItem implements DeviceChannel {

    private String id;

    private String name;

    /** 头像地址，子类读写 JSON 时直接使用 */
    protected String avatar;

    private int sex;

    private String mobile;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * There is no setter for avatar, so only subclasses or code in this package assign it.
     */
    @Override
    public String getAvatarUrl() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
