package app.security.crypto.des;

import java.security.MessageDigest;

/**
 * Derives the request key from a seed: the hex SHA-256 digest of the seed, cut to 8 characters
 * per DES key (3 keys give the 24 key bytes of triple DES).
 */
public class KeyHelper {

	public static String generateKey(String seed, int keyCount, String charset) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(charset));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.substring(0, Math.min(hex.length(), 8 * keyCount));
	}
}
