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

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
