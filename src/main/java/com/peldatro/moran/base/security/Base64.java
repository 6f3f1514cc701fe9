package com.peldatro.moran.base.security;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding) on top of android.util.Base64.
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * Decodes Base64 text; line breaks and other white space in the input are skipped.
	 */
	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}

	/**
	 * Encodes data on one line and returns the encoded bytes read in the given charset.
	 */
	public static String encode(byte[] data, String charsetName)
			throws UnsupportedEncodingException {
		return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), charsetName);
	}
}
