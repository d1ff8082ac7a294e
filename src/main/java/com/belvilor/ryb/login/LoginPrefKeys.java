/*
 * Preference key names for the saved login state; LoginActivity treats a stored phone plus a
 * stored bind key as already logged in.
 */
package com.belvilor.ryb.login;

public interface LoginPrefKeys {

    /**
     * 绑定手机号，用于判断账户是否已登录
     */
    String PREF_BIND_PHONE = "bind_phone";

    /**
     * 用户密码
     */
    String PREF_USER_PASSWORD = "user_password";

    /**
     * 绑定用户密钥
     */
    String PREF_BIND_KEY = "bind_key";

    /**
     * 开屏图片的存储路径
     */
    String PREF_LOADING_IMAGE_PATH = "loading_image_path";

}
