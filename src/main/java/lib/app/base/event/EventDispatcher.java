/*
 * Eager singleton that forwards each non-null event's key and value to SessionManager.setAccount;
 * null events are dropped.
 */
package lib.app.base.event;

import sdk.client.core.auth.SessionManager;

/**
 * 账号事件分发：把事件中的账号与 key 交给网络会话，之后的请求以该账号发出
 */
public class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(AppEvent event) {
        if (null != event) {
            SessionManager.getInstance().setAccount(event.getKey(), event.getValue());
        }
    }
}
