/*
 * Shows short toasts from any thread by running the work on the main looper. A static reference to
 * the last toast lets a new message cancel the old one first.
 */
package com.belvilor.app.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast提示，可在任意线程调用；新提示替换仍在显示的旧提示
 */
public class ToastUtils {

    /**
     * Read and written only inside the runnable, which always runs on the main thread.
     */
    private static Toast current;

    public static void show(Context context, int resId) {
        // A resId of 0 is ignored instead of being looked up.
        if (context != null && resId != 0) {
            show(context, context.getString(resId));
        }
    }

    public static void show(Context context, final CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context is used so a pending toast does not keep an activity reference.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                }
                current = Toast.makeText(app, text, Toast.LENGTH_SHORT);
                current.show();
            }
        };
        // Runs at once on the main thread; from other threads it is posted, so the toast appears
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
