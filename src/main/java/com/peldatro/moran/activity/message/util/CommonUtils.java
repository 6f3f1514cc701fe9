package com.peldatro.moran.activity.message.util;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * Helpers for showing chat messages.
 */
public class CommonUtils {

	/**
	 * The short text that stands for a message in tickers and lists: the text of a text message.
	 * Never null.
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			TextMessageBody body = (TextMessageBody) message.getBody();
			return body == null || body.getMessage() == null ? "" : body.getMessage();
		default:
			return "";
		}
	}
}
