/*
 * Requests the members of a group as an authenticated list of User items, sending the group id and
 * the group type together and sorting the returned list in place.
 */
package com.belvilor.ryb.message.detail;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.common.ability.model.KeyValueRequest;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.user.User;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: MemberListMessage
 * <p>
 * Description: 群成员查询
 * </p>
 */
public class MemberListMessage extends AbilityListHandler<User> {
    public static final String MESSAGE_TYPE = "MSG_MEMBER_LIST";

    public MemberListMessage() {
        super(MESSAGE_TYPE, User.class, "memberList");

        setAuthRequired(true);
    }

    public void requestMembers(String groupId, int groupType) {
        sendRequest(new MemberListRequest(groupId, groupType));
    }

    @Override
    protected void onDataLoaded(List<User> listData) {
        // Sorts the delivered list in place by User's natural ordering.
        Collections.sort(listData);
    }

    /**
     * Title: MemberListRequest
     * <p>
     * Description: 群成员查询请求
     * </p>
     */
    private class MemberListRequest extends KeyValueRequest {
        /** groupType: 群组类型 */
        int groupType;

        /**
         * groupId goes to KeyValueRequest as its key-value pair, and groupType is kept here for
         * toJson.
         */
        MemberListRequest(String groupId, int groupType) {
            super("groupId", groupId);
            this.groupType = groupType;
        }

        @Override
        public JSONObject toJson() {
            // Starts from the key-value JSON that holds groupId and adds groupType, so both go out
            // in one object; a JSONException is logged and the JSON is returned without the type.
            JSONObject jsonObject = super.toJson();
            try {
                jsonObject.put("groupType", groupType);

            } catch (JSONException e) {
                Logger.logException(e);
            }

            return jsonObject;
        }
    }
}
