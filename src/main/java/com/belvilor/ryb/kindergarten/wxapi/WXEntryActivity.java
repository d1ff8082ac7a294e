package com.belvilor.ryb.kindergarten.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回掉页
 */
public class WXEntryActivity extends WXCallbackActivity {

}
