// Stand-in for the Tencent X5 browser SDK's QbSdk. The served jar (com.tencent.tbs:tbssdk 44286) starts
// a kernel download thread at init that can deadlock with app start under Robolectric, so it is not used:
// there is no X5 kernel here, and the app's web pages use the system WebView. Init reports just that.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean initialized);
    }

    /** 异步回报：内核准备结束，X5 视图不可用（用系统 WebView） */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
