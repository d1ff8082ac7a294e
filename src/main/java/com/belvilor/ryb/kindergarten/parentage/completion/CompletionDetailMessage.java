/*
 * Presenter that loads one game completion's detail using the detail message, with CompletionItem
 * as the type its results take.
 */
package com.belvilor.ryb.kindergarten.parentage.completion;

import com.belvilor.ryb.publish.PublishedInfoPresenter;

/**
 * 游戏完成详情加载器
 */
public class CompletionDetailMessage extends PublishedInfoPresenter<CompletionItem> {

    /** 消息: 游戏完成详情 */
    public static final String DETAIL_MESSAGE = "MSG_PARENTAGE_COMPLETION_DETAIL";

    public CompletionDetailMessage() {
        super(DETAIL_MESSAGE, CompletionItem.class);
    }
}
