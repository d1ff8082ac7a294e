package com.belvilor.ryb.kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.ryb.application.push.PushCenter;
import com.belvilor.ryb.controller.startup.StartupActivity;
import com.belvilor.ryb.server.Server;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app as a person would: lets time and the network run, follows started activities, signs in. */
public final class AppDriver {
    private AppDriver() {}

    /** Runs the main looper (timers included) while background work goes on, until the condition holds. */
    public static boolean waitUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the app run for the given app time. */
    public static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts, as the system would, each activity the current one starts; returns the newest. */
    public static Activity follow(Activity activity) {
        Intent next;
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls =
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(cls, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle(100);
        }
        return activity;
    }

    /** Waits for the activity to start another one, then follows it. */
    public static Activity followWhenStarted(Activity activity, long timeoutMs) {
        waitUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null, timeoutMs);
        return follow(activity);
    }

    public static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = id == 0 ? null : activity.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName);
        return v;
    }

    public static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    /**
     * Starts the app as the launcher does and follows it to the page it settles on. A new process
     * starts with no screens, an empty upload queue, no photo browser open and no push registration in
     * flight; here these are statics left over from the previous test (its screens are never destroyed,
     * its last replies may have been dropped with its looper).
     */
    public static Activity launch() {
        ActivityStack.getInstance().finishAll();
        TaskManager.getInstance().clearTasks();
        PhotoBrowserLauncher.resetLaunchGate();
        for (String field : new String[]{"clientId", "infoPoster"}) {
            try {
                Field f = PushCenter.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(PushCenter.getInstance(), null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Activity startup = Robolectric.buildActivity(StartupActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        settle(3000);
        return follow(startup);
    }

    /**
     * On the login page: phone, agreement, SMS code (read from the backend stand-in, as a person reads
     * the message), login. Returns the page shown afterwards.
     */
    public static Activity signIn(Activity login, String phone) {
        type(login, "input_account", phone);
        ((CheckBox) view(login, "cb_agree")).setChecked(true);
        String earlier = Server.get().lastSmsCode(phone);   // one an earlier test asked for and never used
        view(login, "get_sms_verify").performClick();
        waitUntil(() -> Server.get().lastSmsCode(phone) != null
                && !Server.get().lastSmsCode(phone).equals(earlier), 10000);
        type(login, "sms_verify_input", Server.get().lastSmsCode(phone));
        view(login, "btn_login").performClick();
        return followWhenStarted(login, 15000);
    }

    /** The first shown view under root whose text contains the given text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Hands the result a finished page set back to the page that opened it for a result, as the system does. */
    public static void returnResult(Activity from, Activity to) {
        Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(),
                Shadows.shadowOf(from).getResultIntent());
    }
}
