package com.peldatro.moran.processor.model;

import java.util.List;

/**
 * Answer of /api/personal/followed: {"succ":"1","data":[FollowUser...]}.
 */
public class MoFollowListOutputInfo {
	private String succ;
	private MoErrorModel error;
	/**
	 * There is no cursor field here, unlike the paged lists, so the answer carries no next page.
	 */
	private List<FollowUser> data;

	public String getSucc() {
		return succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public List<FollowUser> getData() {
		return data;
	}

	/**
	 * One user I follow.
	 */
	public static class FollowUser {
		private long uid;
		private String nickname;
		private int sex;// 0 female, 1 male
		private String image;
		private String signature;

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

		public String getSignature() {
			return signature;
		}
	}
}
