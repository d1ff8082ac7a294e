/*
 * Contact with an id, name, avatar and sex that also serves as a device channel and as a
 * selectable option, keyed by its id. The shown name prefers displayName over name, and that shown
 * name drives option values, sorting and the index letter. JSON stores the real name, avatar and
 * sex alongside the ListItem fields; displayName is never serialized.
 */
package com.belvilor.app.model.contact;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppSession;
import com.belvilor.app.text.NameUtils;
import com.belvilor.base.bean.abs.DeviceChannel;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;
import lib.common.base.model.option.OptionItem;

/**
 * 联系人（老师、家长、学生）：id、姓名、头像、性别
 */
public class ContactItem extends ListItem implements DeviceChannel, OptionItem {

    private String name;

    private String avatar;

    /** 性别：0 男，1 女，2 未知 */
    private int sex = 2;

    /** 显示名（如“我”），为空时显示姓名 */
    private String displayName;

    /**
     * @return 当前登录用户对应的联系人；未登录时为没有 id 的联系人
     */
    public static ContactItem getSelf() {
        AppSession session = AppEnv.getSession();
        // The session is returned only when it is itself a ContactItem. Otherwise a fresh empty
        // contact is built on every call.
        if (session instanceof ContactItem) {
            return (ContactItem) session;
        }
        return new ContactItem();
    }

    /**
     * @return 是否为当前登录用户
     */
    public boolean isSelf() {
        AppSession session = AppEnv.getSession();
        // A contact without an id is never the current user.
        return null != session && null != getId() && getId().equals(session.getId());
    }

    @Override
    public String getName() {
        return null != displayName && !displayName.isEmpty() ? displayName : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getAvatarUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * @return 作为选项时的键：id
     */
    @Override
    public String getKey() {
        return getId();
    }

    /**
     * @return 作为选项时的显示值：姓名
     */
    @Override
    public String getValue() {
        return getName();
    }

    /**
     * 用另一个联系人的非空信息更新本联系人
     */
    public void mergeFrom(ContactItem other) {
        if (null == other) {
            return;
        }
        // Only non-empty values overwrite, so merging a sparse contact never erases known data.
        // The id and displayName are left untouched.
        if (null != other.name && !other.name.isEmpty()) {
            name = other.name;
        }
        if (null != other.avatar && !other.avatar.isEmpty()) {
            avatar = other.avatar;
        }
        if (2 != other.sex) {
            sex = other.sex;
        }
    }

    /**
     * 按姓名（中文按拼音顺序）比较
     */
    public int compareWith(ContactItem other) {
        return NameUtils.compareNames(getName(), null == other ? null : other.getName());
    }

    /**
     * @return 索引字母：姓名拼音首字母（大写），不是字母时为 '#'
     */
    public char getSection() {
        // The first letter is upper-cased, and anything outside A–Z becomes '#'. Letters starting
        // with "z" give 'Z', letters starting with "3" give '#', and an empty result also gives
        // '#'.
        String letters = NameUtils.getFirstLetters(getName());
        char c = letters.isEmpty() ? '#' : Character.toUpperCase(letters.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    public String getSectionLabel() {
        return String.valueOf(getSection());
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // The raw name is written, not getName, so a displayName is not stored.
            json.putOpt("userName", name);
            json.putOpt("userAvatar", avatar);
            json.put("sex", sex);
        } catch (JSONException e) {
            // putOpt/put 对字符串与整数不会失败
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (null != json) {
            // The has checks keep name and avatar when their keys are missing; sex likewise falls
            // back to its current value.
            if (json.has("userName")) {
                name = json.optString("userName");
            }
            if (json.has("userAvatar")) {
                avatar = json.optString("userAvatar");
            }
            sex = json.optInt("sex", sex);
        }
    }
}
