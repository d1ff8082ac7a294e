/*
 * Base for uploadable media items. It holds the local file path, a type code, an ordering value,
 * an optional description and thumbnail state. From the current account and school it derives the
 * id, the remote folder prefix and the resource name. UploadTask reads getRemotePath,
 * getThumbSnapName, getMimeType and the two abstract hooks to decide what to upload and where.
 * writeToJson and readFromJson round-trip the state. Reading rebuilds the derived names through
 * the same init path as construction.
 */
package com.belvilor.ryb.d.p.media;

import com.belvilor.app.model.resource.ResourceNames;
import com.belvilor.app.oss.OssUploader;
import com.belvilor.app.util.FileUtils2;
import lib.common.base.util.StringUtils;
import sdk.client.core.util.HashUtils;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.platform.info.InfoManager;
import lib.common.base.model.PhotoInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 媒体文件抽象类
 * 
 */
public abstract class MediaResource implements PhotoInfo {

	/**
	 * Built by generateId for new resources, or restored from JSON. It is the first part of both
	 * the folder path and the thumbnail name.
	 */
	private String	id;

	private String	desc;

	private String	localPath;

	/**
	 * Remote prefix computed from the current school id, type and createTime. It is never
	 * serialised, so it is recomputed on every read.
	 */
	private String	remoteName;

	private String	resourceName;

	private int		type;

	private int		seq;

	private String	thumbPath;

	/**
	 * In-memory thumbnail bytes, used by the upload step when thumbPath is empty.
	 */
	private byte[]	thumbData;

	private boolean	hasThumbnail	= false;

	private long	createTime;

	/**
	 * 构造方法，根据图片路径和资源类型生成对象
	 * 
	 * @param localPath
	 *            图片物理存储路径
	 * @param type
	 *            图片资源类型
	 */
	protected MediaResource(String localPath, int type) {
		// createTime is taken before init because init passes it into computeRemoteName.
		init(generateId(), localPath, type, System.currentTimeMillis());
	}

	/**
	 * 
	 * 构造方法，默认构造函数
	 * 
	 */
	public MediaResource() {
	}

	/**
	 * 设置缩略图数据
	 * 
	 * @param thumbData
	 *            缩略图数据
	 */
	public void setThumbData(byte[] thumbData) {
		this.thumbData = thumbData;
	}

	/**
	 * 设置是否有缩略图
	 * 
	 * @param hasThumbnail
	 *            是否有缩略图
	 */
	public void setHasThumbnail(boolean hasThumbnail) {
		this.hasThumbnail = hasThumbnail;
	}

	/**
	 * Type and createTime must be assigned before the two compute calls, because both names depend
	 * on them.
	 */
	private void init(String id, String localPath, int type, long createTime) {
		this.id = id;
		this.type = type;
		this.localPath = localPath;
		this.createTime = createTime;
		this.remoteName = computeRemoteName();
		this.resourceName = computeName();
	}

	private String computeName() {
		return ResourceNames.buildName(localPath, getType());
	}

	private static String generateId() {
		// Requires account info to be available. The MD5 of the account id is passed to the
		// uploader's object-name generator.
		String userId = InfoManager.getInstance().getAccountInfo().getId();
		String hash = HashUtils.md5(userId);

		// 根据用户主键生成唯一id
		return OssUploader.generateObjectName(hash);
	}

	private String computeRemoteName() {
		// The school id is read at call time, so a resource restored under a different school gets
		// a different remote prefix.
		return ResourceNames.buildRemoteName(InfoManager.getInstance().getSchoolInfo().getId(), getType(), createTime);
	}

	/**
	 * 
	 * 删除图片物理文件
	 * 
	 */
	public void deleteFiles() {
		// The local file is always deleted. The thumbnail file is deleted only when a thumbnail
		// path was set.
		FileUtils2.deleteFile(localPath);

		// 删除生成的缩略图
		if (!StringUtils.isEmpty(thumbPath)) {
			FileUtils2.deleteFile(thumbPath);
		}
	}

	/**
	 * 
	 * 预览地址：有缩略图路径时取缩略图，否则取资源本身
	 * 
	 */
	@Override
	public String getPreviewUrl() {
		// After readFromJson a missing "tPath" becomes an empty string, and the isEmpty check
		// covers both null and empty.
		if (StringUtils.isEmpty(getThumbPath())) {
			return getUrl();
		}

		return UrlUtils.fileUrl(getThumbPath());
	}

	@Override
	public String getDesc() {
		return desc;
	}

	public String getId() {
		return id;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String getUrl() {
		return UrlUtils.fileUrl(getLocalPath());
	}

	public String getMimeType() {
		int type = getType();
		// Codes 0, 1 and 2 match the image, audio and video subclasses. Any unlisted code falls
		// back to text/plain.
		switch (type) {
			case 0:
				return "image/jpeg";
			case 2:
				return "media/video";
			case 3:
				return "application/msword";
			case 1:
				return "audio/basic";
			default:
				return "text/plain";

		}
	}

	/**
	 * 
	 * 由id与资源名拼接成的名称
	 * 
	 */
	public String getFolderPath() {
		return StringUtils.concat(id, resourceName);
	}

	/**
	 * 
	 * 获得当前本地文件的路径
	 * 
	 */
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * 
	 * 资源上传到服务端的路径
	 * 
	 */
	public String getRemotePath() {
		// Remote path is remoteName + id + resourceName, and the thumbnail name shares the same
		// remoteName + id prefix.
		return StringUtils.concat(remoteName, getFolderPath());
	}

	/**
	 * 
	 * 资源的排序值
	 * 
	 */
	public int getSeq() {
		return seq;
	}

	/**
	 * 
	 * 设置资源的排序值
	 * 
	 * @param seq
	 *            排序值
	 */
	public void setSeq(int seq) {
		this.seq = seq;
	}

	public byte[] getThumbData() {
		return thumbData;
	}

	/**
	 * 
	 * 生成缩略图名
	 * 
	 */
	public String getThumbSnapName() {
		return StringUtils.concat(remoteName, id, "_snap.jpeg");
	}

	/**
	 * 
	 * 获得缩略图路径
	 * 
	 */
	public String getThumbPath() {
		return thumbPath;
	}

	/**
	 * 
	 * 是否有缩略图
	 * 
	 */
	public boolean hasThumbnail() {
		return hasThumbnail;
	}

	/**
	 * 
	 * 生成缩略图
	 * 
	 */
	protected abstract boolean createThumbnail();

	/**
	 * 
	 * 获取待上传的资源数据，返回null时按文件上传
	 * 
	 */
	protected abstract byte[] loadUploadData();

	@Override
	public JSONObject writeToJson() {
		JSONObject json = new JSONObject();
		try {
			// putOpt omits null strings, while the primitive fields are always written.
			json.putOpt("id", getId());
			json.putOpt("desc", getDesc());
			json.putOpt("path", getLocalPath());
			json.putOpt("tPath", getThumbPath());
			json.put("seq", getSeq());
			json.put("type", getType());
			json.put("cTime", createTime);
			json.put("tc", hasThumbnail());
		}
		catch (JSONException e) {
			Logger.logException(e);
		}

		return json;
	}

	@Override
	public void readFromJson(JSONObject json) {
		if (json != null) {
			// Only id, path, type and cTime feed init. The other fields are then set directly, so
			// the remote and resource names are rebuilt and never read from JSON.
			init(json.optString("id"), json.optString("path"), json.optInt("type"), json.optLong("cTime"));
			desc = json.optString("desc");
			seq = json.optInt("seq");
			thumbPath = json.optString("tPath");
			// Restored from the key "tc", which is written from hasThumbnail().
			hasThumbnail = json.optBoolean("tc");
		}
	}

	/**
	 * 
	 * 设置desc信息
	 * 
	 * @param desc
	 *            描述信息
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
