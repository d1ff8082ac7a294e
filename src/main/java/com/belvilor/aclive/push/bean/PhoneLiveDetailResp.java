/*
 * Parses the live-detail response. fromJson reads three counters, and it keeps the video and
 * liveInfo objects raw in Part holders until copyTo hands them to a PushPlayBean. Both Part
 * instances are final and reused, so their getters are safe to call before parsing, and each parse
 * only replaces the json inside them.
 */
package com.belvilor.aclive.push.bean;

import com.belvilor.base.json.BaseResponse;

import org.json.JSONObject;

/**
 * 手机直播详情应答：直播状态、观看人数、点赞数，以及视频信息（video）和直播信息（liveInfo，带播放地址）
 */
public class PhoneLiveDetailResp extends BaseResponse {

    /** 应答里的一段播放内容，copyTo 交给目标按它自己的键读取 */
    public static class Part {

        private JSONObject json;

        /**
         * While the part holds no object, copyTo does nothing and leaves the target unchanged.
         */
        public void copyTo(PushPlayBean target) {
            if (null != json) {
                target.fromJson(json);
            }
        }
    }

    private int status;
    private int playPersonCount;
    private int praiseCount;
    private final Part video = new Part();
    private final Part liveInfo = new Part();

    public int getStatus() {
        return status;
    }

    public int getPlayPersonCount() {
        return playPersonCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public Part getVideo() {
        return video;
    }

    public Part getLiveInfo() {
        return liveInfo;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (null != json) {
            // Each counter keeps its current value when the key is missing or not numeric, so a
            // response without it does not reset the counter to zero.
            status = json.optInt("status", status);
            playPersonCount = json.optInt("playPersonCount", playPersonCount);
            praiseCount = json.optInt("praiseCount", praiseCount);
            // A missing or non-object video or liveInfo sets the part back to null, and copyTo on
            // that part then does nothing.
            video.json = json.optJSONObject("video");
            liveInfo.json = json.optJSONObject("liveInfo");
        }
    }
}
