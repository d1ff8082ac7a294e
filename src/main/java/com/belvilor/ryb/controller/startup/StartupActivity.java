package com.belvilor.ryb.controller.startup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.belvilor.ryb.R;
import com.belvilor.ryb.analytics2.StatisticsReporter;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.application.push.PushCenter;
import com.belvilor.ryb.application.push.RybIntentService;
import com.belvilor.ryb.application.push.RybPushService;
import com.belvilor.ryb.support.ad.AdItem;
import com.belvilor.ryb.support.ad.AdStartupView;
import com.umeng.analytics.MobclickAgent;

import lib.common.base.util.CollectionUtils;

/**
 * 启动页面
 *
 */

public class StartupActivity extends Activity implements AdStartupView.OnAdShownListener,
        AdStartupView.OnDismissListener {

    private AdStartupView startupView;
    private LaunchParams launchParams;

    @Override
    public void onDismiss(AdItem ad) {
        // An ad takes priority over a deep link. Detail extras are added only when the link gave
        // s=1. For example, a link with s=1&f=5&c=abc starts the detail action with func_id 5 and
        // x_id "abc"; if s is anything else, the intent carries no extras.
        Intent intent = new Intent(this, BaseApplication.getFrameConfig().getLoginClass());
        if (ad != null) {
            intent.putExtra("x_is_ad", true);
            intent.putExtra("data", ad.toString());
        } else if (launchParams != null && launchParams.mode == LaunchParams.MODE_DETAIL) {
            intent.setAction("com.belvilor.action.Detail_Viewer");
            intent.putExtra("func_id", launchParams.funcId);
            intent.putExtra("x_id", launchParams.xId);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onAdShown(AdItem ad) {
        View copyright = findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启动页面
        setContentView(R.layout.activity_loading);
        // Encryption is turned on before any analytics are reported below.
        MobclickAgent.enableEncrypt(true);

        /** 启动推送 */
        PushCenter.getInstance().start(RybPushService.class, RybIntentService.class);

        startupView = (AdStartupView) findViewById(R.id.startup_view);
        startupView.setOnAdShownListener(this);
        startupView.setOnDismissListener(this);
        // 全屏显示
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        boolean isFromRouter = false;

        Intent intent = getIntent();
        String action = intent.getAction();

        // A launch counts as coming from a router only for ACTION_VIEW with a non-null data URI;
        // in every other case launchParams stays null, which onDismiss checks.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                isFromRouter = true;
                launchParams = new LaunchParams(uri);
            }
        }

        if (isFromRouter) {
            // The two labels tell apart a launch from another app and a launch started by the
            // user.
            StatisticsReporter.INSTANCE.reportAppLaunch("其他应用");
        } else {
            StatisticsReporter.INSTANCE.reportAppLaunch("主动启动");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are cleared so the view cannot call back into this activity after it is
        // destroyed.
        startupView.setOnAdShownListener(null);
        startupView.setOnDismissListener(null);
    }

    /**
     * Holds the deep-link values. A missing query parameter gives null from getQueryParameter, and
     * each parseInt call receives the field's default (mode 0, funcId -1) as its fallback.
     */
    private class LaunchParams {
        final static int MODE_DETAIL = 0x01;

        int mode = 0;
        int funcId = -1;
        String xId = null;

        LaunchParams(Uri uri) {
            xId = uri.getQueryParameter("c");

            String sMode = uri.getQueryParameter("s");
            String sFuncId = uri.getQueryParameter("f");

            mode = CollectionUtils.parseInt(sMode, mode);
            funcId = CollectionUtils.parseInt(sFuncId, funcId);
        }
    }
}
