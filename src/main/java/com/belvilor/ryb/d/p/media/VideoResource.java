/*
 * Video resource of type 2 whose thumbnail is a frame taken from the local file. The frame is held
 * as JPEG bytes and uploaded ahead of the unchanged video file.
 */
package com.belvilor.ryb.d.p.media;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.belvilor.app.utils.ui.ViewCaptureUtils;

/**
 * 
 * 视频资源
 *
 */
public class VideoResource extends MediaResource {

	public VideoResource() {
		super();
	}

	public VideoResource(String localPath) {
		super(localPath, 2);
	}

	/**
	 * The hasThumbnail flag is later sent as the notify message's original argument.
	 */
	public VideoResource(String localPath, boolean hasThumbnail) {
		this(localPath);

		setHasThumbnail(hasThumbnail);
	}

	@Override
	protected boolean createThumbnail() {
		// Always returns true, so the upload flow always tries the thumbnail step. The bytes are
		// encoded at quality 50 and left in thumbData for the byte upload.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(getLocalPath(), 2);
		setThumbData(ViewCaptureUtils.bitmapToBytes(bitmap, 50));
		return true;
	}

	@Override
	protected byte[] loadUploadData() {
		return null;
	}
}
