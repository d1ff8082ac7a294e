/*
 * Models an address-book entry with an id, a display name and a list of User members, and converts
 * it to and from JSON on top of ListItem's own fields. fromJson fills the fields and sorts the
 * members, toJson writes them back, and compareTo orders entries by name through NameUtils.
 */
package com.belvilor.ryb.contact2;

import android.support.annotation.NonNull;

import common.lib.base.model.ListItem;
import com.belvilor.app.text.NameUtils;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.user.User;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: Contact
 * <p>
 * Description: 通讯录联系人
 * </p>
 */
public class Contact extends ListItem implements Comparable<Contact> {
    /** id: 成员唯一id */
    private String aid;

    /** name: 成员名称 */
    private String name;

    /** members: 成员列表 */
    private List<User> members;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            // The same id is written under both "id" and "aid", so fromJson can recover it from
            // either key.
            jsonObject.putOpt("id", getId());
            jsonObject.putOpt("aid", getId());
            jsonObject.putOpt("name", getName());

            jsonObject.putOpt("memberList", JsonArrayUtils.toJsonArray((Collection<?>) members));

        } catch (JSONException e) {
            Logger.logException(e);
        }

        return jsonObject;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        if (null != jsonObject) {
            // "aid" is read first; optString gives an empty string when the key is missing, and in
            // that case the "id" key is tried instead.
            setAid(jsonObject.optString("aid"));

            if (StringUtils.isEmpty(getId())) {
                setAid(jsonObject.optString("id"));
            }
            setName(jsonObject.optString("name"));

            List<User> members = JsonArrayUtils.parseList(User.class,
                    jsonObject.optJSONArray("memberList"));

            setMembers(members);

            // Members are sorted in place by User's natural order, so getMembers returns a sorted
            // list after parsing.
            if (CollectionUtils.size(getMembers()) > 0) {
                Collections.sort(getMembers());
            }
        }
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getId() {
        // Returns aid passed through nullToEmpty, and fromJson checks this value to decide whether
        // to fall back to the "id" key.
        return StringUtils.nullToEmpty(aid);
    }

    public String getName() {
        return name;
    }

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    @Override
    public int compareTo(@NonNull Contact contact) {
        // Orders contacts by name through NameUtils.compareNames, which is the order
        // Collections.sort uses on a list of Contact.
        return NameUtils.compareNames(getName(), contact.getName());
    }
}
