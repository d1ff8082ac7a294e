package com.belvilor.app.core.base;

import android.content.Context;

/**
 * 管理器基类：init 时保存 Context，release 时释放
 */
public class BaseManager {

    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public void release() {
        context = null;
    }
}
