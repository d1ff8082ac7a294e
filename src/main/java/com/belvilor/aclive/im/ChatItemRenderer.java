package com.belvilor.aclive.im;

import android.view.View;
import android.view.ViewGroup;

/**
 * 消息渲染器
 */
public interface ChatItemRenderer {

    /**
     * @param msg          消息内容
     * @param convertView  view
     * @param parent       parent view
     * @return view with msg content
     */
    View getView(ChannelInfo msg, View convertView, ViewGroup parent);

}
