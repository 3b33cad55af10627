/*
 * Thin pass-through to android.util.Base64 with the same flags; decoding bad input throws
 * IllegalArgumentException.
 */
package com.welnelio.shareModule.security;

/**
 * Base64编解码，flags同android.util.Base64 (2为NO_WRAP)
 */
public class Base64 {
	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return android.util.Base64.decode(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
