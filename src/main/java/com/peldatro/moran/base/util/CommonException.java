package com.peldatro.moran.base.util;

/**
 * An error whose message is shown to the user as it is (for example in a toast), so toString
 * returns the message alone.
 */
public class CommonException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommonException(String message) {
		super(message);
	}

	@Override
	public String toString() {
		String msg = getMessage();
		return msg == null ? "" : msg;
	}
}
