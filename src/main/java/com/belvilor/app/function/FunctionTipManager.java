/*
 * Keeps per-function tip counts in memory and announces each change as a local broadcast. Counts
 * are set directly, incremented, or arrive in bulk through the handler that startUpdates creates.
 * Each setCount stores the value and sends UI_ACTION_TAB_TIP with the id and count, and a
 * successful bulk result then sends MSG_EVENT_RECEIVED.
 */
package com.belvilor.app.function;

import android.content.Intent;
import android.util.SparseIntArray;

import com.belvilor.app.broadcast.BroadcastActions;
import com.belvilor.app.broadcast.LocalBroadcastHelper;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.util.Logger;

import java.util.List;

/**
 * 功能提示管理器
 */
public class FunctionTipManager {

    /**
     * The holder is initialised on the first getInstance call, and the JVM runs class
     * initialisation only once, even across threads.
     */
    private static class InstanceHolder {

        private static final FunctionTipManager INSTANCE = new FunctionTipManager();
    }

    /**
     * SparseIntArray.get returns 0 for a missing key, so unknown ids read as zero.
     */
    private SparseIntArray counts = new SparseIntArray();

    /** 更新接收器 */
    private UpdateReceiver updater;

    public static FunctionTipManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 开启更新机制
     */
    public void startUpdates() {
        if (updater == null) {
            updater = new UpdateReceiver();
        }

        // The receiver is created once and reused, and each call asks it to refresh.
        updater.refresh();
    }

    /**
     * 计数加1
     *
     * @param functionId 功能ID
     */
    public void increment(int functionId) {
        int num = counts.get(functionId);
        // Example: a count of 2 becomes 3, and an id never set becomes 1.
        setCount(functionId, num + 1);
    }

    private FunctionTipManager() {
    }

    /**
     * 查询功能更新提示数
     *
     * @param functionId 功能ID
     * @return 更新提示数
     */
    public int getCount(int functionId) {
        return counts.get(functionId);
    }

    /**
     * 清除功能更新提示数，设置为0
     *
     * @param functionId 功能ID
     */
    public void resetCount(int functionId) {
        setCount(functionId, 0);
    }

    /**
     * 设置功能更新提示数
     *
     * @param functionId 功能ID
     * @param count      更新提示数
     */
    public void setCount(int functionId, int count) {
        // Only -1 is rejected; other negative ids are stored.
        if (functionId == -1) {
            Logger.error("function id is out of range, id: ", Integer.toString(functionId));
            return;
        }

        counts.put(functionId, count);

        // The broadcast is sent even when the count has not changed.
        Intent intent = new Intent(BroadcastActions.UI_ACTION_TAB_TIP);
        intent.putExtra("func_id", functionId);
        intent.putExtra("func_count", count);

        LocalBroadcastHelper.getInstance().sendBroadcast(intent);
    }

    /**
     * 接收更新提示消息
     */
    private class UpdateReceiver extends AbilityListHandler<FunctionUpdateInfo>
            implements AbilityListHandler.MessageCallback<FunctionUpdateInfo> {

        UpdateReceiver() {
            super("MSG_FUNCTION_UPDATE_INFO", FunctionUpdateInfo.class,
                    "functionUpdateList");

            // Registers itself as the callback, so results reach onResult.
            setCallback(this);
        }

        @Override
        protected void onDataLoaded(List<FunctionUpdateInfo> list) {
        }

        @Override
        public void onResult(int code, List<FunctionUpdateInfo> list) {
            // A non-zero code or null list applies nothing and sends no broadcast; for a repeated
            // id, the later entry overwrites the earlier, and each entry still broadcasts.
            if (code != 0 || list == null) {
                return;
            }

            // 将更新信息设置到本地
            for (FunctionUpdateInfo info : list) {
                setCount(info.functionId, info.updateCount);
            }

            // 广播消息，将更新提示显示
            LocalBroadcastHelper.getInstance().sendAction(BroadcastActions.MSG_EVENT_RECEIVED);
        }
    }
}
