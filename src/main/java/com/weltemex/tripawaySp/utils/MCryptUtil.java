/*
 * Encrypts text to lowercase hex and back with a fixed key and IV. A fresh Cipher is built for
 * each call, so instances share no state. Because the IV never changes, equal text always yields
 * equal hex.
 */
package com.weltemex.tripawaySp.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码加解密：AES/CBC，结果为十六进制字符串（服务端用同样的密钥解密）
 */
public class MCryptUtil {
	private static final String KEY = "tripawaySp#2015k";
	private static final String IV = "weltemex@iv#2015";

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}

	public String Encrypt(String text) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking to 0–255 makes every byte print as two digits. With PKCS5 padding, 5 ASCII
			// characters become 16 bytes, or 32 hex digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public String Decrypt(String code) throws Exception {
		byte[] bytes = new byte[code.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Reads two hex digits per byte. An odd trailing digit is ignored, and a non-hex pair
			// throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
	}
}
