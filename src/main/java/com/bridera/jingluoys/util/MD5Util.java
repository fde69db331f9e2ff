/*
 * Turns a string into the lowercase 32-character hex MD5 of its UTF-8 bytes, and returns an empty
 * string if MD5 is unavailable.
 */
package com.bridera.jingluoys.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * 将输入字符串转成MD5字符串，若出错返回空串。
	 */
	public static final String MD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");// 使用MD5创建MessageDigest对象
			try {
				md.update(s.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			byte[] buffer = md.digest();
			// 把每一个byte 做一个与运算 0xff，并补齐两位十六进制
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < buffer.length; i++) {
				// Masking with 0xff turns a negative byte such as -1 into 255, so toHexString
				// gives ff and not ffffffff; a byte of 10 gives a, which is padded to 0a below.
				String hex = Integer.toHexString(0xff & buffer[i]);
				if (hex.length() < 2)
					hex = "0" + hex;
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
	
}
