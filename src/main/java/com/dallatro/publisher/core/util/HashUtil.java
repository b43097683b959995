/*
 * Hex-encodes bytes and computes a salted MD5 digest. md5WithSalt appends a fixed salt to the
 * input, hashes the result and hex-encodes it in lowercase through toHexChars. toHexUpper encodes
 * any byte array in uppercase.
 */
package com.dallatro.publisher.core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash算法工具代码
 */
public class HashUtil {
	private final static char[] hexDigitsLower
            = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	private final static String hexDigitsUpper = "0123456789ABCDEF";

	/**
	 * md5摘要，使用盐，输出小写16进制字符串
	 */
	public static String md5WithSalt(byte[] data) {
		final String salt = "SALT_PLACEHOLDER";
		// The buffer holds the input followed by the salt bytes; getBytes uses the platform
		// default charset.
		byte[] dataTmp = new byte[data.length + salt.getBytes().length];
		System.arraycopy(data, 0, dataTmp, 0, data.length);

		byte[] saltBytes = salt.getBytes();
		for (int i = 0; i < saltBytes.length; i++) {
			dataTmp[data.length + i] = saltBytes[i];
		}

		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(dataTmp);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("System doesn't support MD5 algorithm.");
		}

		// The 16-byte digest becomes 32 lowercase hex characters.
		return new String(toHexChars(md5.digest()));
	}

	/**
	 * 转成小写的16进制字符
	 */
	private static char[] toHexChars(byte[] data) {
		final int length = data.length;
		char[] out = new char[length << 1];

		for (int i = 0, j = 0; i < length; i++) {
			// Each byte gives two characters, high nibble first; the mask before the unsigned
			// shift drops sign extension, so byte -1 (0xFF) yields 'f' then 'f'.
			out[j++] = hexDigitsLower[(0xF0 & data[i]) >>> 4];
			out[j++] = hexDigitsLower[0x0F & data[i]];
		}

		return out;
	}

	/**
	 * 转成大写的16进制字符串
	 */
	public static String toHexUpper(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			sb.append(hexDigitsUpper.charAt((data[i] & 0xf0) >> 4));
			sb.append(hexDigitsUpper.charAt((data[i] & 0xf) >> 0));
		}
		return sb.toString();
	}
}
