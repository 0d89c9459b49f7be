/*
 * Holds one queue of outgoing package strings for the whole process, and encrypts text with
 * DES/CBC to lowercase hex or decrypts it back from hex. Every queue method is synchronized on the
 * single instance, so several threads can add packages while another takes them, and fillInList
 * puts one back at the head. Both cipher methods build their cipher from the password in the same
 * way, and on any failure they print the stack trace and return null.
 */
package com.solrotra.nmr.extsocket;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * @ClassName: PkgList
 * @Description: extsocket待发送数据包队列（单例），以及数据包的DES/CBC加解密
 * 加密结果为十六进制字符串，客户端发送时以"*"结尾；密钥同时用作IV。
 */
public class PkgList {

	/**
	 * Created lazily inside the synchronized getInstance, so only one instance is made even when
	 * the first calls run concurrently.
	 */
	private static PkgList instance = null;

	private final LinkedList<String> pkgs = new LinkedList<String>();

	private PkgList() {
	}

	public static synchronized PkgList getInstance() {
		if (instance == null) {
			instance = new PkgList();
		}
		return instance;
	}

	// 添加待发送的数据包到队尾
	public synchronized boolean addClientPackage(String pkg) {
		return pkgs.add(pkg);
	}

	// 取出下一个待发送的数据包，队列为空时返回null
	public synchronized String getClientPackage() {
		return pkgs.poll();
	}

	// 将数据包放回队首，下次优先发送
	public synchronized void fillInList(String pkg) {
		pkgs.addFirst(pkg);
	}

	public synchronized int getPkgListSize() {
		return pkgs.size();
	}

	/**
	 * PKCS5 padding rounds the UTF-8 bytes up to the next multiple of 8, so 5 bytes encrypt to 8
	 * and print as 16 hex characters, while 8 bytes become 16 bytes and 32 characters.
	 */
	public static String DES_CBC_Encrypt(String content, String password) {
		try {
			byte[] result = cipher(Cipher.ENCRYPT_MODE, password).doFinal(content.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(result.length * 2);
			for (byte b : result) {
				// Masking with 0xFF prints a negative byte such as -1 as ff rather than as a
				// sign-extended value.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String DES_CBC_Decrypt(String content, String password) {
		try {
			String hex = content.trim();
			if (hex.endsWith("*")) { // 数据包结束符
				hex = hex.substring(0, hex.length() - 1);
			}
			// Each byte comes from two hex characters, so an odd-length string drops its last
			// character, and a non-hex pair throws, which makes the method return null.
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			byte[] result = cipher(Cipher.DECRYPT_MODE, password).doFinal(data);
			return new String(result, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static Cipher cipher(int mode, String password) throws Exception {
		// DESKeySpec uses the first 8 bytes of the UTF-8 password and throws for fewer than 8,
		// which both callers turn into a null result.
		DESKeySpec keySpec = new DESKeySpec(password.getBytes(StandardCharsets.UTF_8));
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The IV is those same 8 key bytes, so encryption and decryption with one password agree
		// without the IV being sent.
		cipher.init(mode, key, new IvParameterSpec(keySpec.getKey()));
		return cipher;
	}
}
