/*
 * Wraps android.util.Base64: encode writes one line with no line breaks (NO_WRAP), and decode uses
 * the DEFAULT flags.
 */
package cn.dalmera.function;

/**
 * 数据包的 Base64 编解码，交给系统的 android.util.Base64
 */
public class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
