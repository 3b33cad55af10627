/*
 * Builds and reads one encrypted text format. encrypt joins the fields, appends their digest,
 * enciphers the result and Base64-encodes it. decrypt undoes the encoding and the cipher, then
 * splits on the separator. checkDigest recomputes the digest over every field but the last. Both
 * directions get the same key from cipher.
 */
package com.welnelio.shareModule.security;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与用户中心约定的加解密: 各字段以'$'连接，末尾再加一段SHA-1摘要(十六进制)，
 * 以SPSecret导出的3DES密钥(DESede/ECB/PKCS5Padding)加密后Base64(NO_WRAP)。
 */
public class Cryptogram {
	private static final String SEPARATOR = "$";

	public static String encrypt(List<String> fields, String key) throws Exception {
		String text = join(fields.toArray(new String[0]));
		text = text + SEPARATOR + digest(text);
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
		return new String(Base64.encode(data, android.util.Base64.NO_WRAP), "UTF-8");
	}

	/**
	 * @param withDigest 密文末尾是否带摘要(带摘要时最后一项为摘要，可用checkDigest校验)
	 */
	public static String[] decrypt(String cipherText, String key, boolean withDigest) throws Exception {
		byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, android.util.Base64.NO_WRAP));
		// Limit -1 keeps trailing empty fields, so an empty last field still takes its slot and
		// the digest stays in the final position.
		String[] fields = new String(data, "UTF-8").split("\\" + SEPARATOR, -1);
		// With withDigest false the final element is dropped on the assumption that it is the
		// digest.
		return withDigest ? fields : Arrays.copyOf(fields, fields.length - 1);
	}

	/** 最后一项是否为前面各项的摘要 */
	public static boolean checkDigest(String[] fields) throws Exception {
		if (fields == null || fields.length < 2) {
			return false;
		}
		String text = join(Arrays.copyOf(fields, fields.length - 1));
		return digest(text).equals(fields[fields.length - 1]);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// SHA-256 gives 32 bytes and the first 24 form the triple-DES key, so a key string of any
		// length works.
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 24);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
		return cipher;
	}

	private static String join(String[] fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append(SEPARATOR);
			}
			sb.append(fields[i]);
		}
		return sb.toString();
	}

	private static String digest(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
			// Two lowercase hex digits per byte turn the 20-byte SHA-1 digest into 40 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
