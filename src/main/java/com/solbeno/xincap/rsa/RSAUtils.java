/*
 * Loads RSA keys from base64 text and encrypts or decrypts one block with PKCS#1 v1.5 padding. The
 * key loaders decode through Base64Utils and fail with an exception on bad text or a wrong key
 * format.
 */
package com.solbeno.xincap.rsa;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

	private static final String RSA = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * @param publicKeyStr base64 of an X.509 encoded public key (see RsaKey)
	 */
	public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
		byte[] buffer = Base64Utils.decode(publicKeyStr);
		return KeyFactory.getInstance(RSA).generatePublic(new X509EncodedKeySpec(buffer));
	}

	/**
	 * @param privateKeyStr base64 of a PKCS#8 encoded private key
	 */
	public static PrivateKey loadPrivateKey(String privateKeyStr) throws Exception {
		byte[] buffer = Base64Utils.decode(privateKeyStr);
		return KeyFactory.getInstance(RSA).generatePrivate(new PKCS8EncodedKeySpec(buffer));
	}

	/**
	 * Data must fit one block: at most the key's byte length minus 11, e.g. 245 bytes for a
	 * 2048-bit key, or doFinal throws.
	 */
	public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}

	public static byte[] decryptData(byte[] encryptedData, PrivateKey privateKey) throws Exception {
		// A new Cipher per call keeps concurrent callers from sharing cipher state.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return cipher.doFinal(encryptedData);
	}
}
