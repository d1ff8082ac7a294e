/*
 * An in-app web page that shows a title bar over a system WebView. It opens on top of the current
 * top activity through ActivityStack. http and https navigations stay in the WebView, while other
 * schemes are sent to the system as ACTION_VIEW intents. A progress view shows while a page loads,
 * and the page's title fills the bar when no title was passed. Back first walks the WebView
 * history, and onDestroy destroys the WebView.
 */
package com.belvilor.app.plugin.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvilor.app.R;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.util.Logger;

/**
 * 应用内网页：标题栏加系统 WebView（X5 内核不在此用），页面内跳转留在本页，返回键先回退网页历史
 */
public class WebContentActivity extends BaseActivity {

    /**
     * The two keys are package-private so other classes in this package can build the same intent.
     */
    static final String EXTRA_TITLE = "web_title";

    static final String EXTRA_URL = "web_url";

    private WebView webView;

    /**
     * 在当前最上层页面之上打开网页；标题为空时使用网页自己的标题
     */
    public static void open(String title, String url) {
        // No component is set; ActivityStack is given the class to launch.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        ActivityStack.getInstance().launchActivity(intent, WebContentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widgets_web_content);

        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle2(title);

        final View progress = findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for pages that rely on scripts and localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lays pages out at their own viewport width and zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // false lets the WebView load the URL itself, so in-page links stay in this
                    // activity.
                    return false;
                }
                // tel:、mailto:等交给系统处理
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logger.logException(e);
                }
                // Returns true even when no app handled the URL, so the WebView never tries to
                // load a non-web scheme.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden only at 100, so the view shows again each time a new page starts loading.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The title is read once at creation; when none was passed, each new page's title
                // replaces the previous one.
                if (TextUtils.isEmpty(title)) {
                    setTitle2(pageTitle);
                }
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        // With an empty URL nothing loads and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Nulling the field keeps onBackPressed from touching a destroyed WebView.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
