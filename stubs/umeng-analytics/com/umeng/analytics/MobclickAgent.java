// Stand-in for the Umeng analytics SDK (MobclickAgent). The served jar (com.umeng.umsdk:analytics 7.5.4)
// cannot run under Robolectric: its old bytecode fails verification once instrumented. This keeps the
// members the app calls and records page sessions, sign-ins and events in memory instead of reporting them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType { E_UM_NORMAL, E_UM_GAME, E_DUM_NORMAL, E_DUM_GAME }

    private static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    private static EScenarioType scenarioType = EScenarioType.E_UM_NORMAL;
    private static boolean encrypt;
    private static String profile;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }

    public static void onResume(Context context) {
        records.add("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        records.add("pause " + context.getClass().getName());
    }

    public static void onProfileSignIn(String userId) {
        profile = userId;
        records.add("signin " + userId);
    }

    public static void onEvent(Context context, String eventId) {
        records.add("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        records.add("event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, ?> values) {
        records.add("event " + eventId + " " + values);
    }
}
