/*
 * Compiles the pattern on every call and returns the whole first match, so "\\d+" in "ab12cd34"
 * gives "12".
 */
package app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

	/**
	 * The first part of the input that the regex matches, or "" when none does.
	 */
	public static String extractByRegex(String regex, String input) {
		Matcher matcher = Pattern.compile(regex).matcher(input);
		return matcher.find() ? matcher.group() : "";
	}

}
