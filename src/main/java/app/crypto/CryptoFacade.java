/*
 * Passes strings straight to AesHexCipher's CBC routines, so both directions need the same key.
 */
package app.crypto;

public class CryptoFacade {
	
	public static String encrypt(String input, String key) {
		return AesHexCipher.encryptCbc(input, key);
	}
	
	public static String decrypt(String hex, String secret) {
		return AesHexCipher.decryptCbc(hex, secret);
	}
	
}
