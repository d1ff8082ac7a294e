// Stand-in for the Umeng share SDK 6.x (com.umeng.socialize.*, not on Maven Central), written from
// the app's callers: a share board over the system share sheet, results reported to the listener.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** 微信回调页的基类：微信返回时打开，这里没有要处理的回调，直接关闭 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
