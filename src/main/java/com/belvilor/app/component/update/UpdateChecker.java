/*
 * Singleton that never contacts any server; a manual check only shows the current version name in
 * a toast.
 */
package com.belvilor.app.component.update;

import android.content.Context;

import com.belvilor.app.R;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.kindergarten.BuildConfig;

/**
 * 应用更新检查：平台协议没有提供新版本信息，应用通过应用商店更新；
 * 用户手动检查时提示当前版本
 */
public class UpdateChecker {

    private static final UpdateChecker INSTANCE = new UpdateChecker();

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    /**
     * @param manual 是否由用户手动发起，自动检查时不提示
     */
    public void checkForUpdate(boolean manual) {
        // Automatic checks do nothing at all.
        if (manual) {
            Context context = AppEnvInitializer.getInstance().getContext();
            // Fills the message resource with BuildConfig.VERSION_NAME, using the application
            // context.
            ToastUtils.show(context, context.getString(R.string.update_latest_version, BuildConfig.VERSION_NAME));
        }
    }
}
