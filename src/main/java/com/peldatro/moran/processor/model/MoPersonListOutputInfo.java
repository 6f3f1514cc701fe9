/*
 * Holds the parsed fans or blacklist answer: succ, an error on failure, and a list of MoUserModel
 * entries.
 */
package com.peldatro.moran.processor.model;

import java.util.List;

/**
 * Answer of /api/personal/fans and /api/personal/blacklist: {"succ":"1","data":[MoUserModel...]}.
 */
public class MoPersonListOutputInfo {
	private String succ;
	private MoErrorModel error;
	/**
	 * No cursor field, unlike the paged lists.
	 */
	private List<MoUserModel> data;

	public String getSucc() {
		return succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public List<MoUserModel> getData() {
		return data;
	}

	/**
	 * One user of the list.
	 */
	public static class MoUserModel {
		/**
		 * This MoUserModel is a different nested type from the one in MoApplyUserListOutputInfo:
		 * it has signature and extra instead of distance, active and status, and each of its
		 * fields has only a getter.
		 */
		private long uid;
		private String nickname;
		private int sex;// 0 female, 1 male
		private String image;
		private String signature;
		private String extra;// relationship text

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

		public String getExtra() {
			return extra;
		}
	}
}
