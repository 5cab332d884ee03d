/*
 * Encrypts and decrypts strings with AES in CBC mode without cipher padding, zero-filling the
 * plaintext to whole blocks itself. Both directions build the key from the secret's bytes and take
 * the IV from IvDeriver.deriveIv on that same secret, so only the secret has to be shared.
 * Ciphertext travels as uppercase hex, and any failure is printed and returns null.
 */
package app.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHexCipher {
	
	public static String encryptCbc(String strIn, String sKey) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			int blockSize = cipher.getBlockSize();
			byte[] dataBytes = strIn.getBytes();
			int plaintextLength = dataBytes.length;
			// 不足一个块时用0补齐
			if (plaintextLength % blockSize != 0) {
				// Rounds up to the next block multiple, e.g. 20 bytes with 16-byte blocks become
				// 32; the new array is zero past the copied data.
				plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
			}

			byte[] plaintext = new byte[plaintextLength];
			System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

			SecretKeySpec keyspec = new SecretKeySpec(sKey.getBytes(), "AES");
			String iv = IvDeriver.deriveIv(sKey);

			IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());

			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

			byte[] encrypted = cipher.doFinal(plaintext);
			return byteToHex(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String byteToHex(byte[] b) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			hexString.append(hex.toUpperCase());
		}
		return hexString.toString();
	}
	
	public static byte[] hexToBytes(String hex) {
		if (hex.length() < 1)
			return null;
		else {
			// Each character is parsed on its own, e.g. "7F" gives 7*16+15 = 127; an odd trailing
			// character is dropped by the integer division.
			byte[] result = new byte[hex.length() / 2];
			for (int i = 0; i < hex.length() / 2; i++) {
				int high = Integer.parseInt(
						hex.substring(i * 2, i * 2 + 1), 16);
				int low = Integer.parseInt(hex.substring(i * 2 + 1,
						i * 2 + 2), 16);
				result[i] = (byte) (high * 16 + low);
			}
			return result;
		}
	}
	
	public static String decryptCbc(String hex, String secret) {
		try {
			byte[] data = hexToBytes(hex);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			SecretKeySpec keyspec = new SecretKeySpec(secret.getBytes(), "AES");
			String iv = IvDeriver.deriveIv(secret);
			IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

			// With NoPadding the data must be whole 16-byte blocks, otherwise doFinal throws and
			// null is returned.
			byte[] decrypted = cipher.doFinal(data);
			// 去掉加密时补齐的0
			int length = decrypted.length;
			// Zero bytes that really ended the original text are removed too, as they cannot be
			// told apart from the fill.
			while (length > 0 && decrypted[length - 1] == 0) {
				length--;
			}
			return new String(decrypted, 0, length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
