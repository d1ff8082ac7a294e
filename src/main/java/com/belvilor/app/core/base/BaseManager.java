package com.belvilor.app.core.base;

import android.content.Context;

/**
 * 管理器基类：init 时保存 Context 并标记已初始化，release 时释放
 */
public class BaseManager {

    /** 是否已初始化（init 之后、release 之前） */
    protected boolean inited;

    private Context context;

    public void init(Context context) {
        this.context = context;
        inited = true;
    }

    public void release() {
        context = null;
        inited = false;
    }
}
