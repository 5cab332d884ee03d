/*
 * Reverses the key, pads it with '0' up to 16 characters, and keeps the first 16, so "abc" gives
 * "cba" followed by thirteen zeros.
 */
package app.crypto;

/**
 * CBC IV from the AES key: the key's characters in reverse order, 16 of them.
 */
public class IvGenerator {

	public static String generate(String key) {
		StringBuilder iv = new StringBuilder(key).reverse();
		while (iv.length() < 16) {
			iv.append('0');
		}
		return iv.substring(0, 16);
	}

}
