/*
 * Decrypts hex-encoded DES ciphertext into a String. The constructor builds both ciphers once from
 * an 8-byte key made by createKey. decrypt turns the hex into bytes and passes them through the
 * decrypt cipher.
 */
package com.torberio.fontsdk.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {

	private Cipher encryptor = null;
	private Cipher decryptor = null;
	private static String key = "DES_KEY_PLACEHOLDER";

	public DesCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		// Uses the class's static default key.
		this(key);
	}
	public DesCipher(final String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException  {
		// getBytes uses the platform default charset, so a non-ASCII key can yield different key
		// bytes on different platforms.
		Key secretKey = createKey(key.getBytes());
		encryptor = Cipher.getInstance("DES");
		encryptor.init(Cipher.ENCRYPT_MODE, secretKey);
		decryptor = Cipher.getInstance("DES");
		decryptor.init(Cipher.DECRYPT_MODE, secretKey);
	}

	// uses the first 8 bytes of the key, zero-padded
	private static Key createKey(final byte[] data) {
		byte[] realKey = new byte[8];
		for (int i = 0; i < data.length && i < realKey.length; i++) {
			realKey[i] = data[i];
		}
		return new SecretKeySpec(realKey, "DES");
	}
	
	/**
	 * Two characters form each byte, so "4f" gives 0x4f and "ff" gives 255, which is cast to -1.
	 * An odd-length string makes the last two-character slice run past the end and throw.
	 */
	private static byte[] hexToBytes(final String src) {
		byte[] bts = src.getBytes();
		int len = bts.length;
		byte[] des = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			String hex = new String(bts, i, 2);
			des[i / 2] = (byte) Integer.parseInt(hex, 16);
		}
		return des;
	}


	public final String decrypt(final String crypticText) throws BadPaddingException, IllegalBlockSizeException {
		byte[] bytes = hexToBytes(crypticText);
		// doFinal throws BadPaddingException when the key or the data do not fit the cipher's
		// padding.
		byte[] text = decryptor.doFinal(bytes);
		// The plaintext bytes are decoded with the platform default charset.
		return new String(text);
	}
}
