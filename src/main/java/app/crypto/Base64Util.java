package app.crypto;

import android.util.Base64;

/**
 * Base64 text of a string's bytes; encodeToken(ts) seeds every AES key of the API.
 */
public class Base64Util {

	public static String encode(String input) {
		return Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
	}

	public static String encodeToken(String token) {
		return encode(token);
	}

}
