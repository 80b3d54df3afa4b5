package app.security.crypto.des;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts request bodies with DES in CBC mode: triple DES (DESede) for keys of 24 bytes or
 * more, single DES for shorter ones. The random 8-byte IV goes in front of the cipher text.
 */
public class DesCrypto {

	private static final int IV_LENGTH = 8;

	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
		byte[] out = new byte[IV_LENGTH + body.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		return out;
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(data, 0, iv, 0, IV_LENGTH);
		return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
		String algorithm = key.length >= DESedeKeySpec.DES_EDE_KEY_LEN ? "DESede" : "DES";
		SecretKey secretKey = SecretKeyFactory.getInstance(algorithm).generateSecret(
				"DESede".equals(algorithm) ? new DESedeKeySpec(key) : new DESKeySpec(key));
		Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
		cipher.init(mode, secretKey, new IvParameterSpec(iv));
		return cipher;
	}
}
