/*
 * Singleton holding the one active ClosableView. request closes the previous view unless it is the
 * same one. release clears the slot only if the caller still holds it.
 */
package com.belvilor.app.common.focus;

/**
 * 保证同一时间只有一个ClosableView活动：新的请求会关闭之前的那个
 */
public class FocusManager {

    private static final FocusManager INSTANCE = new FocusManager();

    private ClosableView current;

    public static FocusManager getInstance() {
        return INSTANCE;
    }

    public synchronized void request(ClosableView view) {
        if (current != null && current != view) {
            // close runs while the lock is held. A close that calls back into release is allowed
            // because Java monitors are reentrant.
            current.close();
        }
        current = view;
    }

    public synchronized void release(ClosableView view) {
        // A late release from a view that was already replaced leaves the newer view in place.
        if (current == view) {
            current = null;
        }
    }
}
