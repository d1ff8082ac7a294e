/*
 * Background upload of one MediaResource, run as a chain of runnables on the shared TaskExecutor.
 * onAllSubTasksDone checks the local file, then starts the thumbnail step. If the resource
 * produced a thumbnail, it is uploaded first, and its success triggers the resource upload.
 * Otherwise the resource is uploaded straight away. A successful resource upload triggers the
 * notify step, which reports the accumulated ResourceInfo through ResNotifyMessage. The
 * SubmitCallback turns the reply into the final status. Any failed upload marks the task FAILED.
 * The task persists its resource and delete flag to JSON so it can be rebuilt from a TreeTask
 * record.
 */
package com.belvilor.ryb.d.p.media;

import android.content.Context;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.asynctask.AsyncSubTask;
import com.belvilor.app.core.asynctask.TaskStatus;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.db.TreeTask;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.model.resource.ResourceNames;
import com.belvilor.app.oss.OssUploader;
import com.belvilor.app.oss.UploadCallback;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;
import lib.common.base.util.StringUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.platform.info.InfoManager;
import lib.common.base.model.PhotoInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传子任务
 */
public class UploadTask extends AsyncSubTask {

	private MediaResource					resource;

	/**
	 * Set only by the two-argument constructor or from the "del" key. It is acted on only after
	 * the server replies with status 0.
	 */
	private boolean							deleteAfter	= false;

	/**
	 * Shared across steps: the thumbnail success stores the thumb URL here, the resource success
	 * stores the URL, and the notify step adds type and name before sending.
	 */
	private ResourceInfo					message		= new ResourceInfo();

	private OssUploader						uploader	= OssUploader.getInstance();

	/**
	 * Created lazily on the first notify and reused afterwards. stop() stops it and clears it.
	 */
	private ResNotifyMessage				notifyMessage;

	/**
	 * 生成缩略图并上传
	 */
	private Runnable						thumbnailTask		= new Runnable() {

																@Override
																public void run() {
																	// When createThumbnail returns true, the thumbnail
																	// upload must succeed before the resource upload
																	// starts, because UploadProgressListener(true) calls
																	// postUpload on success.
																	if (resource.createThumbnail()) {
																		Logger.debug("generate thumbnail finished.");
																		// A thumbnail file path takes precedence over
																		// in-memory bytes. Bytes are used only when no path
																		// is set.
																		if (!StringUtils.isEmpty(resource.getThumbPath())) {
																			Logger.debug("upload thumbnail by path.");

																			// 缩略图已有文件，直接按文件上传
																			uploader.uploadFile(resource.getThumbPath(), resource.getThumbSnapName(),
																					new UploadProgressListener(true));
																		}
																		else if (resource.getThumbData() != null) {
																			Logger.debug("upload thumbnail by data.");
																			uploader.uploadBytes(resource.getThumbData(), resource.getThumbSnapName(), "image/jpeg",
																					new UploadProgressListener(true));
																		}
																		else {
																			Logger.error("cannot upload thumbnail by aether.");
																			changeStatus(TaskStatus.FAILED, null);
																		}
																	}
																	else {
																		// Types that do not make a thumbnail skip directly
																		// to the resource upload, leaving the message's
																		// thumb URL unset.
																		Logger.debug("thumbnail not need, so upload resource.");
																		postUpload();
																	}
																}
															};

	/**
	 * 上传资源内容
	 */
	private Runnable						resourceTask		= new Runnable() {

																@Override
																public void run() {
																	try {
																		// This is the resource content
																		// itself. Non-original images return recompressed
																		// bytes, and null means upload the local file.
																		byte[] data = resource.loadUploadData();
																		if (data == null) {
																			// Null data means the local file itself is sent.
																			// Type 2 goes through the resumable uploader, and
																			// every other type through the plain file upload.
																			if (resource.getType() == 2) {
																				uploader.resumableUpload(resource.getLocalPath(), resource.getRemotePath(), new UploadProgressListener(false));
																			}
																			else {
																				// 直接按文件上传
																				uploader.uploadFile(resource.getLocalPath(), resource.getRemotePath(), new UploadProgressListener(false));
																			}
																		}
																		else {
																			// Returned bytes, for example a recompressed image,
																			// are uploaded under the remote path with the MIME
																			// type chosen from the type code.
																			uploader.uploadBytes(data, resource.getRemotePath(), resource.getMimeType(), new UploadProgressListener(false));
																		}
																	}
																	catch (Exception e) {
																		Logger.logException(e);
																		changeStatus(TaskStatus.FAILED, "upload fail.");
																	}
																}
															};

	/**
	 * 回报上传结果
	 */
	private Runnable						notifyTask			= new Runnable() {

																@Override
																public void run() {
																	if (notifyMessage == null) {
																		notifyMessage = new ResNotifyMessage();
																		notifyMessage.setCallback(new SubmitCallback());
																	}

																	message.setType(resource.getType());
																	message.setName(resource.getFolderPath());
																	// hasThumbnail() is passed as the original argument,
																	// so a type-2 resource flagged as having a thumbnail
																	// is reported with transFlag 0.
																	notifyMessage.sendResource(message, resource.hasThumbnail());
																}
															};

	/**
	 * 
	 * 构造函数
	 * 
	 * @param resource
	 *            待上传的资源
	 * @param delete
	 *            上传成功后是否删除本地文件
	 */
	public UploadTask(MediaResource resource, boolean delete) {
		// Delegates to the one-argument constructor first so that resource is set before the flag.
		this(resource);
		deleteAfter = delete;
	}

	/**
	 * 
	 * 构造函数
	 * 
	 * @param resource
	 *            待上传的资源
	 */
	public UploadTask(MediaResource resource) {
		super(257);

		this.resource = resource;
	}

	/**
	 * 
	 * 构造函数 - 反序列化
	 * 
	 * @param json
	 *            持久化的任务记录
	 */
	public UploadTask(TreeTask json) {
		super(json);
	}

	private void postNotify() {
		Logger.callerInfo();
		TaskExecutor.getInstance().execute(notifyTask);
	}

	private void postUpload() {
		Logger.callerInfo();
		TaskExecutor.getInstance().execute(resourceTask);
	}

	private void postThumbnail() {
		Logger.callerInfo();
		TaskExecutor.getInstance().execute(thumbnailTask);
	}

	@Override
	protected void writeToJson(JSONObject json) throws JSONException {
		super.writeToJson(json);

		// The resource is nested under "res" so that readFromJson can rebuild the matching
		// subclass from its "type".
		json.putOpt("res", resource.writeToJson());
		json.put("del", deleteAfter);
	}

	@Override
	protected void readFromJson(JSONObject json) {
		super.readFromJson(json);

		deleteAfter = json.optBoolean("del", false);
		JSONObject jRes = json.optJSONObject("res");
		if (jRes != null) {
			int type = jRes.optInt("type");
			// Type 1 gives audio and type 2 gives video. Any other value, including a missing type
			// read as 0, gives an image.
			switch (type) {
				case 1:
					resource = new AudioResource();
					break;
				case 2:
					resource = new VideoResource();
					break;
				default:
					resource = new ImageResource();
					break;
			}

			// The subclass reads its own extra keys, such as "org" for images, after the base
			// fields.
			resource.readFromJson(jRes);
		}
	}

	@Override
	protected void onAllSubTasksDone() {
		Logger.callerInfo();

		// A missing local file fails the task with the code string "7120" before anything is
		// uploaded.
		if (!FileUtils2.fileExists(resource.getLocalPath())) {
			changeStatus(TaskStatus.FAILED, Integer.toString(7120));
			return;
		}

		InfoManager.getInstance().ensureRegistered();

		postThumbnail();
	}

	@Override
	public void stop() {
		super.stop();

		// Stopping the notify message and clearing it means a restarted notify step builds a new
		// message and callback.
		if (notifyMessage != null) {
			notifyMessage.stop();
			notifyMessage = null;
		}
	}

	@Override
	public String getContent() {
		int type = resource.getType();
		// Only types 0 and 2 expose a content URL, built from the local path. Other types return
		// null.
		if (type == 0 || type == 2) {
			return resource.getUrl();
		}

		return null;
	}

	@Override
	public String getName() {
		String name = super.getName();
		// The display name is built once from the upload label plus the type's display name, then
		// stored with setName so later calls reuse it.
		if (StringUtils.isEmpty(name)) {
			Context context = AppEnvInitializer.getInstance().getContext();
			name = context.getString(R.string.common_text_upload).concat(ResourceNames.getDisplayName(context, resource.getType()));
			setName(name);
		}

		return name;
	}

	public PhotoInfo getMediaInfo() {
		return resource;
	}

	private class UploadProgressListener extends UploadCallback {

		boolean thumbnail;

		/**
		 * 构造函数
		 */
		UploadProgressListener(boolean thumbnail) {
			this.thumbnail = thumbnail;
		}

		@Override
		public void onProgressChanged(String uri, double percentComplete) {
			// Thumbnail progress is scaled by 0.1, and resource progress by 0.9 plus 9. For
			// example, 50 becomes 5 for a thumbnail and 54 for the resource.
			double weight = percentComplete;
			if (thumbnail) {
				weight *= 0.1;
			}
			else {
				weight *= 0.9;
				weight += 9;
			}

			updateProgress((int)weight);
		}

		@Override
		public void onUploadSucceeded(String uri) {
			// The thumbnail's URI becomes the preview URL and starts the resource upload. The
			// resource's URI becomes the main URL and starts the notify step.
			if (thumbnail) {
				message.setThumbUrl(uri);
				postUpload();
			}
			else {
				message.setUrl(uri);
				postNotify();
			}
		}

		@Override
		public void onUploadFailed(String errorInfo) {
			// Either upload failing fails the whole task with no detail, and no later step is
			// posted.
			changeStatus(TaskStatus.FAILED, null);
		}

	}

	private class SubmitCallback implements CancelableTask.ResponseCallback<ResourceInfo> {

		@Override
		public void onResponse(int status, ResourceInfo body) {
			// On status 0 the server's ResourceInfo gets the local seq and description before it
			// becomes the success result. Any other status fails the task with that status as
			// text.
			if (status == 0) {
				body.setSeq(resource.getSeq());
				body.setDesc(resource.getDesc());

				changeStatus(TaskStatus.SUCCESS, body);

				// 上传成功后，删除本地源文件
				if (deleteAfter) {
					resource.deleteFiles();
				}
			}
			else {
				changeStatus(TaskStatus.FAILED, Integer.toString(status));
			}
		}
	}

}
