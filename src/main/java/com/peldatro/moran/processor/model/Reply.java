package com.peldatro.moran.processor.model;

/**
 * One reply to an invitation, in the detail answer's reply_list and in /api/dating/reply_list.
 */
public class Reply {
	private long uid;
	private String nickname;
	private int sex;// 0 female, 1 male
	private String image;
	private String content;
	private String ctime;// display text of the reply time

	public long getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}

	public String getCtime() {
		return ctime;
	}
}
