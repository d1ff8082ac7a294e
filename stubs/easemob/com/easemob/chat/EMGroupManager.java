// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers; messages travel through the IM relay of the backend stand-in (stubs/server).
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** 当前用户所在的群（登录时由中转给出）与群变化监听 */
public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    final Map<String, EMGroup> groups = new ConcurrentHashMap<>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public EMGroup getGroup(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    List<String> groupIds() {
        return new ArrayList<>(groups.keySet());
    }

    /** 本人被移出群（destroyed 为 false）或群已解散 */
    void onGroupGone(String groupId, boolean destroyed) {
        EMGroup group = groups.remove(groupId);
        String name = group == null ? groupId : group.getGroupName();
        for (EMGroupChangeListener l : listeners) {
            if (destroyed) {
                l.onGroupDestroy(groupId, name);
            } else {
                l.onUserRemoved(groupId, name);
            }
        }
    }
}
