/*
 * Maps a function number to the action text shown in a list item's title bar.
 */
package com.belvilor.ryb.kindergarten.frame;

import android.content.Context;

import com.belvilor.ryb.kindergarten.R;

/**
 * 列表条目标题栏的动作文字（按功能号）
 */
public class ActionTextHelper {

    /**
     * @param functionId 条目所属功能：33 课堂动态，43 公开的成长记录，44 亲子作品，其余为成长记录
     */
    public static String getActionText(Context context, int functionId) {
        int res;
        // 33, 43 and 44 have their own strings; any other id, e.g. 48 or 0, falls to the default
        // growth text, so an unknown id still yields a string.
        switch (functionId) {
            case 33:
                res = R.string.module_dynamic_action_text;
                break;
            case 43:
                res = R.string.module_growth_public_action;
                break;
            case 44:
                res = R.string.module_prt_work_upload_action;
                break;
            default:
                res = R.string.module_growth_action_text;
                break;
        }
        return context.getString(res);
    }
}
