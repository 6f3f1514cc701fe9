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

	public MoErrorModel getError() {
		return error;
	}

	public List<MoUserModel> getData() {
		return data;
	}

	public String getCursor() {
		return cursor;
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

		public String getNickname() {
			return nickname;
		}

		public int getSex() {
			return sex;
		}

		public String getImage() {
			return image;
		}

		public String getDistance() {
			return distance;
		}

		public String getActive() {
			return active;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
