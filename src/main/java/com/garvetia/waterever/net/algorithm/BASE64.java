/*
 * Base64 via android.util.Base64: encode emits no line breaks, and decode uses the default flags.
 */
package com.garvetia.waterever.net.algorithm;

import android.util.Base64;

public class BASE64 {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
