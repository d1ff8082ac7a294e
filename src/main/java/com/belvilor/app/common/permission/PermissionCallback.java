package com.belvilor.app.common.permission;

/**
 * 运行时权限请求的结果，实现者只覆盖需要的回调
 */
public interface PermissionCallback {

    /** 全部权限已授予 */
    default void onGranted() {
    }

    /** 有权限被拒绝，下次还可以再请求 */
    default void onDenied() {
    }

    /** 有权限被拒绝并勾选了不再询问，只能到系统设置里打开 */
    default void onNeverAskAgain() {
    }

    /** 请求前：用户曾拒绝过，应向用户说明需要该权限的原因 */
    default void onRationale() {
    }

    /** 请求被中断，没有得到结果 */
    default void onCancel() {
    }
}
