/*
 * Holds a channel with a label and an integer id, and reads the channel's name and avatar URL
 * through null-safe getters.
 */
package com.belvilor.aclive.im;

import com.belvilor.base.bean.abs.DeviceChannel;

/**
 * 通道信息
 *
 */
public class ChannelInfo
{

    private DeviceChannel channel;

    private String        label;

    private int           id;

    public ChannelInfo()
    {
    }

    public void setChannel(DeviceChannel channel)
    {
        this.channel = channel;
    }

    public String getChannelUrl()
    {
        // Returns null when no channel has been set, instead of throwing.
        return channel == null ? null : channel.getAvatarUrl();
    }

    public String getChannelName()
    {
        return channel == null ? null : channel.getName();
    }

    public int getId()
    {
        return id;
    }

    public ChannelInfo(DeviceChannel channel, String label, int id)
    {
        // The no-argument constructor does nothing, so this call adds no state beyond the three
        // assignments.
        this();
        this.channel = channel;
        this.label = label;
        this.id = id;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setId(int id)
    {
        this.id = id;
    }
}
