package com.belvilor.app.praise;

/**
 * 可点赞接口
 * 
 */
public interface Praisable
{
    /**
     * 是否已点赞
     * 
     * @return
     */
    boolean isPraised();

    /**
     * 点赞数
     * 
     * @return
     */
    int getPraiseCount();

    /**
     * 用户ID
     * 
     * @return
     */
    String getUserId();
}
