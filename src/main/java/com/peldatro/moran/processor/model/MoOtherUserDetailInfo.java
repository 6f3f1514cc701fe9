/*
 * Holds the parsed profile of another user: succ, an error on failure, and a UserInfo with the
 * profile text, photos and tags. Unlike my own profile in MoUserDetailInfo, it adds distance, last
 * activity, sex and fan count, has no affective field, and keeps photos as plain URL strings.
 */
package com.peldatro.moran.processor.model;

import java.util.List;

/**
 * Answer of /api/user/detail: another user's profile, {"succ":"1","data":UserInfo}.
 */
public class MoOtherUserDetailInfo {
	private String succ;
	private MoErrorModel error;
	/**
	 * Holds the profile itself; succ and error only say whether the request worked.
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
	 * Another user's profile.
	 */
	public static class UserInfo {
		/**
		 * The profile text fields are kept as the strings the answer sends, with no parsing or
		 * checking.
		 */
		private String nickname;
		private String signature;
		private String weibo;
		private String company;
		private String career;
		private String education;
		private String home;
		/**
		 * Height, age and wage are strings too, so a screen shows them as given rather than as
		 * numbers.
		 */
		private String height;
		private String age;
		private String wage;
		private String household;
		private String houseown;
		private String school;
		private String distance;// display text
		private String active;// display text of the last activity
		private int sex;// 0 female, 1 male
		private int followed;// number of fans
		/**
		 * Plain URLs, unlike MoUserDetailInfo.UserImage, which pairs an image id with a url.
		 */
		private List<String> images;// photo URLs, at most 4
		private List<String> tags;

		public String getNickname() {
			return nickname;
		}

		/**
		 * Setters exist for the profile text, images and tags; distance, active, sex and followed
		 * have only getters, so they stay as parsed.
		 */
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

		/**
		 * No setter: distance is only ever read from the answer.
		 */
		public String getDistance() {
			return distance;
		}

		public String getActive() {
			return active;
		}

		public int getSex() {
			return sex;
		}

		public int getFollowed() {
			return followed;
		}

		public List<String> getImages() {
			return images;
		}

		public void setImages(List<String> images) {
			this.images = images;
		}

		public List<String> getTags() {
			return tags;
		}

		public void setTags(List<String> tags) {
			this.tags = tags;
		}
	}
}
