/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): the body of a text message.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private final String mMessage;

	public TextMessageBody(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
