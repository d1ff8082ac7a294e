/*
 * Singleton that ties the push SDK to the signed-in user. init must be called first, because
 * bindUser, unbindUser and start return early until it has run. Once the SDK delivers a client id
 * through onClientIdReceived, bindUser posts that id to the server, binds the user's token as an
 * alias and sets class and school ids as tags. Each of these steps stores its success under a
 * SharedPreferences flag so it runs once, and unbindUser clears all three flags. Incoming payloads
 * are passed to the listener given to init.
 */
package com.belvilor.ryb.application.push;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.school.SchoolInfo;
import com.belvilor.ryb.d.user.UserInfo;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 个推服务处理
 *
 */
public class PushCenter {
    /**
     * Set by init and never cleared.
     */
    private boolean initialized = false;
    private PushManager pushManager = PushManager.getInstance();
    private String clientId;
    private PushInfoPoster infoPoster;

    /**
     * Limits on the alias length in characters and on the number of tags sent.
     */
    private static final int MAX_ALIAS_LENGTH = 40;
    private static final int MAX_TAG_COUNT = 100;

    /**
     * SharedPreferences keys for the three once-only flags.
     */
    private static final String ID_POSTED_KEY = "PUSH_ID_POSTED";
    private static final String ALIAS_POSTED_KEY = "PUSH_ALIAS_POSTED";
    private static final String TAG_POSTED_KEY = "PUSH_TAG_POSTED";

    private static PushCenter INSTANCE = new PushCenter();

    private PushMessageListener messageListener;

    private Context appContext;

    private PushCenter() {

    }

    public static PushCenter getInstance() {
        return INSTANCE;
    }

    public void init(Context context, PushMessageListener listener) {
        initialized = true;
        this.messageListener = listener;
        this.appContext = context.getApplicationContext();
    }

    /**
     * 绑定个人用户
     */
    public void bindUser(UserInfo account) {
        if (!initialized) {
            return;
        }

        // Skipped for an account without an id, or when the app is not in user mode.
        if (StringUtils.isEmpty(account.getId())
                || !AppEnv.isMode(AppEnv.AppMode.MODE_USER)) {
            return;
        }

        if (StringUtils.isEmpty(clientId)) {
            // 尚未收到 CID 时主动获取
            clientId = pushManager.getClientid(getAppContext());
        }

        // The three posts run only once a client id is known; without one, the next
        // onClientIdReceived triggers them.
        if (!StringUtils.isEmpty(clientId)) {
            postClientId(account.getId());
            bindAlias(account.getToken());
            setTags(account.getClassList());
        }
    }

    /**
     * 解绑别名，重置上报状态
     */
    public void unbindUser(UserInfo account) {
        if (!initialized) {
            return;
        }

        if (null == account) {
            Logger.error("account is null");
            return;
        }

        String alias = account.getToken();

        if (!StringUtils.isEmpty(alias)) {
            String parsedAlias = alias;

            // Truncated the same way bindAlias does it, so the same 40-character alias is the one
            // removed.
            if (alias.length() > MAX_ALIAS_LENGTH) {
                parsedAlias = alias.substring(0, MAX_ALIAS_LENGTH);
            }

            boolean result = pushManager.unBindAlias(getAppContext(), parsedAlias, false);
            Logger.debug("unBindAlias result: " + result);
        }

        // The ID, alias and tag flags are reset, so the next bindUser posts all of them again.
        SharedPreferences.Editor editor = AppPreferences.getInstance().getPreferences().edit();

        if (editor != null) {
            editor.putBoolean(ID_POSTED_KEY, false);
            editor.putBoolean(TAG_POSTED_KEY, false);
            // The single apply() writes all puts, because they share one editor.
            editor.putBoolean(ALIAS_POSTED_KEY, false).apply();
        }
    }

    /**
     * 启动推送服务
     *
     * @param pushService    PushService子类（或自定义PushService子类）
     * @param intentService  GTIntentService子类
     */
    public void start(Class<? extends Service> pushService, Class<? extends GTIntentService> intentService) {
        // Uses the context stored by init, while the other SDK calls use the one from
        // AppEnvInitializer.
        if (!initialized) {
            return;
        }

        PushManager.getInstance().initialize(appContext, pushService);

        PushManager.getInstance().registerPushIntentService(
                appContext, intentService);
    }

    /**
     * 收到 CID 后绑定当前用户
     *
     * @param newId 由 PushService 获得的 CID
     */
    void onClientIdReceived(String newId) {
        Logger.debug("clientId: ", newId);

        // Empty ids are ignored; a new id rebinds whichever account InfoManager currently holds.
        if (!StringUtils.isEmpty(newId)) {
            clientId = newId;
            bindUser(InfoManager.getInstance().getAccountInfo());
        }
    }

    /**
     * 个推消息接收回调
     */
    void onMessageReceived(byte[] msgBytes) {
        if (null != messageListener) {
            messageListener.onMessageReceived(msgBytes);
        }
    }

    /**
     * 绑定别名，超过 40 个字符时截断
     */
    private void bindAlias(String alias) {
        SharedPreferences prefs = AppPreferences.getInstance().getPreferences();

        // The flag is set only when bindAlias returns true, so a failed bind is tried again on the
        // next bindUser.
        if (prefs.getBoolean(ALIAS_POSTED_KEY, false)) {
            Logger.debug("already bind alias");
            return;
        }

        if (StringUtils.isEmpty(alias)) {
            Logger.error("alias is empty");
            return;
        }

        Logger.debug("alias: ", alias);

        String parsedAlias = alias;

        // Example: a 52-character token is sent as its first 40 characters.
        if (alias.length() > MAX_ALIAS_LENGTH) {
            parsedAlias = alias.substring(0, MAX_ALIAS_LENGTH);
        }

        boolean result = pushManager.bindAlias(getAppContext(), parsedAlias);

        if (result) {
            prefs.edit().putBoolean(ALIAS_POSTED_KEY, true).apply();
        }

        Logger.debug("result: " + result);
    }

    /**
     * 上报 Tag 标签（班级 id 及学校 id），最多 100 个
     */
    private void setTags(List<ClassInfo> tags) {
        SharedPreferences prefs = AppPreferences.getInstance().getPreferences();

        if (prefs.getBoolean(TAG_POSTED_KEY, false)) {
            Logger.debug("already set tags");
            return;
        }

        SchoolInfo schoolInfo = InfoManager.getInstance().getSchoolInfo();

        if (StringUtils.isEmpty(schoolInfo.getId())) {
            Logger.error("school id is empty");
            return;
        }

        Logger.debug("school id is: ", schoolInfo.getId());

        //加1是因为设置tag时加入学校id
        int size = CollectionUtils.size(tags) + 1;
        Logger.debug("tag count is: " + size);

        // The tag array holds the class ids followed by the school id, capped at 100 entries.
        if (size > MAX_TAG_COUNT) {
            size = MAX_TAG_COUNT;
        }

        Tag[] setTags = new Tag[size];
        int index = 0;

        for (; index < size && index < CollectionUtils.size(tags); index++) {
            ClassInfo cls = tags.get(index);
            Tag tag = new Tag();
            tag.setName(cls.getId());
            setTags[index] = tag;
        }

        Tag tag = new Tag();
        tag.setName(schoolInfo.getId());

        // When there is room, the school id goes after the last class: 3 classes give size 4 and
        // put the school in slot 3. With 120 classes, size is capped at 100, the loop fills slots
        // 0 to 99, and the school id replaces the class in slot 99.
        if (index >= size) {
            index--;
        }

        setTags[index] = tag;

        ContactItem account = InfoManager.getInstance().getAccountInfo();
        int result = pushManager.setTag(getAppContext(), setTags, account.getId());

        // Only result 0 is treated as success and stored; any other code leaves the tags to be
        // retried on the next bindUser.
        if (result == 0) {
            prefs.edit().putBoolean(TAG_POSTED_KEY, true).apply();
        }

        Logger.debug("result: " + result);
    }

    /**
     * 向服务器上报 CID
     */
    private void postClientId(final String account) {
        // Skipped once the server has accepted the id.
        if (AppPreferences.getInstance().getPreferences().getBoolean(ID_POSTED_KEY, false)) {
            Logger.debug("already post clientId");
            return;
        }

        Logger.debug("userId: ", account);

        // A non-null infoPoster means a post is still in flight, so a second call does not start
        // another one.
        if (null != infoPoster) {
            return;
        }
        infoPoster = new PushInfoPoster();
        infoPoster.setCallback(new DataHandler.DataHandlerCallback() {
            @Override
            public void onResult(int errCode) {
                Logger.debug("errorCode: " + errCode);

                // Only error code 0 marks the id as posted. The poster is cleared in every case,
                // so a failed post is retried on the next bindUser.
                if (0 == errCode) {
                    SharedPreferences.Editor editor = AppPreferences.getInstance().getPreferences().edit();

                    if (editor != null) {
                        editor.putBoolean(ID_POSTED_KEY, true).apply();
                    }
                }

                infoPoster = null;
            }
        });

        infoPoster.postInfo(account, clientId);
    }

    private Context getAppContext() {
        return AppEnvInitializer.getInstance().getContext();
    }

    /**
     * 个推消息监听
     */
    public interface PushMessageListener {
        /**
         * 收到个推消息
         */
        public void onMessageReceived(byte[] payload);
    }
}
