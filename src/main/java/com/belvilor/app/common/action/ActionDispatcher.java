/*
 * Singleton that turns an action name and an optional payload into an Intent and sends it through
 * LocalBroadcastHelper. The payload's type decides where it goes: a Bundle's entries become
 * extras, and a Parcelable or Serializable goes under EXTRA_DATA. A null payload or any other type
 * is left out.
 */
package com.belvilor.app.common.action;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvilor.app.broadcast.LocalBroadcastHelper;

import java.io.Serializable;

/**
 * 把一个动作作为应用内广播发出，注册了该动作的接收者处理它
 */
public class ActionDispatcher {

    /** 附带数据的extra名 */
    public static final String EXTRA_DATA = "data";

    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * @param action 广播动作，为空时不分发
     * @param arg    附带数据：Bundle、Parcelable、Serializable（含String），其他类型只发动作
     */
    public void dispatch(String action, Object arg) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        // Bundle is checked first because it is also Parcelable. This way its entries become
        // top-level extras rather than one nested value.
        if (arg instanceof Bundle) {
            intent.putExtras((Bundle) arg);
        } else if (arg instanceof Parcelable) {
            intent.putExtra(EXTRA_DATA, (Parcelable) arg);
        } else if (arg instanceof Serializable) {
            intent.putExtra(EXTRA_DATA, (Serializable) arg);
        }
        LocalBroadcastHelper.getInstance().sendBroadcast(intent);
    }
}
