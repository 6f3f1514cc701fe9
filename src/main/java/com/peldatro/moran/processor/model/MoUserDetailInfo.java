/*
 * Holds the parsed answer of my own profile: succ, an error on failure, and a UserInfo whose
 * fields all have getters and setters, so screens can edit it before sending it back. Photos are
 * UserImage pairs of image id and URL, which ties them to the ids that /api/image/upload returns.
 */
package com.peldatro.moran.processor.model;

import java.util.List;

/**
 * Answer of /api/personal/detail: my own profile, {"succ":"1","data":UserInfo}.
 * The screens send a UserInfo back with /api/personal/alter.
 */
public class MoUserDetailInfo {
	private String succ;
	private MoErrorModel error;
	/**
	 * The editable profile; succ and error only say whether the request worked.
	 */
	private UserInfo data;

	public String getSucc() {
		return succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public UserInfo getData() {
		return data;
	}

	/**
	 * My profile.
	 */
	public static class UserInfo {
		/**
		 * Text fields are strings as sent, with no parsing or checking of their values.
		 */
		private String nickname;
		private String signature;
		private String weibo;
		private String company;
		/**
		 * Affective exists only in my own profile; MoOtherUserDetailInfo.UserInfo has no such
		 * field.
		 */
		private String affective;
		private String career;
		private String education;
		private String home;
		private String height;
		/**
		 * Age, height and wage are strings here as well, so an edit sends back whatever text a
		 * screen sets.
		 */
		private String age;
		private String wage;
		private String household;
		private String houseown;// 有 or 努力中
		private String school;
		private List<String> tags;
		private List<UserImage> images;// at most 4

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public String getWeibo() {
			return weibo;
		}

		public void setWeibo(String weibo) {
			this.weibo = weibo;
		}

		public String getCompany() {
			return company;
		}

		public void setCompany(String company) {
			this.company = company;
		}

		public String getAffective() {
			return affective;
		}

		public void setAffective(String affective) {
			this.affective = affective;
		}

		public String getCareer() {
			return career;
		}

		public void setCareer(String career) {
			this.career = career;
		}

		public String getEducation() {
			return education;
		}

		public void setEducation(String education) {
			this.education = education;
		}

		public String getHome() {
			return home;
		}

		public void setHome(String home) {
			this.home = home;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getWage() {
			return wage;
		}

		public void setWage(String wage) {
			this.wage = wage;
		}

		public String getHousehold() {
			return household;
		}

		public void setHousehold(String household) {
			this.household = household;
		}

		public String getHouseown() {
			return houseown;
		}

		public void setHouseown(String houseown) {
			this.houseown = houseown;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
		}

		public List<String> getTags() {
			return tags;
		}

		public void setTags(List<String> tags) {
			this.tags = tags;
		}

		public List<UserImage> getImages() {
			return images;
		}

		/**
		 * Replaces the whole photo list; each entry should carry an id from an upload answer,
		 * since the id links the photo to the stored image.
		 */
		public void setImages(List<UserImage> images) {
			this.images = images;
		}
	}

	/**
	 * One of my photos: id is the image id that /api/image/upload returned, url where it is served.
	 */
	public class UserImage {
		/**
		 * UserImage is not static, so creating one in code needs an enclosing MoUserDetailInfo
		 * instance, as in outer.new UserImage().
		 */
		private String id;
		private String url;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
