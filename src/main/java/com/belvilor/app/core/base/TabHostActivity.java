/*
 * Base for main tab screens; markShown clears the update tip count of a function in
 * FunctionTipManager once its page has been shown.
 */
package com.belvilor.app.core.base;

import com.belvilor.app.function.FunctionTipManager;

/**
 * 主标签页面：功能页面从标签打开后标记为已显示。
 */
public abstract class TabHostActivity extends TabPageActivity {

    /**
     * 功能页面已显示，清除该功能的更新提示数
     *
     * @param funcId 功能编号
     */
    public void markShown(int funcId) {
        FunctionTipManager.getInstance().resetCount(funcId);
    }
}
