/*
 * Fetches a URL's whole response body into memory as bytes.
 */
package com.garvetia.waterever.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

	/** Downloads the URL; null on failure. Blocks: call it off the main thread. */
	public static byte[] getHtmlByteArray(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies 4096-byte chunks until read stops returning a positive count, which happens
			// at end of stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether a bad URL, an HTTP error or an I/O error, ends up here as null.
			return null;
		}
	}
}
