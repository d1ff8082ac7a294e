/*
 * Upload task for deleting a game completion: it passes the delete message and the "completeId"
 * key, the key CompletionItem also uses for its id.
 */
package com.belvilor.ryb.kindergarten.parentage.completion;

import com.belvilor.ryb.publish.UploadTask;

/**
 * 游戏完成删除控制器
 */
public class CompletionDeleteMessage extends UploadTask {

    /** 消息: 游戏完成删除 */
    public static final String DELETE_MESSAGE = "MSG_PARENTAGE_COMPLETION_DEL";

    public CompletionDeleteMessage() {
        super(DELETE_MESSAGE, "completeId");
    }
}
