/*
 * Shows a points web page in a WebView and steers navigation through markers found in URLs. Each
 * instance pushes itself onto a static page stack in onCreate and leaves it in onDestroy or
 * closeActivity, so index 0 holds the oldest open page. handleUrl sees each in-page navigation
 * and, depending on the URL, opens a child page for result, goes back one page or back to the
 * root, dials, hands off an APK, or loads the URL in place. Script calls through duiba_app and the
 * login path reach the static callback on the UI thread, and onResume picks between a full reload,
 * a home reload, or a back notification to the page.
 */
package com.belvilor.ryb.support.point;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.ryb.R;
import lib.common.base.util.StringUtils;

import java.util.Stack;

/**
 *  兑吧积分页面
 */
public class AcCreditActivity extends BaseActivity {
    /**
     * Serves both as the request code for child pages and as the result code a child returns for
     * dbbackrefresh. onActivityResult checks the result code, not the request code.
     */
    private static final int REQUEST_CODE_OPEN = 100;

    /**
     * Built once per process from the first page's default agent plus a version suffix, then
     * reused by every later page.
     */
    private static String userAgent;

    /**
     * Shared by all instances and created lazily in onCreate. Only pages that got past the URL
     * check are on it.
     */
    private static Stack<AcCreditActivity> creditPages;

    public static final String DUIBA_VERSION = "1.0.8";

    /**
     * Static, so a single receiver serves every page. While it is null, login, copy and refresh
     * requests are dropped.
     */
    public static AcCreditActivity.DuibaCallback callback;

    /**
     * Consumed in onResume by a page whose URL contains HOME_PATH, which reloads and clears the
     * flag for every page.
     */
    public static boolean reloadPending;

    public static String HOME_PATH = "/chome/index";

    protected String shareImageUrl;

    protected String shareDescription;

    protected String shareLink;

    /**
     * Set to true on the root page by dbbackrootrefresh, so that page reloads its intent URL the
     * next time it resumes. It is cleared after use.
     */
    protected Boolean reloadOnResume;

    /**
     * The chained assignment starts reloadOnResume at false and copies that value into this field.
     */
    protected Boolean reloadOnResumeInit = reloadOnResume = false;

    protected WebView webView;

    /**
     * The URL this page deliberately loaded: the intent's url extra, or one handed back by a child
     * page.
     */
    protected String currentUrl;

    protected String shareTitle;

    public static interface DuibaCallback {
        public void onLogin(WebView v, String url);

        public void onLocalRefresh(WebView v, String url);

        public void onCopyCode(WebView v, String code);

        public void onOpenPage(WebView v, String title, String ig, String desc, String url);
    }

    /**
     * Pops and finishes every page except the bottom one, using the size read before the loop. For
     * example, with four pages open, three are finished and index 0 stays. The later onDestroy
     * removals find those pages already gone.
     */
    public void finishUpToRoot() {
        int stackSize = creditPages.size();
        for (int i = 0; i < stackSize - 1; i++) {
            creditPages.pop().finish();
        }
    }

    /**
     * Must run before anything touches webView, since this is where the field is assigned.
     */
    protected void initViews() {
        setContentView(R.layout.activity_webview_base);
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.web_view);
        configureWebView();
    }

    protected void configureWebView() {
        WebSettings webSet = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 19) {
            // Remote WebView debugging is turned on only on API 19 and above, and only when bit
            // 0x0002 of the application flags is set.
            if ((0x0002 & getApplicationInfo().flags) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webSet.setJavaScriptEnabled(true);
        webSet.setLoadsImagesAutomatically(true);
        webSet.setUseWideViewPort(true);
        webSet.setLoadWithOverviewMode(true);
        webSet.setSaveFormData(true);
        webSet.setSavePassword(true);
        webSet.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSet.setSupportZoom(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT > 8) {
            webSet.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        webSet.setSupportMultipleWindows(true);
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        webSet.setAppCacheEnabled(true);
        webSet.setDatabaseEnabled(true);
        webSet.setDomStorageEnabled(true);
    }

    protected void setPageTitle(WebView web, String title) {
        setTitle2((CharSequence) title);
    }

    protected void setShareParams(String title, String igUrl, String desc, String url) {
        this.shareTitle = title;
        this.shareImageUrl = igUrl;
        this.shareLink = url;
        this.shareDescription = desc;
    }

    /**
     * Returns true when the navigation is handled here, and false only for schemes other than tel
     * and http(s), which the WebView then handles itself. The marker order matters. Since contains
     * also matches a shorter marker inside a longer one, dbbackrootrefresh is tested before
     * dbbackroot, and every longer marker before dbback. A URL equal to currentUrl is simply
     * loaded again.
     */
    protected boolean handleUrl(final WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (currentUrl.equals(url)) {
            view.loadUrl(url);
        } else if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // The login URL itself is not loaded. The callback receives the page's current URL
            // instead.
            if ("/client/dblogin".equals(uri.getPath())) {
                if (callback != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogin(webView, webView.getUrl());
                        }
                    });
                }
            } else if (url.contains("dbnewopen")) {
                // Opens the URL in a new instance stacked above this one, with each dbnewopen
                // replaced by none. The child's result comes back through onActivityResult.
                Intent intent = new Intent();
                intent.setClass(this, AcCreditActivity.class);
                String replaceUrl = url.replace("dbnewopen", "none");
                intent.putExtra("url", replaceUrl);
                startActivityForResult(intent, REQUEST_CODE_OPEN);
            } else if (url.contains("dbbackrefresh")) {
                // Returns the rewritten URL under result code REQUEST_CODE_OPEN, which makes the
                // parent load it, then closes this page.
                String replaceUrl = url.replace("dbbackrefresh", "none");
                Intent intent = new Intent();
                intent.putExtra("url", replaceUrl);
                setResult(REQUEST_CODE_OPEN, intent);
                closeActivity(this);
            } else if (url.contains("dbbackrootrefresh")) {
                String replaceUrl = url.replace("dbbackrootrefresh", "none");
                int size = creditPages.size();
                // When this page is the only one open, there is no root to return to, so it just
                // closes. Otherwise the oldest page is marked to reload on resume and every page
                // above it is finished.
                if (size == 1) {
                    closeActivity(this);
                    return true;
                } else {
                    creditPages.get(0).reloadOnResume = true;
                    finishUpToRoot();
                }
            } else if (url.contains("dbbackroot")) {
                String replaceUrl = url.replace("dbbackroot", "none");
                // Same as the branch above, except the root page keeps its current content.
                if (creditPages.size() == 1) {
                    closeActivity(this);
                    return true;
                } else {
                    finishUpToRoot();
                }
            } else if (url.contains("dbback")) {
                // No result is set here, so the parent's onActivityResult does not load anything.
                String replaceUrl = url.replace("dbback", "none");
                closeActivity(this);
            } else if (url.endsWith(".apk") || url.contains(".apk?")) {
                // APK links go to whichever app handles ACTION_VIEW for them instead of loading in
                // the page.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            } else {
                view.loadUrl(url);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Assumes data is non-null whenever the result code matches, which the dbbackrefresh
        // branch provides. Back presses return 99 and are ignored here.
        if (resultCode == REQUEST_CODE_OPEN && data.getStringExtra("url") != null) {
            this.currentUrl = data.getStringExtra("url");
            webView.loadUrl(this.currentUrl);
            // Clears any pending resume reload, so onResume does not replace the URL just loaded
            // with the intent's original one.
            reloadOnResume = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 99 differs from REQUEST_CODE_OPEN, so the parent does not reload. The page
        // closes without stepping back through WebView history.
        Intent intent = new Intent();
        setResult(99, intent);
        closeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.currentUrl = getIntent().getStringExtra("url");
        // With no URL there is nothing to show. Finishing before the push keeps this instance off
        // the page stack.
        if (StringUtils.isEmpty(currentUrl)) {
            finish();
            return;
        }

        if (creditPages == null) {
            creditPages = new Stack();
        }
        creditPages.push(this);
        initViews();
        // Local final copy, so the anonymous interface object and the runnables can capture it.
        final WebView webView = this.webView;

        // Page script calls these methods as duiba_app.copyCode, duiba_app.localRefresh and
        // duiba_app.login. Such calls arrive off the UI thread, so each one posts to the WebView
        // before invoking the callback.
        webView.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void copyCode(final String code) {
                if (callback != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCopyCode(webView, code);
                        }
                    });
                }
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void localRefresh(final String url) {
                if (callback != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalRefresh(webView, url);
                        }
                    });
                }
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void login() {
                if (callback != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogin(webView, webView.getUrl());
                        }
                    });
                }
            }
        }, "duiba_app");


        // Only the first page in the process builds the string. Every later page reuses it, so the
        // suffix is added once.
        if (userAgent == null) {
            userAgent = webView.getSettings().getUserAgentString() + " Duiba/" + DUIBA_VERSION;
        }
        webView.getSettings().setUserAgentString(userAgent);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(final WebView view, final String title) {
                // The page's title becomes the activity title through setPageTitle, which
                // subclasses may override.
                AcCreditActivity.this.setPageTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every in-page navigation passes through handleUrl. Returning true stops the
                // WebView from loading the URL itself.
                return AcCreditActivity.this.handleUrl(view, url);
            }
        });
        this.webView.loadUrl(currentUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first matching case wins. A root page marked by dbbackrootrefresh reloads its intent
        // URL. Otherwise, if reloadPending is set and HOME_PATH appears after the URL's first
        // character, the page reloads. In any other case the page's onDBNewOpenBack function runs
        // if the page defines one.
        if (this.reloadOnResume) {
            this.currentUrl = getIntent().getStringExtra("url");
            webView.loadUrl(currentUrl);
            this.reloadOnResume = false;
        } else if (reloadPending && this.currentUrl.indexOf(HOME_PATH) > 0) {
            webView.reload();
            reloadPending = false;
        } else {
            String backJs = "if(window.onDBNewOpenBack){onDBNewOpenBack()}";
            // evaluateJavascript needs API 19. Older versions run the same script as a javascript:
            // URL, and the returned value is ignored.
            if (Build.VERSION.SDK_INT >= 19)
                webView.evaluateJavascript(backJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            else
                webView.loadUrl("javascript:" + backJs);
        }
    }

    @Override
    protected void onDestroy() {
        // The stack exists only once some page has passed the URL check, so a page finished for
        // lacking a URL may reach this point while it is still null.
        if (creditPages != null) {
            creditPages.remove(this);
        }
        super.onDestroy();
    }

    /**
     * Removes the page before finishing it, so later size checks in handleUrl already see the
     * smaller stack. A null argument is ignored.
     */
    public void closeActivity(AcCreditActivity activity) {
        if (activity != null) {
            creditPages.remove(activity);
            activity.finish();
        }
    }
}
