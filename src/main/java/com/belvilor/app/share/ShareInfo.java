/*
 * Carries what to share: title, text, target link, and an image given either as a Bitmap or as a
 * file path, plus a ShareType that defaults to LINK. Most setters return this for chaining, but
 * setImagePath and setBitmap return void, so either one ends a chain.
 */
package com.belvilor.app.share;

import android.graphics.Bitmap;

public class ShareInfo {


    private ShareType type = ShareType.LINK;

    private String targetUrl;
    private String text;
    private String title;
    private String imagePath;
    /**
     * When set, UmengSharer attaches this instead of imagePath.
     */
    private Bitmap bitmap;

    public ShareInfo setType(ShareType type) {

        this.type = type;
        return this;
    }

    public Bitmap getBitmap() {

        return bitmap;
    }

    public ShareInfo setTargetUrl(String targetUrl) {

        this.targetUrl = targetUrl;
        return this;
    }

    public ShareType getType() {

        return type;
    }


    public String getTargetUrl() {

        return targetUrl;
    }

    public String getTitle() {

        return title;
    }

    public String getText() {

        return text;
    }

    public void setImagePath(String imagePath) {

        this.imagePath = imagePath;
    }

    public String getImagePath() {

        return imagePath;
    }

    public ShareInfo setTitle(String title) {

        this.title = title;
        return this;
    }

    public ShareInfo setText(String text) {

        this.text = text;
        return this;
    }


    public void setBitmap(Bitmap bitmap) {

        this.bitmap = bitmap;
    }

    public enum ShareType {
        VIDEO,
        CONTENT,
        LINK,
        IMG
    }
}
