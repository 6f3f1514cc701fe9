/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): one chat message. The chat manager
 * fills in the sender when it sends the message, and builds the messages that arrive from the
 * chat service; the app adds the body, the receiver and its own attributes (sender nickname,
 * head image, sex ...).
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private final Type mType;
	private final ChatType mChatType = ChatType.Chat;
	private final String mMsgId;
	private final long mMsgTime;
	private String mFrom;
	private String mTo;
	private MessageBody mBody;
	private final Map<String, Object> mAttributes = new HashMap<String, Object>();

	private EMMessage(Type type) {
		this(type, UUID.randomUUID().toString(), System.currentTimeMillis());
	}

	/** A message that arrived, with the id and time its sender gave it. */
	EMMessage(Type type, String msgId, long msgTime) {
		mType = type;
		mMsgId = msgId;
		mMsgTime = msgTime;
	}

	/** A new one-to-one message to send. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	/** The chat user name of the receiver. */
	public void setReceipt(String to) {
		mTo = to;
	}

	public String getFrom() {
		return mFrom;
	}

	void setFrom(String from) {
		mFrom = from;
	}

	public String getTo() {
		return mTo;
	}

	public String getMsgId() {
		return mMsgId;
	}

	/** When the message was created, in milliseconds since the epoch. */
	public long getMsgTime() {
		return mMsgTime;
	}

	public Type getType() {
		return mType;
	}

	public ChatType getChatType() {
		return mChatType;
	}

	public synchronized void setAttribute(String name, String value) {
		mAttributes.put(name, value);
	}

	public synchronized void setAttribute(String name, int value) {
		mAttributes.put(name, value);
	}

	/** The attribute's text, or the given default when the message has no such text attribute. */
	public synchronized String getStringAttribute(String name, String defaultValue) {
		Object value = mAttributes.get(name);
		return value instanceof String ? (String) value : defaultValue;
	}

	/** A copy of the attributes, by name. */
	synchronized Map<String, Object> getAttributes() {
		return new HashMap<String, Object>(mAttributes);
	}

	/** The attribute's number, or the given default when the message has no such number attribute. */
	public synchronized int getIntAttribute(String name, int defaultValue) {
		Object value = mAttributes.get(name);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}
}
