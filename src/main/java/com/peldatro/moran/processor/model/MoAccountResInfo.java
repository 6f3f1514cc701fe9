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

	public void setSucc(String succ) {
		this.succ = succ;
	}

	public ErrorInfo getError() {
		return error;
	}

	public void setError(ErrorInfo error) {
		this.error = error;
	}

	public Account getData() {
		return data;
	}

	public void setData(Account data) {
		this.data = data;
	}

	public static class ErrorInfo {
		private int error_code;
		private String error_msg;

		public int getError_code() {
			return error_code;
		}

		public void setError_code(int error_code) {
			this.error_code = error_code;
		}

		public String getError_msg() {
			return error_msg;
		}

		public void setError_msg(String error_msg) {
			this.error_msg = error_msg;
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

		public void setSid(String sid) {
			this.sid = sid;
		}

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

		public String getPush() {
			return push;
		}

		public void setPush(String push) {
			this.push = push;
		}

		public String getIm() {
			return im;
		}

		public void setIm(String im) {
			this.im = im;
		}

		public String getImpass() {
			return impass;
		}

		public void setImpass(String impass) {
			this.impass = impass;
		}

		public int getIs_invitecode() {
			return is_invitecode;
		}

		public void setIs_invitecode(int is_invitecode) {
			this.is_invitecode = is_invitecode;
		}

		public Complete getComplete() {
			return complete;
		}

		public void setComplete(Complete complete) {
			this.complete = complete;
		}

		public Quato getQuato() {
			return quato;
		}

		public void setQuato(Quato quato) {
			this.quato = quato;
		}

		public Settings getSetting() {
			return setting;
		}

		public void setSetting(Settings setting) {
			this.setting = setting;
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

		public void setProfile(int profile) {
			this.profile = profile;
		}

		public int getImage() {
			return image;
		}

		public void setImage(int image) {
			this.image = image;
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

		public void setDating_total(int dating_total) {
			this.dating_total = dating_total;
		}

		public int getDating_used() {
			return dating_used;
		}

		public void setDating_used(int dating_used) {
			this.dating_used = dating_used;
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

		public void setRefuse_stranger(int refuse_stranger) {
			this.refuse_stranger = refuse_stranger;
		}

		public int getRefuse_invite() {
			return refuse_invite;
		}

		public void setRefuse_invite(int refuse_invite) {
			this.refuse_invite = refuse_invite;
		}
	}
}
