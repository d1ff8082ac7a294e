/*
 * Groups videos that share one media bucket and orders them newest first. sortFolders compares
 * folders by their first video only, so sortVideos must run on each folder before the folders are
 * sorted. Otherwise the folder order depends on whichever video happens to be first.
 */
package com.belvilor.app.plugin.video.select;

import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @description 视频文件夹分组
 */
public class VideoFolder {

    /**
     * 文件夹id
     */
    String            bucketId;

    /**
     * 文件夹名字
     */
    String            bucketName;

    /**
     * 视频列表(根据时间降序)
     */
    List<VideoItem>   videos;

    /**
     * 
     * <构造函数>
     * 
     * @param bucketId
     */
    VideoFolder(String bucketId) {
        this.bucketId = bucketId;
        videos = new ArrayList<VideoItem>();
    }

    /**
     * 按视频添加时间降序排序
     */
    void sortVideos() {
        Collections.sort(videos, new Comparator<VideoItem>() {

            @Override
            public int compare(VideoItem lhs, VideoItem rhs) {
                long time0 = lhs.getDateAdded();
                long time1 = rhs.getDateAdded();

                // The reversed comparison gives descending order: for added times 100 and 200 it
                // returns 1, so the video added at 200 comes first.
                return time0 < time1 ? 1 : (time0 == time1 ? 0 : -1);
            }
        });
    }

    /**
     * <按视频时间降序排序>
     * 
     * @param folders
     */
    static void sortFolders(List<VideoFolder> folders) {
        if (CollectionUtils.size(folders) == 0) {
            return;
        }

        Collections.sort(folders, new Comparator<VideoFolder>() {

            @Override
            public int compare(VideoFolder f0, VideoFolder f1) {
                // 理论上不会出现这种情况
                if (f0.videos.isEmpty()) {
                    return -1;
                }
                if (f1.videos.isEmpty()) {
                    return -1;
                }

                // Index 0 is the newest video once sortVideos has run, so folders end up ordered
                // by their most recent addition.
                long time0 = f0.videos.get(0).getDateAdded();
                long time1 = f1.videos.get(0).getDateAdded();

                return time0 < time1 ? 1 : (time0 == time1 ? 0 : -1);
            }
        });
    }
}
