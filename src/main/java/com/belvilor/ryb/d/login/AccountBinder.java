/*
 * Binds the user's phone through a chain of asynchronous steps and caches the result. bind checks
 * the input and sends a BindMessage. onResponse receives the reply, derives the bind key and
 * starts the platform info loader. The loader's callback connects IM and starts a user sync, and
 * the sync's callback runs onBindSuccess, which caches the credentials, refreshes the startup
 * image and preloads the contact and chat caches. Every failure and the final success end in
 * onBindResult, which switches to anonymous mode on a nonzero code and reports to the
 * BindCallback. The phone, code and bindKey fields carry state between steps, so bind must run
 * before any callback fires.
 */
package com.belvilor.ryb.d.login;

import com.belvilor.app.component.download.DownloadManager;
import com.belvilor.app.component.download.DownloadTask;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.db.cache.ChatSettingCache;
import com.belvilor.app.plugin.im.ImManager;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.platform.info.PlatformInfoLoader;
import com.belvilor.ryb.school.SchoolInfo;
import com.belvilor.ryb.d.user.UserInfoManager;

import lib.app.base.event.AppEvent;
import lib.app.base.event.EventDispatcher;
import sdk.client.core.util.HashUtils;
import lib.common.base.util.StringUtils;

/**
 * 功能： 绑定手机号实现，完成绑定功能并缓存绑定信息
 */
public class AccountBinder implements CancelableTask.ResponseCallback<BindResponse> {
    /**
     * Number of trailing phone digits kept as the cached password.
     */
    private static final int PASSWORD_LENGTH = 6;

    // 管理员账户标识
    public static final String ADMIN_ACCOUNT_KEY = "smartedu_admin";

    /**
     * release clears this, and onBindResult checks for null, so results arriving after release are
     * not reported.
     */
    private BindCallback callback;

    private BindMessage bindMessage;
    private String phone;
    private String code;

    private UserInfoManager userSyncer;

    private PlatformInfoLoader loader;

    private String bindKey;

    public AccountBinder(BindCallback binderCallback) {
        this.callback = binderCallback;
    }

    /**
     * 绑定成功后刷新启动图片，并缓存绑定信息
     */
    private void onBindSuccess() {
        // 3.下载启动图片
        refreshLoadingImage();

        // 4.缓存绑定信息，手机号码和密码。如果电话号码大于等于6位数，则密码为电话号码的后6位，若电话号码小于6位，密码为空字符串
        String password;
        // Example: phone "13812345678" gives the password "345678".
        if (phone.length() >= PASSWORD_LENGTH) {
            password = phone.substring(phone.length() - PASSWORD_LENGTH);
        }
        else {
            password = "";
        }
        // These fixed preference keys hold the phone, the derived password and the bindKey set in
        // onBindResponse, so this must run after that step.
        AppPreferences.getInstance().putString("bind_phone", phone);
        AppPreferences.getInstance().putString("user_password", password);
        AppPreferences.getInstance().putString("bind_key", bindKey);

        // 5.联系人信息缓存
        ContactCache.getInstance().loadCache();

        // 6.聊天设置信息缓存
        ChatSettingCache.loadAllAsync();

        // 7.通知调用方绑定成功
        onBindResult(0);
    }

    /**
     * 刷新校园图片，放在缓存里面
     */
    private void refreshLoadingImage() {
        String logoPath = InfoManager.getInstance().getSchoolInfo().getStartUrl();

        // 如果原存储图片存在，则删除该文件
        String localLogoPath = AppPreferences.getInstance().getString("loading_image_path", "");
        // The old image is deleted before the URL check below, so even when the school has no
        // start URL the previous file is removed and the path is reset to "".
        if (!StringUtils.isEmpty(localLogoPath) && FileUtils2.fileExists(localLogoPath)) {
            FileUtils2.deleteFile(localLogoPath);
        }

        // 文件地址为空的情况下，图片为默认的路径
        if (StringUtils.isEmpty(logoPath)) {
            AppPreferences.getInstance().putString("loading_image_path", "");
            return;
        }

        // 构造下载文件保存的位置
        String filePath = StringUtils.concat(new String[]{AppEnvInitializer.getInstance().getFileDirPath(),
                "loading_logo_" + System.currentTimeMillis()});
        // The millisecond suffix gives each refresh a new file name, and the path is saved before
        // the download is queued, so the preference can point to a file not yet written.
        AppPreferences.getInstance().putString("loading_image_path", filePath);

        // 下载文件
        DownloadTask task = new DownloadTask(logoPath, filePath);
        DownloadManager.getInstance().add(task);
    }

    /**
     * 绑定，经过参数校验，获取绑定key
     */
    public boolean bind(String phone, String code) {
        // 1.手机号码位数校验
        if (!phone.matches("^[0-9]{11}$")) {
            // Invalid input returns false at once without calling the callback; true only means
            // the request was sent, and the real outcome arrives later through BindCallback.
            return false;
        }
        if (StringUtils.isEmpty(code)) {
            return false;
        }
        this.phone = phone;
        this.code = code;

        // 2.发送绑定消息并等待执行完毕
        if (null == bindMessage) {
            // The message object is reused across repeated bind calls and is given this as its
            // callback each time.
            bindMessage = new BindMessage();
        }
        bindMessage.setCallback(this);
        bindMessage.sendBind(phone, code);

        return true;
    }

    /**
     * 发送事件
     */
    private void sendEvent(String key, String value) {
        AppEvent.Builder builder = new AppEvent.Builder();
        builder.setKey(key).setValue(value);

        EventDispatcher.getInstance().post(builder.build());
    }

    /**
     * 资源释放
     */
    public void release() {
        // Each worker is stopped and nulled, so a later bind or response builds a fresh one.
        if (null != bindMessage) {
            bindMessage.stop();
            bindMessage = null;
        }

        if (null != loader) {
            loader.stop();
            loader = null;
        }

        if (null != userSyncer) {
            userSyncer.stop();
            userSyncer = null;
        }

        callback = null;
    }

    @Override
    public void onResponse(int errCode, BindResponse bindResp) {
        // Only code 0 continues the chain; any other code ends it through onBindResult.
        if (0 == errCode) {
            onBindResponse(bindResp);
        }
        else {
            onBindResult(errCode);
        }
    }

    /**
     * 绑定应答
     */
    private void onBindResponse(BindResponse bindResp) {
        // 1.校验应答信息
        String appKey = bindResp.getAppKey();
        if (StringUtils.isEmpty(appKey)) {
            // A reply without an appKey is treated as failure with code -1.
            onBindResult(-1);
            return;
        }

        // 2.生成绑定key并发送事件
        bindKey = HashUtils.md5(StringUtils.concat(appKey, phone, code));
        // The event uses the phone as its key and the bind key as its value.
        sendEvent(phone, bindKey);

        // 3.加载平台地址信息
        if (null == loader) {
            loader = new PlatformInfoLoader();
        }
        loader.start(loadCallback);
    }

    /**
     * Despite its name, onError also receives 0 on success, which is the case that goes on to the
     * IM connect and user sync.
     */
    private PlatformInfoLoader.Callback loadCallback = new PlatformInfoLoader.Callback() {
        @Override
        public void onError(int errCode) {
            if (0 == errCode) {
                // 连接im服务器
                ImManager.getInstance().connect();

                // 同步应用内的联系人信息
                if (null == userSyncer) {
                    userSyncer = new UserInfoManager();
                }
                userSyncer.start(syncCallback);
            }
            else {
                onBindResult(errCode);
            }
        }
    };

    /**
     * A code of 0 from the sync is the last step and completes binding through onBindSuccess.
     */
    private UserInfoManager.ErrorListener syncCallback = new UserInfoManager.ErrorListener() {
        @Override
        public void onFailed(int errCode) {
            if (0 == errCode) {
                onBindSuccess();
            }
            else {
                onBindResult(errCode);
            }
        }
    };

    private void onBindResult(int errCode) {
        // 将失败error改成-1，抛出给调用方
        if (1008 == errCode) {
            errCode = -1;
        }

        // 4.失败的情况下切换为匿名模式，并发送事件
        if (errCode != 0) {
            // On any failure the app is put in anonymous mode, and an event is posted with the
            // school's anonymous name as its key and ADMIN_ACCOUNT_KEY as its value.
            SchoolInfo school = InfoManager.getInstance().getSchoolInfo();
            AppEnv.setAppMode(AppEnv.AppMode.MODE_ANONYMOUS);
            sendEvent(school.getAnonymousName(), ADMIN_ACCOUNT_KEY);
        }

        // 5.通知调用方绑定结果
        if (null != callback) {
            callback.onResult(errCode);
        }
    }

    public interface BindCallback{
        void onResult(int errCode);
    }

}
