package com.peldatro.moran.processor.model;

/**
 * Answer of login and register: {"succ":"1","data":{...account...}} or
 * {"succ":"0","error":{"error_code":N,"error_msg":"..."}}.
 */
public class MoAccountResInfo {
	private String succ;
	private ErrorInfo error;
	private Account data;

	public String getSucc() {
		return succ;
	}

	public ErrorInfo getError() {
		return error;
	}

	public Account getData() {
		return data;
	}

	public static class ErrorInfo {
		private int error_code;
		private String error_msg;

		public int getError_code() {
			return error_code;
		}

		public String getError_msg() {
			return error_msg;
		}
	}

	/**
	 * The logged-in account. sid is the session id sent with every later request, im/impass the
	 * chat login, push the push alias.
	 */
	public static class Account {
		private String sid;
		private long uid;
		private String nickname;
		private int sex;// 0 女, 1 男
		private String image;
		private String push;
		private String im;
		private String impass;
		private int is_invitecode;// 0 无邀请码, 1 有邀请码
		private Complete complete;
		private Quato quato;
		private Settings setting;

		public String getSid() {
			return sid;
		}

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

		public String getPush() {
			return push;
		}

		public String getIm() {
			return im;
		}

		public String getImpass() {
			return impass;
		}

		public int getIs_invitecode() {
			return is_invitecode;
		}

		public Complete getComplete() {
			return complete;
		}

		public Quato getQuato() {
			return quato;
		}

		public Settings getSetting() {
			return setting;
		}
	}

	/**
	 * Profile state: profile 1 完整, 0 不完整; image 0 未通过, 1 审核中, 2 已通过.
	 */
	public static class Complete {
		private int profile;
		private int image;

		public int getProfile() {
			return profile;
		}

		public int getImage() {
			return image;
		}
	}

	/**
	 * Publish quota: how many invitations the account may publish and how many it has published.
	 */
	public static class Quato {
		private int dating_total;
		private int dating_used;

		public int getDating_total() {
			return dating_total;
		}

		public int getDating_used() {
			return dating_used;
		}
	}

	/**
	 * The account's settings (0 or 1). /api/personal/setting takes the invite setting as
	 * refuse_inviting; the login answer gives it back as refuse_invite.
	 */
	public static class Settings {
		private int refuse_stranger;
		private int refuse_invite;

		public int getRefuse_stranger() {
			return refuse_stranger;
		}

		public int getRefuse_invite() {
			return refuse_invite;
		}
	}
}
