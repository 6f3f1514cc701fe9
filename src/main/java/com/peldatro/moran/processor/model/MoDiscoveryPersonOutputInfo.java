package com.peldatro.moran.processor.model;

import java.util.List;

/**
 * Answer of /api/discovery/person: people near a location, a page at a time:
 * {"succ":"1","data":[Person...],"cursor":"..."}.
 */
public class MoDiscoveryPersonOutputInfo {
	private String succ;
	private MoErrorModel error;
	private List<Person> data;
	private String cursor;// cursor of the next page, "" when there is no more

	public String getSucc() {
		return succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public List<Person> getData() {
		return data;
	}

	public String getCursor() {
		return cursor;
	}

	/**
	 * One person found.
	 */
	public static class Person {
		private long uid;
		private String nickname;
		private int sex;// 0 female, 1 male
		private String image;
		private String signature;
		private String distance;// display text
		private String active;// display text of the last activity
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

		public String getDistance() {
			return distance;
		}

		public String getActive() {
			return active;
		}

		public String getExtra() {
			return extra;
		}
	}
}
