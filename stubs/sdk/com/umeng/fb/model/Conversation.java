/*
 * Stand-in for the Umeng feedback SDK (not the SDK itself): the feedback conversation. There is
 * no feedback server: the user's replies are kept in memory, in the order they came, for the
 * life of the process.
 */
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private final List<String> mReplies = new ArrayList<String>();

	public synchronized void addUserReply(String content) {
		mReplies.add(content);
	}

	/** The text of the replies so far, oldest first (a copy). */
	public synchronized List<String> getReplyList() {
		return new ArrayList<String>(mReplies);
	}
}
