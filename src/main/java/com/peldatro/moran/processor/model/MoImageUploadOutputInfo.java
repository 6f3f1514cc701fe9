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

	public void setSucc(String succ) {
		this.succ = succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public void setError(MoErrorModel error) {
		this.error = error;
	}

	public ImageData getData() {
		return data;
	}

	public void setData(ImageData data) {
		this.data = data;
	}

	/**
	 * The stored image.
	 */
	public static class ImageData {
		private String image_id;

		public String getImage_id() {
			return image_id;
		}

		public void setImage_id(String image_id) {
			this.image_id = image_id;
		}
	}
}
