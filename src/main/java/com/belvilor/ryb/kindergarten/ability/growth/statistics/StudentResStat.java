/*
 * A student with photo and video counts, read from and written to "photoCount" and "videoCount";
 * missing counts read as 0. sortByScore orders lists of these by a weighted score, and the groups
 * and the growth summary request both use it.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.user.Student;

/**
 * 学生资源统计model
 *
 */
public class StudentResStat extends Student {

    private int photoCount;

    private int videoCount;

    /**
     * 根据积分从小到大排序
     *
     * @param items 列表
     */
    public static void sortByScore(List<? extends StudentResStat> items) {

        // A null list is left untouched.
        if (items != null) {
            Collections.sort(items, new Comparator<StudentResStat>() {

                private int score(StudentResStat stat) {
                    // Videos weigh 3 and photos 2: 3 photos and 1 video score 3*2 + 1*3 = 9.
                    return stat.getPhotoCount() * 2 + stat.getVideoCount() * 3;
                }

                @Override
                public int compare(StudentResStat lhs, StudentResStat rhs) {
                    // A lower score sorts first, so a student scoring 9 comes before one scoring
                    // 12.
                    return score(lhs) - score(rhs);
                }
            });
        }
    }

    public int getVideoCount() {
        return videoCount;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        try {
            object.put("photoCount", getPhotoCount());
            object.put("videoCount", getVideoCount());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return object;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        if (jsonObject != null) {
            setPhotoCount(jsonObject.optInt("photoCount"));
            setVideoCount(jsonObject.optInt("videoCount"));
        }
    }
}
