package com.peldatro.moran.processor.model;

import java.util.List;

/**
 * Answer of /api/dating/applied_list: the applicants of one invitation, a page at a time:
 * {"succ":"1","data":[MoUserModel...],"cursor":"..."}.
 */
public class MoApplyUserListOutputInfo {
	private String succ;
	private MoErrorModel error;
	private List<MoUserModel> data;
	private String cursor;// cursor of the next page, "" when there is no more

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

	public List<MoUserModel> getData() {
		return data;
	}

	public void setData(List<MoUserModel> data) {
		this.data = data;
	}

	public String getCursor() {
		return cursor;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	/**
	 * One applicant.
	 */
	public static class MoUserModel {
		private long uid;
		private String nickname;
		private int sex;// 0 female, 1 male
		private String image;
		private String distance;// display text
		private String active;// display text of the last activity
		private int status;// 0 waiting, 1 accepted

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

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public String getActive() {
			return active;
		}

		public void setActive(String active) {
			this.active = active;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
