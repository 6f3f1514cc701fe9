package com.peldatro.moran.processor.model;

import java.util.List;

/**
 * Answer of /api/personal/fans and /api/personal/blacklist: {"succ":"1","data":[MoUserModel...]}.
 */
public class MoPersonListOutputInfo {
	private String succ;
	private MoErrorModel error;
	private List<MoUserModel> data;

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

	/**
	 * One user of the list.
	 */
	public static class MoUserModel {
		private long uid;
		private String nickname;
		private int sex;// 0 female, 1 male
		private String image;
		private String signature;
		private String extra;// relationship text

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

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public String getExtra() {
			return extra;
		}

		public void setExtra(String extra) {
			this.extra = extra;
		}
	}
}
