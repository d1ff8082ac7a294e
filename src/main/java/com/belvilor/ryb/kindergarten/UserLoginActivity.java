package com.belvilor.ryb.kindergarten;

import com.belvilor.ryb.login.LoginActivity;

/**
 * 手机号 + 短信验证码登录页面
 */
public class UserLoginActivity extends LoginActivity {
}
