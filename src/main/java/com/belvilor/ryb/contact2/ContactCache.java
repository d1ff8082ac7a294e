/*
 * Holds the signed-in user's contacts (Teacher) and groups in memory, and persists both lists
 * through ListCache under keys built from the session token. Contacts are keyed by lower-cased id
 * and groups by group id. The single lazily created instance reloads the stored lists when it is
 * constructed. requestContacts refreshes contacts from the server through ContactListMessage,
 * whose callback refills the map and saves it, while saveGroups does the same for groups handed in
 * by callers. A second map from lower-cased IM group id to group id lets conversation ids be
 * resolved to groups, and the static resolve methods turn ids into display names.
 */
package com.belvilor.ryb.contact2;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.cache.ListCache;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppSession;
import com.belvilor.app.db.UserProfile;
import com.belvilor.app.db.cache.UserProfileCache;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.user.Teacher;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import lib.common.base.util.StringUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Title: ContactCache
 */
public class ContactCache {
    /**
     * Created on the first getInstance call; nothing in this class resets it.
     */
    private static ContactCache instance;

    private static final String CONTACT_CACHE_PREFIX = "cache_contact_";
    private static final String GROUP_CACHE_PREFIX = "cache_group_";

    /**
     * Keyed by the contact id lower-cased, so lookups through getUserById ignore case.
     */
    private Map<String, Teacher> userMap = new ArrayMap<>();
    private Map<String, Group> groupMap = new ArrayMap<>();
    /**
     * Maps a lower-cased IM group id to the group's own id; resolveUserId reads it to turn
     * conversation ids into group ids.
     */
    private Map<String, String> groupIdMap = new ArrayMap<>();

    private ContactListMessage contactListRequest;
    /**
     * Set only when saveGroups receives a non-null list and cleared by clear; loading from storage
     * or receiving contacts does not set it.
     */
    private boolean loaded = false;

    private ListCache cacheStorage = new ListCache();

    private ContactCache() {
        // Restores the last saved lists at creation, so lookups can answer before any server
        // response arrives.
        loadCache();
    }

    /**
     * A null list leaves both maps untouched; otherwise both are cleared and rebuilt, so groups
     * missing from the new list drop out of every lookup.
     */
    private void fillGroups(List<Group> groups) {
        if (null == groups) {
            return;
        }

        groupMap.clear();
        groupIdMap.clear();

        for (Group item : groups) {
            groupMap.put(item.getId(), item);

            // 会话id到群组id映射表
            groupIdMap.put(StringUtils.nullToEmpty(item.getImGroupId()).toLowerCase(), item.getId());
        }
    }

    /**
     * 解析群名称
     * @param groupId
     *            群组id
     * @return 群名称，找不到时返回群组id
     */
    public static String resolveGroupName(String groupId) {
        // Falls back in three steps: the cached group's name, then the name EMGroupManager knows,
        // then the id itself, so the id is returned when neither source knows the group.
        String name = "";

        // 1 群组缓存中查找
        Group group = ContactCache.getInstance().getGroup(groupId);
        if (null != group) {
            Logger.debug("load from cache group.");

            name = group.getName();
        } else {
            // 2 从em中查找
            EMGroup emGroup = EMGroupManager.getInstance().getGroup(groupId);
            if (null != emGroup) {
                Logger.warn("load from em, cache not found.");

                name = emGroup.getGroupName();
            } else {
                name = groupId;
            }
        }

        return name;
    }

    private String groupCacheKey() {
        String key = "";

        AppSession session = AppEnv.getSession();
        // The key is built only when a session with a non-empty id exists; it joins the prefix
        // with the session token, so stored groups are kept apart per token.
        if (null != session && !StringUtils.isEmpty(session.getId())) {
            key = GROUP_CACHE_PREFIX.concat(session.getToken());
        }

        return key;
    }

    public static ContactCache getInstance() {
        if (null == instance) {
            instance = new ContactCache();
        }

        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadCache() {
        // Loads contacts before groups; each fill ignores a null result and keeps whatever the
        // maps already hold.
        fillUsers(cacheStorage.load(contactCacheKey(), Teacher.class));

        fillGroups(cacheStorage.load(groupCacheKey(), Group.class));
    }

    /**
     * 查询联系人
     */
    public void requestContacts() {
        // The request object is created once and reused, so the callback is attached only on the
        // first call and later calls just refresh.
        if (null == contactListRequest) {
            contactListRequest = new ContactListMessage();

            contactListRequest.setCallback(contactListCallback);
        }

        contactListRequest.refresh();
    }

    private String contactCacheKey() {
        String key = "";

        AppSession session = AppEnv.getSession();
        if (null != session && !StringUtils.isEmpty(session.getId())) {
            key = CONTACT_CACHE_PREFIX.concat(session.getToken());
        }

        return key;
    }

    private void fillUsers(List<Teacher> contacts) {
        if (null != contacts) {
            userMap.clear();
            for (Teacher contact : contacts) {
                String userId = StringUtils.nullToEmpty(contact.getId()).toLowerCase();
                userMap.put(userId, contact);
            }
        }
    }

    /**
     * 解析用户id  如果为会话群组id、则转换为群组id
     * @param userId
     * @return 转换后的id
     */
    public String resolveUserId(String userId) {
        userId = StringUtils.nullToEmpty(userId).toLowerCase();

        // For "ABC123" the lookup uses "abc123"; if a group has imGroupId "abc123" and id "g7",
        // the result is "g7", otherwise "abc123" is returned.
        String conversationId = groupIdMap.get(userId);
        if (!TextUtils.isEmpty(conversationId)) {
            return conversationId;
        } else {
            return userId;
        }
    }

    /**
     * Empties the in-memory maps and resets loaded, but leaves the stored lists and the request
     * object as they are; loadCache can refill the maps from storage.
     */
    public void clear() {
        groupMap.clear();
        userMap.clear();
        groupIdMap.clear();

        loaded = false;
    }

    public String getGroupNameById(String groupId) {
        // Returns null rather than the id when the group is unknown, unlike resolveGroupName.
        Group group = getGroupById(groupId);

        return null == group ? null : group.getName();
    }

    /**
     * 联系人中是否已存在该用户id
     * @param userId
     * @return 若已存在则返回true，否则false
     */
    public boolean hasUser(String userId) {
        return null != getUserById(userId);
    }

    /**
     * @return contactMap
     */
    public Collection<Teacher> getUsers() {
        // Returns the map's live values view, so later fills change what callers hold.
        return userMap.values();
    }

    public Group getGroup(String id) {
        // Accepts either a group id or an IM conversation id: resolveUserId lower-cases it and
        // maps a conversation id to its group id first.
        return groupMap.get(resolveUserId(id));
    }

    /**
     * 根据对讲群组id获取群组
     * @param groupId 群组id
     * @return 群组 不存在则返回null
     */
    public Group getGroupById(String groupId) {
        // Unlike getGroup, looks up the id exactly as given, with no lower-casing or conversation
        // id mapping.
        return groupMap.get(groupId);
    }

    /**
     * @return groupMap
     */
    public Collection<Group> getGroups() {
        return groupMap.values();
    }

    /**
     * 根据id在联系人里查找
     * @param userId
     * @return Teacher
     */
    public Teacher getUserById(String userId) {
        return userMap.get(StringUtils.nullToEmpty(userId).toLowerCase());
    }

    /**
     * 根据会话id解析对讲名称
     * @param imId
     * @param isGroup
     * @return 对讲名称
     */
    public static String resolveName(String imId, boolean isGroup) {
        // Starts from imId, so imId is returned when no name is found; group names go through
        // resolveGroupName and user names come from UserProfileCache.
        String name = imId;

        if (isGroup) {
            name = resolveGroupName(imId);
        } else {
            UserProfile user = UserProfileCache.getProfile(imId);
            if (null != user) {
                // 从用户表中取得用户姓名
                name = user.getName();
            }
        }

        return name;
    }

    public void saveGroups(List<Group> groups) {
        if (null != groups) {
            // A null list is ignored entirely; otherwise the maps are rebuilt and then the same
            // groups are written to storage under the session-based key.
            loaded = true;

            fillGroups(groups);
            cacheStorage.save(groupCacheKey(), getGroups());
        }
    }

    private AbilityListHandler.MessageCallback<Teacher> contactListCallback = new AbilityListHandler.MessageCallback<Teacher>() {

        @Override
        public void onResult(int resultCode, List<Teacher> listData) {
            // Only a zero result code with a non-null list replaces the contacts; any other result
            // keeps the current map and the stored list.
            if (0 == resultCode) {
                if (null != listData) {
                    fillUsers(listData);

                    // 写入缓存
                    cacheStorage.save(contactCacheKey(), listData);
                }
            }
        }
    };
}
