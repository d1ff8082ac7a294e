/*
 * Reads the about-us reply fields (company info, hotline, email, website) from JSON into read-only
 * getters.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui.settings;

import lib.common.base.data.json.JsonArrayUtils;

import org.json.JSONObject;

/**
 * 关于我们：公司简介、客服热线、邮箱、网址（ABOUT_INFO 应答）
 */
public class AboutInfo extends JsonArrayUtils {

    private String companyInfo;

    private String hotline;

    private String email;

    private String webSite;

    public String getCompanyInfo() {
        return companyInfo;
    }

    public String getHotline() {
        return hotline;
    }

    public String getEmail() {
        return email;
    }

    public String getWebSite() {
        return webSite;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {
            // optString gives an empty string for a missing key, so after a parse no field is
            // null; before any parse they are null, and fromJson(null) leaves them unchanged.
            companyInfo = json.optString("companyInfo");
            hotline = json.optString("hotline");
            email = json.optString("email");
            webSite = json.optString("webSite");
        }
    }
}
