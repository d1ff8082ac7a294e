package com.belvilor.ryb.support.point;

import android.view.View;

/**
 * 积分任务辅助接口
 *
 */

public interface PointTaskHelper {

    /**
     * 获取任务图标资源
     *
     * @param status 任务标识
     * @return 资源id
     */
    int getIconRes(int status);


    /**
     * 获取点击回调
     *
     * @param status 任务标识
     * @return 回调
     */
    View.OnClickListener getClickListener(int status);
}
