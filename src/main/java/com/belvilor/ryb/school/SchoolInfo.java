package com.belvilor.ryb.school;

import android.net.Uri;
import android.support.annotation.NonNull;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.ryb.R;

import lib.common.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校信息
 * 
 *
 */
public class SchoolInfo extends ListItem implements Comparable<SchoolInfo> {

	/**
	 * 默认Logo
	 */
	public static final String DEFAULT_LOGO = "logo";

	/**
	 * 学校id
	 */
	private String schoolId;

	/**
	 * 学校名称
	 */
	private String schoolName;

	/**
	 * 匿名名称
	 */
	private String anonymousName;

	/**
	 * 学校logo图片
	 */
	private String logoUrl;

	/**
	 * 启动页地址
	 */
	private String startUrl;

	/**
	 * BPC地址
	 */
	private String bpcServerUrl;

	/**
	 * BPC https地址
	 */
	private String bpcHttpsServerUrl;

	/**
	 * 官网
	 */
	private String webSiteUrl;

	/**
	 * 排序
	 */
	private int sort;

	@Override
	public void fromJson(JSONObject json) {
		// The base class parses its own fields first; with a null json the method then returns and
		// leaves every field here unchanged.
		super.fromJson(json);

		if (json == null)
			return;

		// optString returns an empty string for a missing key, so a parsed school has "" rather
		// than null in any field the server left out.
		setSchoolId(json.optString("schoolId"));
		setSchoolName(json.optString("schoolName"));
		setAnonymousName(json.optString("anonymousName"));
		setLogoUrl(json.optString("logoUrl"));
		setStartUrl(json.optString("startUrl"));
		setWebSiteUrl(json.optString("webSiteUrl"));
		setBpcServerUrl(json.optString("bpcServerUrl"));
		setBpcHttpsServerUrl(json.optString("bpcHttpsServerUrl"));
		// A missing or non-numeric sort becomes 0, which places that school among the first after
		// sorting.
		this.sort = json.optInt("sort");
	}

	/**
	 * 设置anonymousName
	 * 
	 * @param anonymousName
	 *            准备设置的anonymousName
	 */
	public void setAnonymousName(String anonymousName) {
		this.anonymousName = anonymousName;
	}

	/**
	 * 设置bpcHttpsServerUrl
	 * 
	 * @param bpcHttpsServerUrl
	 *            准备设置的bpcHttpsServerUrl
	 */
	public void setBpcHttpsServerUrl(String bpcHttpsServerUrl) {
		this.bpcHttpsServerUrl = bpcHttpsServerUrl;
	}

	/**
	 * 设置bpcServerUrl
	 * 
	 * @param bpcServerUrl
	 *            准备设置的bpcServerUrl
	 */
	public void setBpcServerUrl(String bpcServerUrl) {
		this.bpcServerUrl = bpcServerUrl;
	}

	/**
	 * 设置启动页地址
	 * 
	 * @param startUrl
	 *            启动页地址
	 */
	public void setStartUrl(String startUrl) {
		this.startUrl = startUrl;
	}

	/**
	 * 设置logoUrl
	 * 
	 * @param logoUrl
	 *            准备设置的logoUrl
	 */
	public void setLogoUrl(String logoUrl) {
		boolean drawableImg = !StringUtils.isEmpty(logoUrl) && logoUrl.startsWith("drawable://");
		this.logoUrl = drawableImg ? DEFAULT_LOGO : logoUrl;
	}

	/**
	 * 设置schoolId
	 * 
	 * @param schoolId
	 *            准备设置的schoolId
	 */
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	@Override
	public String getId() {
		// The school id doubles as the list item id, so isValid and any id-based lookup use
		// schoolId.
		return this.schoolId;
	}

	/**
	 * 设置schoolName
	 * 
	 * @param schoolName
	 *            准备设置的schoolName
	 */
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	/**
	 * 设置官网
	 * 
	 * @param webSiteUrl
	 *            官网地址
	 */
	public void setWebSiteUrl(String webSiteUrl) {
		this.webSiteUrl = webSiteUrl;
	}

	/**
	 * 获取anonymousName
	 * 
	 * @return anonymousName
	 */
	public String getAnonymousName() {
		return anonymousName;
	}

	/**
	 * 获取bpcHttpsServerUrl
	 * 
	 * @return bpcHttpsServerUrl
	 */
	public String getBpcHttpsServerUrl() {
		return bpcHttpsServerUrl;
	}

	/**
	 * 获取安全BPC服务地址
	 * 
	 * @return 获取安全BPC服务地址
	 */
	@Deprecated
	public String getSecureBpcServerUrl() {
		if (StringUtils.nullToEmpty(bpcServerUrl).length() > 7) {
			return "https://" + bpcServerUrl.substring(7)
					.replace("8080", "8443");
		}

		return bpcServerUrl;
	}

	/**
	 * 获取bpcServerUrl
	 * 
	 * @return bpcServerUrl
	 */
	public String getBpcServerUrl() {
		return bpcServerUrl;
	}

	/**
	 * 获取启动页地址
	 * 
	 * @return 启动页地址
	 */
	public String getStartUrl() {
		return startUrl;
	}

	/**
	 * 获取logoUrl
	 * 
	 * @return logoUrl
	 */
	public String getLogoUrl() {
		// A server value of literally "logo" also matches here and resolves to the bundled logo.
		if (DEFAULT_LOGO.equals(StringUtils.nullToEmpty(logoUrl))) {
			return UrlUtils.drawableUrl(R.drawable.logo);
		}

		return logoUrl;
	}

	/**
	 * 获取BPC地址的主机名
	 *
	 * @return 主机名，地址为空或无效时为null
	 */
	public String getHost() {
		// nullToEmpty keeps null out of Uri.parse; an empty or host-less address gives a null
		// host.
		return Uri.parse(StringUtils.nullToEmpty(bpcServerUrl)).getHost();
	}

	/**
	 * 获取BPC地址的端口
	 *
	 * @return 端口，地址未写端口时为-1
	 */
	public int getPort() {
		return Uri.parse(StringUtils.nullToEmpty(bpcServerUrl)).getPort();
	}

	/**
	 * 获取短编码
	 * <p>
	 * 根据学校名称和学校编号计算
	 * 
	 * @return 短编码
	 */
	public String getShortCode() {
		// An id of fewer than 8 characters gives "". Otherwise the last six characters are
		// appended to the name: name "A" with id "SCH0012345" gives "A012345", and a null name
		// gives only "012345".
		if (schoolId == null || schoolId.length() < 8) {
			return "";
		}

		return StringUtils.nullToEmpty(schoolName) + schoolId.substring(schoolId.length() - 6);
	}

	/**
	 * 获取schoolName
	 * 
	 * @return schoolName
	 */
	public String getSchoolName() {
		return schoolName;
	}

	/**
	 * 获取官网
	 * 
	 * @return 官网
	 */
	public String getWebSiteUrl() {
		return webSiteUrl;
	}

	/**
	 * 是否有效
	 * 
	 * @return 是否有效
	 * @remark id和bpcUrl不为空就有效
	 */
	public boolean isValid() {
		// isEmpty covers both the "" left by fromJson and a null left by the setters.
		return !StringUtils.isEmpty(getId()) && !StringUtils.isEmpty(getBpcServerUrl());
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();

		try {
			// putOpt skips null values, so unset fields are left out of the JSON rather than
			// written as null.
			json.putOpt("schoolId", getId());
			json.putOpt("schoolName", getSchoolName());
			json.putOpt("anonymousName", getAnonymousName());
			// The resolved logo URL is written, not the DEFAULT_LOGO marker.
			json.putOpt("logoUrl", getLogoUrl());
			json.putOpt("startUrl", getStartUrl());
			json.putOpt("webSiteUrl", getWebSiteUrl());
			json.putOpt("bpcServerUrl", getBpcServerUrl());
			json.putOpt("bpcHttpsServerUrl", getBpcHttpsServerUrl());
			json.put("sort", this.sort);
		}
		catch (JSONException e) {
			Logger.logException(e);
		}

		return json;
	}

	@Override
	public int compareTo(@NonNull SchoolInfo another) {
		// Lower sort values come first. Collections.sort is stable, so schools with equal sort
		// values keep their incoming order.
		return this.sort - another.sort;
	}
}
