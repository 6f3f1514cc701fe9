/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): the messages one user exchanged with one
 * other user, oldest first, and how many received ones are unread.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String mUserName;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private int mUnreadMsgCount;

	EMConversation(String userName) {
		mUserName = userName;
	}

	/** The chat user name of the other side. */
	public String getUserName() {
		return mUserName;
	}

	/** A copy of the messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(mMessages);
	}

	/** The newest message, or null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return mUnreadMsgCount;
	}

	public synchronized void resetUnreadMsgCount() {
		mUnreadMsgCount = 0;
	}

	synchronized void addMessage(EMMessage message, boolean unread) {
		mMessages.add(message);
		if (unread) {
			mUnreadMsgCount++;
		}
	}
}
