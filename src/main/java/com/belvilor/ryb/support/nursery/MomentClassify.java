/*
 * Fixed list of content categories. Each pairs a numeric code with a string resource for its label
 * and a drawable for its icon. parseCode maps a code back to its constant, and
 * ClassifyTabController relies on the declaration order to map tab positions to constants.
 */
package com.belvilor.ryb.support.nursery;

import com.belvilor.ryb.R;

/**
 * 内容分类
 */
public enum  MomentClassify {

    GROUP(0, R.string.module_select_classify_gr, R.drawable.icon_moment_classify_gr),// 集体活动
    CORNER(1, R.string.module_select_classify_cn, R.drawable.icon_moment_classify_cn),// 区角活动
    ROLE_PLAY(2, R.string.module_select_classify_rl, R.drawable.icon_moment_classify_rl),// 角色情境
    FESTIVAL(3, R.string.module_select_classify_fd, R.drawable.icon_moment_classify_fd),// 节日活动
    EVALUATE(4, R.string.module_select_classify_wt, R.drawable.icon_moment_classify_wt),// 几何评量
    MOVEMENT(5, R.string.module_select_classify_mv, R.drawable.icon_moment_classify_mv),// 体育运动
    PARENTAGE(6, R.string.module_select_classify_pt, R.drawable.icon_moment_classify_pt), // 亲子活动
    OTHER(7, R.string.common_text_other, R.drawable.icon_moment_classify_ot); // 其他

    /**
     * Here each code equals its constant's ordinal, 0 through 7, but parseCode matches on this
     * field, not on position.
     */
    private int code;
    private int nameRes;
    private int iconRes;

    MomentClassify(int code, int nameRes, int iconRes) {
        this.code = code;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
    }

    /**
     * Scans all eight constants in order. Any code not listed, such as 8 or -1, returns null, so
     * callers must handle null.
     */
    public static MomentClassify parseCode(int code) {
        for (MomentClassify classify : MomentClassify.values()) {
            if (classify.code == code) {
                return classify;
            }
        }
        return null;
    }

    public int code() {
        return this.code;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }
}
