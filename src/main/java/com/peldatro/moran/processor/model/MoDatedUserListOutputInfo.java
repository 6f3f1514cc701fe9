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

	public void setSucc(String succ) {
		this.succ = succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public void setError(MoErrorModel error) {
		this.error = error;
	}

	public List<DatedUser> getData() {
		return data;
	}

	public void setData(List<DatedUser> data) {
		this.data = data;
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

		public List<DatedUserEvaluateInfo> getEvaluation() {
			return evaluation;
		}

		public void setEvaluation(List<DatedUserEvaluateInfo> evaluation) {
			this.evaluation = evaluation;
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

		public void setDirect(int direct) {
			this.direct = direct;
		}

		public int getBreakCount() {
			return breakCount;
		}

		public void setBreakCount(int breakCount) {
			this.breakCount = breakCount;
		}

		public int getReal() {
			return real;
		}

		public void setReal(int real) {
			this.real = real;
		}

		public List<String> getImpress() {
			return impress;
		}

		public void setImpress(List<String> impress) {
			this.impress = impress;
		}
	}
}
