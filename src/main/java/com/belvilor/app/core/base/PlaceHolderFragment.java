/*
 * Base class for pages shown inside PlaceHolderActivity; AlertCallback closes the page when a
 * confirm dialog is accepted and does nothing when it is cancelled.
 */
package com.belvilor.app.core.base;

import android.app.Dialog;

import com.belvilor.app.dialog.ConfirmListener;

/**
 * PlaceHolderActivity承载的页面基类(Kotlin页面)。
 */
public abstract class PlaceHolderFragment extends BaseFragment {

    /**
     * 放弃未保存的输入：确认后关闭页面，取消则留在页面
     */
    public class AlertCallback implements ConfirmListener {

        @Override
        public void onConfirm(Dialog dialog) {
            // Calls finish of the enclosing fragment, because AlertCallback is an inner class.
            finish();
        }

        @Override
        public void onCancel(Dialog dialog) {
        }
    }
}
