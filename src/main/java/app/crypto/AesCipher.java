/*
 * Encrypts and decrypts strings with AES and carries ciphertext as uppercase hex. encrypt runs
 * aesEncrypt then bytesToHex, and decrypt reverses this with hexToBytes then aesDecrypt. Both
 * catch every exception, print it and return null. encryptPacked draws a fresh 16-character key
 * from randomString and wraps the hex between the key's two 8-character halves. decryptPacked
 * splits those halves back off to rebuild the key, so the packed text carries its own key.
 */
package app.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具，密文以16进制字符串表示；
 * 打包格式为：随机密钥前8位 + 密文 + 随机密钥后8位
 */
public class AesCipher {

	
	/**
	 * Each character is picked on its own with SecureRandom from a 62-symbol alphanumeric
	 * alphabet; nextInt(62) yields indexes 0 to 61, so every symbol can be reached.
	 */
	public final String randomString(int length) {
		String str = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890";
		StringBuffer sb = new StringBuffer();
		Random random = new SecureRandom();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(62);
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}
	/**
	 * 
	 * 解密方法
	 * 
	 * @param content
	 *            密文
	 * @param keyWord
	 *            密钥
	 * @return 明文
	 */
	public final String decrypt(String content,
			String keyWord) {

		try {
			// Plaintext bytes are read back with the platform default charset, matching encrypt's
			// getBytes, so a round trip needs the same default on both sides.
			return new String(aesDecrypt(hexToBytes(content.getBytes()), keyWord));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 字节数组转16进制
	 * 
	 * @param bytes
	 *            需要转换的byte数组
	 * @return String 转换后的Hex字符串
	 */
	public final String bytesToHex(byte[] bytes) {
		String hex = "";
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			// Java bytes are signed, so values above 127 arrive negative; adding 256 maps them
			// into 0-255, e.g. -1 becomes 255, written as "ff".
			digital = bytes[i];

			if (digital < 0) {
				digital += 256;
			}
			// A single hex digit is padded so each byte gives exactly two characters, e.g. 10
			// gives "0a", upper-cased at the end to "0A".
			if (digital < 16) {
				hex += "0";
			}
			hex += Integer.toHexString(digital);
		}
		return hex.toUpperCase();

	}

	/**
	 * aes解密操作
	 * 
	 * @param content
	 *            密文字节
	 * @param keyStr
	 *            密钥
	 * @return 明文字节
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public final byte[] aesDecrypt(byte[] content, String keyStr)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// The key string's bytes are used directly as the AES key, so it must encode to 16, 24 or
		// 32 bytes or init throws InvalidKeyException; the 16 ASCII characters from randomString
		// give a 128-bit key.
		byte[] raw = keyStr.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");// "算法/模式/补码方式"
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(content);
		return decrypted;
	}

	/**
	 * 
	 * 加密方法
	 * 
	 * @param content
	 *            需要加密的内容
	 * @return 加密后的密文
	 */
	public  String encryptPacked(String content) {
		// Layout example: key "abcdefgh12345678" with hex "9F..." packs into
		// "abcdefgh9F...12345678".
		String randomString = randomString(16);
		String subKey = null;
		subKey = randomString.substring(0, 8)
				+ encrypt(content, randomString) + randomString.substring(8, randomString.length());
		return subKey;
	}

	public String decryptPacked(String content) {
		String subKey = null;
		// Input shorter than 16 characters makes substring throw, and that is not caught here.
		String randomString = content.substring(0, 8)+content.substring(content.length()-8);
		subKey = content.substring(8, content.length()-8);
		return decrypt(subKey, randomString);
	}
	
	
	
	
	public final String encrypt(String content,
			String keyWord) {

		try {
			return bytesToHex(aesEncrypt(content.getBytes(), keyWord));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 16进制转字节数组
	 * 
	 * @param b
	 *            需要转换的16进制数组
	 * @return 转换后的字节数组
	 */
	public final byte[] hexToBytes(byte[] b) {
		// The input is ASCII hex bytes; an odd count cannot form whole bytes and is rejected.
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException("非法数据异常!");// 长度不是偶数时抛出异常
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			// A pair such as "FF" parses to 255 and the cast keeps the low 8 bits, giving -1; a
			// non-hex pair throws NumberFormatException, which decrypt catches.
			String item = new String(b, n, 2);
			// 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个进制字节
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}

	/**
	 * aes加密操作
	 * 
	 * @param content
	 *            明文字节
	 * @param keyStr
	 *            密钥
	 * @return 密文字节
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public final byte[] aesEncrypt(byte[] content, String keyStr)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] raw = keyStr.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");// "算法/模式/补码方式"
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(content);
		return encrypted;
	}

}
