/*
 * Sign-in query task sent under the MSG_POINT_SIGNIN_QRY message, with its response parsed as
 * PointSignInData.
 */
package com.belvilor.ryb.support.point;

import com.belvilor.app.common.task.CancelableTask;

/**
 * 积分签到请求
 */
public class PointSignInRequest extends CancelableTask<PointSignInData> {

    public static final String SIGN_IN_QRY_MSG = "MSG_POINT_SIGNIN_QRY";

    /**
     * Instantiates a new Cancelable task.
     */
    public PointSignInRequest() {
        super(SIGN_IN_QRY_MSG, PointSignInData.class);
    }
}
