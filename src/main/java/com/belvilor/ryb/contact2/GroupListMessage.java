package com.belvilor.ryb.contact2;

import com.belvilor.app.common.ability.AbilityListHandler;
import com.belvilor.app.common.ability.model.PageRequest;

import java.util.List;

/**
 * Title: GroupListMessage
 */
public class GroupListMessage extends AbilityListHandler<Group> {
    public static final String MESSAGE_TYPE = "MSG_GROUP_LIST";

    public GroupListMessage() {
        super(MESSAGE_TYPE, Group.class, "groupList");

        setAuthRequired(true);
    }

    /**
     * Asks for a single page of up to 1000 groups in one request.
     */
    @Override
    public void query() {
        PageRequest request = createRequest("");

        request.setPageSize(1000);

        send(request);
    }

    @Override
    protected void processList(List<Group> groupList) {
    }
}
