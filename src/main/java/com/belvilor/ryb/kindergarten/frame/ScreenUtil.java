/*
 * Static helpers that measure the screen in dp and detect a notch through several device-specific
 * probes. getContentHeightDp ties them together: it requests immersive mode, reads the real
 * display height in pixels, subtracts the status bar height when hasNotch reports a notch, and
 * converts with pxToDp. hasNotch tries its probes in a fixed order and stops at the first true
 * answer; each probe swallows its own failures and reports false, so an unsupported device falls
 * through to the next check. The class keeps no state.
 */
package com.belvilor.ryb.kindergarten.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 屏幕工具
 */
public class ScreenUtil {

    /**
     * 获取屏幕内容高度(dp)
     *
     * <p>有刘海屏时扣除状态栏高度
     */
    public static float getContentHeightDp(Activity activity) {

        // 隐藏虚拟按键
        hideSystemUi(activity);

        // 获取屏幕高度
        int displayHeight = getScreenHeightPx(activity);

        // 刘海屏时扣除状态栏高度
        if (hasNotch(activity)) {
            // Example: a 2340 px display with an 80 px status bar at density 3.0 gives 2260 / 3 +
            // 0.5 = 753.83, truncated to 753 dp.
            return pxToDp(activity, displayHeight - getStatusBarHeight(activity));
        }
        return pxToDp(activity, displayHeight);
    }

    /**
     * 获取屏幕宽度DP
     */
    public static float getScreenWidthDp(Context context) {

        // 获取屏幕密度，亦可直接获取 densityDpi
        float density = context.getResources().getDisplayMetrics().density;
        // Keeps the division below from using zero or a negative density; with 1, pixels count as
        // dp.
        if (density <= 0) {
            // < 0 的情况是错误数据。
            density = 1;
        }
        // The result stays a float after adding 0.5, so 1080 px at density 3.0 yields 360.5.
        return (context.getResources().getDisplayMetrics().widthPixels / density)
                + 0.5f;
    }

    /**
     * A null activity is ignored, and any exception is printed and swallowed, so callers never see
     * a failure.
     */
    public static void hideSystemUi(Activity activity) {

        if (activity == null) {
            return;
        }
        try {
            // API levels 12 to 18 only hide navigation; level 11 and below match neither branch
            // and nothing changes.
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                View v = activity.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                // From KITKAT on, the layout flags let content draw behind the hidden bars and
                // IMMERSIVE keeps navigation hidden until the user swipes it back.
                View view = activity.getWindow().getDecorView();
                view.setSystemUiVisibility(uiOptions);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feature code that hasFtNotch passes to isFeatureSupport.
     */
    public static final int FT_FEATURE_NOTCH = 32;
    public static final int FT_FEATURE_CORNER = 8;
    /**
     * 判断是否有刘海屏
     */
    public static boolean hasNotch(Activity activity) {

        // Probe order: the system property ro.miui.notch (read only when isMiui is true, else 0),
        // hasHuaweiNotch, hasOppoNotch, hasFtNotch, and last the platform DisplayCutout check,
        // which can only answer true on API 28 and later.
        boolean ret = false;
        // 判断是否刘海屏了
        if (getSystemPropertyInt("ro.miui.notch", activity) == 1) {               // 小米刘海屏判断.
            ret = true;
        } else if (hasHuaweiNotch(activity)) {
            ret = true;
        } else if (hasOppoNotch(activity)) {
            ret = true;
        } else if (hasFtNotch(activity)) {
            ret = true;
        } else if (hasDisplayCutout(activity)) {  // android p 刘海屏判断.
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * 通过 Android P 的 DisplayCutout 接口判断刘海屏
     */
    public static boolean hasDisplayCutout(Activity activity) {

        boolean isNotchOfficialScreen = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Class windowInsetsClass = Class.forName("android.view.WindowInsets");
                Method invokeMethod = windowInsetsClass.getMethod("getDisplayCutout");
                // A non-null cutout counts as a notch. If the decor view has no root insets yet,
                // invoke gets a null target and throws, and the catch turns that into false.
                Object displayCutoutObject = invokeMethod.invoke(activity.getWindow().getDecorView().getRootWindowInsets());
                if (displayCutoutObject != null) {
                    isNotchOfficialScreen = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isNotchOfficialScreen;
    }

    /**
     * 获取OPPO是否有刘海屏
     */
    public static boolean hasOppoNotch(Context context) {

        boolean ret = false;
        if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 获取FT是否有刘海屏
     */
    public static boolean hasFtNotch(Context context) {

        boolean ret = false;
        // The class and method are loaded by reflection; on devices without them any Throwable,
        // including linkage errors, gives false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, FT_FEATURE_NOTCH);
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    /**
     * 小米系统下读取整型系统属性，其他系统返回0
     */
    public static int getSystemPropertyInt(String paramString, Activity paramActivity) {

        int result = 0;
        // When isMiui is false the reflection is skipped and 0 is returned.
        if (isMiui()) {
            try {
                ClassLoader cl = paramActivity.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");

                //参数类型
                @SuppressWarnings("rawtypes")
                Class[] typeParams = new Class[2];
                typeParams[0] = String.class;
                typeParams[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", typeParams);

                //参数
                Object[] valueParams = new Object[2];
                valueParams[0] = new String(paramString);
                valueParams[1] = new Integer(0);
                // This is the static SystemProperties.getInt(paramString, 0), so a missing
                // property also gives 0; each of the five caught exceptions leaves result at 0.
                result = (int) getInt.invoke(SystemProperties, valueParams);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判断是否为小米手机
     */
    public static boolean isMiui() {

        boolean ret = false;
        try {
            // Class.forName never returns null, so false comes only from a load failure reaching
            // the catch.
            final Class<?> miuisClass = Class.forName("miui.os.Build");
            if (miuisClass != null) {
                ret = true;  // 存在该类即为小米系统
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeightPx(Context context) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getRealMetrics includes system decorations such as the navigation bar; before API 17
        // getMetrics reports only the app's usable area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        return metrics.heightPixels;
    }

    /**
     * 获取华为机器是否有刘海屏
     */
    public static boolean hasHuaweiNotch(Context context) {

        boolean ret = false;
        // 华为自己的判断刘海屏测方式
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Static call with no arguments; any Throwable, such as the class being absent, gives
            // false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    /* 获取状态栏高度 */

    public static float getStatusBarHeight(Context context) {

        float result = 0;
        // An id of 0 means the dimen was not found and 0 is returned; getDimensionPixelSize yields
        // whole pixels, so the float holds an integer value.
        int resourceId = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) { 
            result = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 像素值按屏幕密度换算为dp
     */
    public static int pxToDp(Context context, float px) {

        // 获取屏幕密度，亦可直接获取 densityDpi
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0) {
            // < 0 的情况是错误数据。
            density = 1;
        }
        // Rounds half up before the int cast; e.g. 100 px at density 2.75 is 36.36 + 0.5 = 36.86,
        // giving 36.
        return (int) (px / density + 0.5f);
    }
}
