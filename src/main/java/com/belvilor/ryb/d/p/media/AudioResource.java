/*
 * Audio resource of type 1 with no thumbnail step, so the upload step sends its local file
 * unchanged.
 */
package com.belvilor.ryb.d.p.media;

/**
 * 
 * 录音资源
 *
 */
public class AudioResource extends MediaResource {

	public AudioResource() {
		super();
	}

	public AudioResource(String localPath) {
		super(localPath, 1);
	}

	@Override
	protected byte[] loadUploadData() {
		return null;
	}

	@Override
	protected boolean createThumbnail() {
		return false;
	}
}
