package com.peldatro.moran.processor.dating.evaluate;

import java.util.List;

/**
 * A rating of another user after a date: the attendance choice (broke), the head-image choice
 * (real_image), whether it moved the rater (touched, 0/1) and the impression tags.
 */
public class MoEvaluateInputInfo {
	private long uid;
	private int broke;
	private int real_image;
	private int touched;
	private List<String> tags;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getBroke() {
		return broke;
	}

	public void setBroke(int broke) {
		this.broke = broke;
	}

	public int getReal_image() {
		return real_image;
	}

	public void setReal_image(int real_image) {
		this.real_image = real_image;
	}

	public int getTouched() {
		return touched;
	}

	public void setTouched(int touched) {
		this.touched = touched;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
