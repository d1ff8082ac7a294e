/*
 * Image resource of type 0 that can remember an "original" flag in its JSON. When that flag is
 * off, the upload step sends a resized, rotation-corrected copy. When it is on, the local file is
 * sent unchanged. It never produces a thumbnail, so the upload flow goes straight to the resource
 * itself.
 */
package com.belvilor.ryb.d.p.media;

import android.graphics.Bitmap;

import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ViewCaptureUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 图片资源
 *
 */
public class ImageResource extends MediaResource {

	/**
	 * Stored under the JSON key "org". It decides whether loadUploadData returns null, meaning
	 * upload the file, or compressed bytes.
	 */
	private boolean	original	= false;

	public ImageResource() {
		super();
	}

	public ImageResource(String localPath) {
		super(localPath, 0);
	}

	@Override
	public void readFromJson(JSONObject json) {
		super.readFromJson(json);

		// A missing "org" key reads as false, so records without it are compressed on upload.
		if (json != null) {
			setOriginal(json.optBoolean("org"));
		}
	}

	@Override
	public JSONObject writeToJson() {
		JSONObject json = super.writeToJson();

		try {
			json.put("org", original);
		}
		catch (JSONException e) {
			Logger.logException(e);
		}

		return json;
	}

	public void setOriginal(boolean original) {
		this.original = original;
	}

	@Override
	protected boolean createThumbnail() {
		return false;
	}

	@Override
	protected byte[] loadUploadData() {
		if (original) {
			return null;
		}

		// The bitmap is decoded at a size bounded by 1600×1600, rotated, then encoded at quality
		// 100.
		return compressImage(1600, 1600, 100);
	}

	private byte[] compressImage(int width, int height, int quality) {
		// The rotation degree is read from the file before decoding so that the decoded bitmap can
		// be turned upright.
		int degree = ViewCaptureUtils.readRotationDegree(getLocalPath());

		Bitmap bitmap = ViewCaptureUtils.decodeSampledBitmap(getLocalPath(), width, height);
		bitmap = ViewCaptureUtils.rotateBitmap(bitmap, degree);

		return ViewCaptureUtils.bitmapToBytes(bitmap, quality);
	}

}
