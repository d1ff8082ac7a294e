/*
 * Read-only identity of a person: id, display name and avatar URL.
 */
package com.belvilor.base.bean.abs;

/**
 * 人员信息（联系人、当前账号、直播发布人）
 */
public interface DeviceChannel {

    String getId();

    String getName();

    String getAvatarUrl();
}
