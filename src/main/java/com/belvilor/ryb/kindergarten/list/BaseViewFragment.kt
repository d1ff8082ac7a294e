/*
 * Builds the fragment's view in code instead of from a layout. onCreateView handles the activity
 * intent first, then asks the subclass for its view, and passes that view to initViews before
 * returning it.
 */
package com.belvilor.ryb.kindergarten.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvilor.app.core.base.PlaceHolderFragment

/**
 * Fragment基类：不使用布局资源，内容视图由子类创建
 */
internal abstract class BaseViewFragment : PlaceHolderFragment() {

    override fun getLayoutResId(): Int = 0             // 无效的布局

    abstract fun createContentView(): View

    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?,
            bundle: Bundle?): View {
        handleIntent(activity.intent)

        val contentView = createContentView()
        initViews(contentView)
        return contentView
    }
}
