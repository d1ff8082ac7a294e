/*
 * Requests one user's details as an authenticated task yielding a UserDetail; requestUser sends
 * the id under the "userId" key.
 */
package com.belvilor.ryb.message.detail;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.common.ability.model.KeyValueRequest;

/**
 * Title: UserDetailMessage
 * <p>
 * Description: 对讲联系人用户明细
 * </p>
 */
public class UserDetailMessage extends CancelableTask<UserDetail> {
    public static final String MESSAGE_TYPE = "MSG_USER_DETAIL";

    public UserDetailMessage() {
        super(MESSAGE_TYPE, UserDetail.class);

        setAuthRequired(true);
    }

    public void requestUser(String userId) {
        send(new KeyValueRequest("userId", userId));
    }
}
