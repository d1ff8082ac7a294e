/*
 * Publish form page that inflates the shared form layout and places the subclass's getItemLayout
 * inside its description area. It also keeps the toolbar config the parent creates, so MediaLimit
 * can change the photo limit on that same object.
 */
package com.belvilor.ryb.kindergarten.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.view.PublishToolBar;

/**
 * 发布表单页面：公共的媒体选择区和工具栏，上方的描述区由getItemLayout()提供。
 */
public abstract class RecyclerListFragment<T extends PublishedInfo> extends PublishFragment<T> {

    /** 媒体选择区：子类在 initViews 之后可调整照片数量上限，下次打开相册时生效 */
    protected final MediaLimit adapter = new MediaLimit();

    /** 工具栏使用的配置（工具栏持有同一个对象） */
    private PublishToolBar.ToolBarConfig toolBarConfig;

    /** 描述区布局 */
    public abstract int getItemLayout();

    @Override
    protected PublishToolBar.ToolBarConfig createToolBarConfig() {
        // The config is remembered here; the toolbar holds this same instance, so later changes
        // through MediaLimit reach it.
        toolBarConfig = super.createToolBarConfig();
        return toolBarConfig;
    }

    public class MediaLimit {

        /** 照片最多可选 maxCount 张 */
        public void setMaxCount(int maxCount) {
            // toolBarConfig is null until createToolBarConfig has run, so calling setMaxCount
            // earlier throws NullPointerException.
            toolBarConfig.maxPhoto = maxCount;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.screens_publish_form;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View root = super.createContentView(inflater, container);
        // The form layout must contain screens_publish_desc as a ViewGroup; the description layout
        // is attached to it directly.
        ViewGroup desc = (ViewGroup) root.findViewById(R.id.screens_publish_desc);
        inflater.inflate(getItemLayout(), desc, true);
        return root;
    }
}
