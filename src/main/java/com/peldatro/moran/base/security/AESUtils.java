package com.peldatro.moran.base.security;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding. Keys and IVs are given as text of any length; the 16 key and IV bytes
 * are the MD5 digest of that text (UTF-8), so a 12-character key works as well as a 32-character
 * one.
 */
public class AESUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private AESUtils() {
	}

	public static byte[] encrypt(String key, String iv, byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
	}

	public static byte[] decrypt(String key, String iv, byte[] data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
	}

	/**
	 * Encrypts UTF-8 text with the key also used as IV, and returns Base64 text.
	 */
	public static String encrypt(String key, String plain) throws Exception {
		return Base64.encode(encrypt(key, key, plain.getBytes("utf-8")), "utf-8");
	}

	/**
	 * Reverses encrypt(String, String).
	 */
	public static String decrypt(String key, String cipherText) throws Exception {
		return new String(decrypt(key, key, Base64.decode(cipherText.getBytes("utf-8"))), "utf-8");
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(derive(key), "AES"), new IvParameterSpec(derive(iv)));
		return cipher;
	}

	private static byte[] derive(String text) throws Exception {
		return MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
	}
}
