/*
 * Writes debug-level log lines, under a fixed tag or a caller-given one, only while debugEnabled
 * is true. Null prints as "null", arrays are spelled out element by element through reflection,
 * and any other object uses its string form.
 */
package app.util;

import android.util.Log;

import java.lang.reflect.Array;

/**
 * 功能：SDK内部用的日志记录
 */
public class LogUtils {

	private static final String TAG = "ald_game";

	public static boolean debugEnabled = true;

	public static void logObject(Object object) {
		if (debugEnabled) {
			String message;
			if (object == null) {
				message = "null";
			}else {
				final Class<?> clazz = object.getClass();
				// Reflection covers primitive and object arrays alike: an int[] of 1 and 2 logs as
				// "int[] [ 1, 2 ]"; nested arrays show their own toString, not their elements.
				if (clazz.isArray()) {
					int count = 0;
					final StringBuilder arrayStrBuilder = new StringBuilder(clazz.getSimpleName());
					arrayStrBuilder.append(" [ ");
					final int length = Array.getLength(object);
					while (count < length) {
						if (count != 0) {
							arrayStrBuilder.append(", ");
						}
						arrayStrBuilder.append(Array.get(object, count));
						count++;
					}
					arrayStrBuilder.append(" ]");
					message = arrayStrBuilder.toString();
				} else {
					message = object + "";
				}
			}
			Log.d(TAG,  message);
		}
	}

	/**
	 * Same formatting as logObject, logged under the caller's tag.
	 */
	public static void logWithTag(Object object, String tag) {
		if (debugEnabled) {
			String message;
			if (object == null) {
				message = "null";
			} else {
				final Class<?> clazz = object.getClass();
				if (clazz.isArray()) {
					int count = 0;
					final StringBuilder arrayStrBuilder = new StringBuilder(clazz.getSimpleName());
					arrayStrBuilder.append(" [ ");
					final int length = Array.getLength(object);
					while (count < length) {
						if (count != 0) {
							arrayStrBuilder.append(", ");
						}
						arrayStrBuilder.append(Array.get(object, count));
						count++;
					}
					arrayStrBuilder.append(" ]");
					message = arrayStrBuilder.toString();
				} else {
					message = object + "";
				}
			}
			Log.d(tag, message);
			
		}
	}
}
