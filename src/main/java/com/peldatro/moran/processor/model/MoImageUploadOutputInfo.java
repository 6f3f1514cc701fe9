/*
 * Holds the parsed upload answer: succ, an error on failure, and the stored image's id inside
 * data.
 */
package com.peldatro.moran.processor.model;

/**
 * Answer of /api/image/upload: {"succ":"1","data":{"image_id":"..."}}.
 */
public class MoImageUploadOutputInfo {
	private String succ;
	private MoErrorModel error;
	private ImageData data;

	public String getSucc() {
		return succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public ImageData getData() {
		return data;
	}

	/**
	 * The stored image.
	 */
	public static class ImageData {
		/**
		 * This id is what a profile UserImage later carries as its id.
		 */
		private String image_id;

		public String getImage_id() {
			return image_id;
		}
	}
}
