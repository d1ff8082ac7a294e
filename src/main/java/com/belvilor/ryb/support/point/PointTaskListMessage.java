/*
 * Loads the points task list under the key MSG_POINTS_TASK_LIST, reading PointTask items from the
 * taskList field, and sorts them in place by ascending getProgressPoints.
 */
package com.belvilor.ryb.support.point;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.belvilor.app.function.request.AbilityListHandler;

/**
 * 积分任务列表消息
 *
 */
public class PointTaskListMessage extends AbilityListHandler<PointTask> {

    /** 积分任务列表公共ID */
    public static final String TASK_LIST_KEY = "MSG_POINTS_TASK_LIST";

    public PointTaskListMessage() {
        super(TASK_LIST_KEY, PointTask.class, "taskList");
    }

    @Override
    protected void onDataLoaded(List<PointTask> items) {
        // The subtraction puts lower keys first. For example, keys 30 and 10 compare as 20, so 10
        // comes first. Collections.sort is stable, so equal keys keep their loaded order.
        Collections.sort(items, new Comparator<PointTask>() {
            @Override
            public int compare(PointTask lhs, PointTask rhs) {
                return lhs.getProgressPoints() - rhs.getProgressPoints();
            }
        });
    }

}
