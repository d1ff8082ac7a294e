package com.belvilor.ryb.kindergarten.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.publish.PublishedInfo;

/**
 * 发布表单页面：公共的媒体选择区和工具栏，上方的描述区由getItemLayout()提供。
 */
public abstract class RecyclerListFragment<T extends PublishedInfo> extends PublishFragment<T> {

    /** 描述区布局 */
    public abstract int getItemLayout();

    @Override
    protected int getLayoutResId() {
        return R.layout.screens_publish_form;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View root = super.createContentView(inflater, container);
        ViewGroup desc = (ViewGroup) root.findViewById(R.id.screens_publish_desc);
        inflater.inflate(getItemLayout(), desc, true);
        return root;
    }
}
