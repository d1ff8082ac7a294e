/*
 * Callback interface that a paged data source calls after each response, passing that response's
 * result code.
 */
package com.belvilor.aclive.utils;

/**
 * 分页数据更新的观察者：每次应答（成功或失败）后收到应答的结果码
 */
public interface UpdateObserver {

    void onUpdate(int resultCode);
}
