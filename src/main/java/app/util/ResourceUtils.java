/*
 * Looks up a resource id by name and type in the app's package.
 */
package app.util;

import android.content.Context;

public class ResourceUtils {
	/**
	 * 获取资源文件中定义的资源值
	 */
	public static int getResourceId(Context context, String key, String type) {
		return context.getResources().getIdentifier(key, type, context.getPackageName());
	}
}
