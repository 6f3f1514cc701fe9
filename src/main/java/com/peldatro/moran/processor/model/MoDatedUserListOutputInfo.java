package com.peldatro.moran.processor.model;

import java.util.List;

/**
 * Answer of /api/personal/dated: the people I have met, with the ratings of both sides:
 * {"succ":"1","data":[DatedUser...]}.
 */
public class MoDatedUserListOutputInfo {
	private String succ;
	private MoErrorModel error;
	private List<DatedUser> data;

	public String getSucc() {
		return succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public List<DatedUser> getData() {
		return data;
	}

	/**
	 * One person I have met.
	 */
	public static class DatedUser {
		private long uid;
		private String nickname;
		private int sex;// 0 female, 1 male
		private String image;
		private List<DatedUserEvaluateInfo> evaluation;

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

		public List<DatedUserEvaluateInfo> getEvaluation() {
			return evaluation;
		}
	}

	/**
	 * One rating of a meeting.
	 */
	public static class DatedUserEvaluateInfo {
		private int direct;// 1 rated by them (to me), 0 rated by me (to them)
		private int breakCount;// index of comment_user_invited_value
		private int real;// index of comment_user_image_value: 0 no, 1 yes
		private List<String> impress;// impression tags

		public int getDirect() {
			return direct;
		}

		public int getBreakCount() {
			return breakCount;
		}

		public int getReal() {
			return real;
		}

		public List<String> getImpress() {
			return impress;
		}
	}
}
