package com.belvilor.ryb.kindergarten.wxapi;

import com.umeng.socialize.i.c.a_2;

/**
 * 微信回掉页
 */
public class WXEntryActivity extends a_2 {

}
