package com.solrotra.nmr.io.wnmrdatainout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 check codes of .nmr file contents and passwords, as 32 lower-case hex digits.
 */
public class MD5Check {

	/**
	 * MD5 of the UTF-8 bytes of text.
	 */
	public static String getMD5String(String text) {
		return getMD5String(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * MD5 of the bytes.
	 */
	public static String getMD5String(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * MD5 of the Java serialized form of the object.
	 */
	public static String getObjectMD5String(Object obj) {
		try (ByteArrayOutputStream bo = new ByteArrayOutputStream(); ObjectOutputStream oo = new ObjectOutputStream(bo)) {
			oo.writeObject(obj);
			oo.flush();
			return getMD5String(bo.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether a computed check code matches a stored one (hex digits in either case).
	 */
	public static boolean check(String md5String, String md5CheckCode) {
		return md5String != null && md5String.equalsIgnoreCase(md5CheckCode);
	}
}
