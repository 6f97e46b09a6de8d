package com.lantenix.lexiang.application;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns an image URL into a name that is safe as a file name in the image cache directory: the
 * lower-case hex MD5 of the URL, so each URL maps to one file.
 */
public class CacheKeys {

	public static String toFileName(String url) {
		if (url == null) {
			url = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				name.append(Character.forDigit((b >> 4) & 0xf, 16));
				name.append(Character.forDigit(b & 0xf, 16));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(url.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(url.hashCode());
		}
	}
}
