/*
 * Requests one group's details as an authenticated task that yields a Group; requestGroup sends
 * the id under the "groupId" key.
 */
package com.belvilor.ryb.message.detail;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.common.ability.model.KeyValueRequest;
import com.belvilor.ryb.contact2.Group;

/**
 * Title: GroupDetailMessage
 * <p>
 * Description: 群组明细
 * </p>
 */
public class GroupDetailMessage extends CancelableTask<Group> {
    public static final String MESSAGE_TYPE = "MSG_GROUP_DETAIL";

    public GroupDetailMessage() {
        super(MESSAGE_TYPE, Group.class);

        setAuthRequired(true);
    }

    public void requestGroup(String groupId) {
        send(new KeyValueRequest("groupId", groupId));
    }
}
