/*
 * Turns a string into RSA-encrypted Base64 text and back, using key strings that RSAUtils parses.
 */
package com.solbeno.xincap.rsa;

import java.security.PrivateKey;
import java.security.PublicKey;

public class RSAUtil {
	
	public static String encryptData(String data,String key) {
		byte[] encryptByte = null;
		// The string "0" is what callers get back whenever any step below throws; the stack trace
		// is only printed.
		String encryptData = "0";
		try {
			PublicKey pubKey = RSAUtils.loadPublicKey(key);
			// 加密数据
			encryptByte = RSAUtils.encryptData(data.getBytes(), pubKey);
			encryptData = Base64Utils.encode(encryptByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptData;
	}

	public static String decryptData(String encryptedData, String key) {
		byte[] decryptByte = null;
		// As in encryptData, the string "0" is returned whenever key loading, Base64 decoding or
		// decryption throws.
		String decryptData = "0";
		try {
			//引用私钥生成工具类
			PrivateKey priKey = RSAUtils.loadPrivateKey(key);
			decryptByte = RSAUtils.decryptData(Base64Utils.decode(encryptedData), priKey);
			decryptData = new String(decryptByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptData;
	}
}
