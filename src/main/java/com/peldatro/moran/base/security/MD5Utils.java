package com.peldatro.moran.base.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text.
 */
public class MD5Utils {

	private MD5Utils() {
	}

	/**
	 * @param data
	 *            bytes to digest
	 * @param upperCase
	 *            true for upper-case hex digits, false for lower-case
	 * @return the 32-character hex digest
	 */
	public static String toMd5(byte[] data, boolean upperCase) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime provides MD5.
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
		}
		return sb.toString();
	}
}
