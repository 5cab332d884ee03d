/*
 * Hands a key to IvGenerator.generate and returns its result as the IV that AesHexCipher uses.
 */
package app.crypto;

import java.util.regex.Pattern;

public class IvDeriver {
	
	private static final Pattern pattern = Pattern.compile("\\d+");
	
	public static String deriveIv(String sKey) {
		return IvGenerator.generate(sKey);
	}
	
}
