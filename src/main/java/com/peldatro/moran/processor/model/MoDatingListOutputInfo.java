package com.peldatro.moran.processor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Answer of the invitation lists (discovery, published, applied, favourited, invited, another
 * user's published): {"succ":"1","data":[DataModel...],"cursor":"..."}.
 */
public class MoDatingListOutputInfo {
	private String succ;
	private MoErrorModel error;
	private List<DataModel> data;
	private String cursor;// cursor of the next page, "" when there is no more

	public String getSucc() {
		return succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public List<DataModel> getData() {
		return data;
	}

	public String getCursor() {
		return cursor;
	}

	/**
	 * One invitation and its publisher. Passed between screens as a Parcelable.
	 */
	public static class DataModel implements Parcelable {
		private String did;
		private long uid;
		private String nickname;
		private int sex;// 0 female, 1 male
		private String image;
		private String signature;
		private String type;// one of 相约午餐, 相约下午茶, 相约晚餐, 相约周末
		private int cost;// 0 the publisher pays, 1 AA
		private int ladybro;// 0 or 1, as published
		private String business;// restaurant name
		private String detail;// a JSON string: {"thumbnail":"...","url":"..."}
		private String desc;
		private String distance;// display text
		private String expire;// display text
		private int watched;// times viewed
		private int followed;// times favourited
		private int replied;// number of replies
		private String extra;// relationship text
		private int contacts;// number of shared contacts
		private int apply_staus;// my application: 0 waiting, 1 accepted
		private List<Reply> reply_list;// only in the detail answer

		public String getDid() {
			return did;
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

		public String getSignature() {
			return signature;
		}

		public String getType() {
			return type;
		}

		public int getCost() {
			return cost;
		}

		public int getLadybro() {
			return ladybro;
		}

		public String getBusiness() {
			return business;
		}

		public String getDetail() {
			return detail;
		}

		public String getDesc() {
			return desc;
		}

		public String getDistance() {
			return distance;
		}

		public String getExpire() {
			return expire;
		}

		public int getWatched() {
			return watched;
		}

		public int getFollowed() {
			return followed;
		}

		public void setFollowed(int followed) {
			this.followed = followed;
		}

		public int getReplied() {
			return replied;
		}

		public String getExtra() {
			return extra;
		}

		public int getContacts() {
			return contacts;
		}

		public int getApply_staus() {
			return apply_staus;
		}

		public List<Reply> getReply_list() {
			return reply_list;
		}

		public DataModel() {

		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * reply_list is not parcelled: the detail screen loads the replies itself.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(did);
			dest.writeLong(uid);
			dest.writeString(nickname);
			dest.writeInt(sex);
			dest.writeString(image);
			dest.writeString(signature);
			dest.writeString(type);
			dest.writeInt(cost);
			dest.writeInt(ladybro);
			dest.writeString(business);
			dest.writeString(detail);
			dest.writeString(desc);
			dest.writeString(distance);
			dest.writeString(expire);
			dest.writeInt(watched);
			dest.writeInt(followed);
			dest.writeInt(replied);
			dest.writeString(extra);
			dest.writeInt(contacts);
			dest.writeInt(apply_staus);
		}

		public DataModel(Parcel source) {
			did = source.readString();
			uid = source.readLong();
			nickname = source.readString();
			sex = source.readInt();
			image = source.readString();
			signature = source.readString();
			type = source.readString();
			cost = source.readInt();
			ladybro = source.readInt();
			business = source.readString();
			detail = source.readString();
			desc = source.readString();
			distance = source.readString();
			expire = source.readString();
			watched = source.readInt();
			followed = source.readInt();
			replied = source.readInt();
			extra = source.readString();
			contacts = source.readInt();
			apply_staus = source.readInt();
		}

		public static final Parcelable.Creator<DataModel> CREATOR = new Creator<DataModel>() {
			@Override
			public DataModel createFromParcel(Parcel source) {
				return new DataModel(source);
			}

			@Override
			public DataModel[] newArray(int size) {
				return new DataModel[size];
			}
		};
	}
}
