/*
 * Checks and requests Android runtime permissions through ActivityCompat and ContextCompat, loaded
 * by reflection from the support library or else from AndroidX. When neither class loads, a
 * request does nothing and a check reports granted; checkPermissions also reports granted below
 * API 23 and otherwise combines the per-permission results with AND.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;


public class PermissionUtils {
	public static void requestPermissions(Activity context, String[] perms, int requestCode) {
		String classPathSupport = "android.support.v4.app.ActivityCompat";
		Class<?> clazz = null;
		try {
			clazz = Class.forName(classPathSupport);
		} catch (Exception e) {
		}
		// Null means the support class did not load, so AndroidX is tried next.
		if (clazz == null) {
			classPathSupport = "androidx.core.app.ActivityCompat";
			try {
				clazz = Class.forName(classPathSupport);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (clazz == null) {
			return;
		}
		try {
			Method method = clazz.getMethod("requestPermissions", new Class[]{
					Activity.class,
					String[].class,
					int.class});
			// The method is static, so the receiver is null; any failure is only logged.
			method.invoke(null,
					context,
					perms,
					requestCode);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.logObject(" Exception:" + e);
		}
	}

	/**
	 * 检查权限
	 *
	 * @param context 上下文对象
	 * @param perm    权限
	 * @return 已经授权则返回true，否则返回false。特殊情况下（找不到目标类或方法），默认返回true
	 */
	public static boolean checkPermission(Context context, String perm) {
		String strClassSupport = "android.support.v4.content.ContextCompat";
		Class<?> classRef = null;
		try {
			classRef = Class.forName(strClassSupport);
		} catch (Exception e) {

		}
		if (classRef == null) {
			strClassSupport = "androidx.core.content.ContextCompat";
			try {
				classRef = Class.forName(strClassSupport);
			} catch (Exception e) {

			}
		}
		if (classRef == null) {
			// With no compat class the permission is treated as granted.
			return true;
		}
		int result = PackageManager.PERMISSION_DENIED;
		try {
			Method method = classRef.getMethod("checkSelfPermission", new Class[]{Context.class, String.class});
			result = (int) method.invoke(null, context, perm);
		} catch (Exception e) {
			LogUtils.logObject("Exception while check has permission " + perm + " Exception:" + e);
			// A reflection failure also counts as granted.
			return true;
		}

		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 这里只有通过了所有的权限检查才返回true，否则返回false
	 * 这里权限检查时，由于6.0以后才需要动态权限，而这里权限检查时，如果版本小于23，则返回true
	 * 也就是说对于低版本无权限验证的，默认返回true；对于检测过程中发生异常的，默认返回true
	 *
	 * @param perms   需要检测的权限数组
	 * @return 所有的权限都是有效时返回true，否则返回false
	 */
	public static boolean checkPermissions(Context context, String[] perms) {
		int sdkInt = android.os.Build.VERSION.SDK_INT;
		if (sdkInt < Build.VERSION_CODES.M) {
			return true; // 当前系统无需动态申请权限
		}
		boolean isAllGranted = true;
		// Every permission is checked and logged, with no early exit; one granted then one denied
		// gives true then false, so false. An empty array gives true.
		for (String permission : perms) {
			LogUtils.logObject("检查权限：" + permission);
			if (checkPermission(context, permission)) {
				isAllGranted &= true;
			} else {
				isAllGranted &= false;
			}
		}
		LogUtils.logObject("当前授权状态：" + isAllGranted);
		return isAllGranted;
	}

	/**
	 * 获取文件读写权限
	 */
	public static String[] getStoragePermissions() {
		// A new array is built on each call.
		String[] perms = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
		};
		return perms;
	}

	
}
