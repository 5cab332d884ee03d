/*
 * Each public check stands alone and reports one sign of a rooted, hooked, emulated or debuggable
 * environment, so callers combine them. Package checks ask PackageManager for each name and count
 * NameNotFoundException as not installed. File checks test fixed su paths. Property checks read
 * hidden system properties through reflection, where any failure yields an empty string and so
 * never counts as risky. No state is kept, so the checks can run in any order.
 */
package app.device.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 运行环境风险检测（root、hook、模拟器、调试）；正常设备上全部返回 false
 */
public class RootChecks {

    // root 管理应用
    private static final String[] ROOT_APPS = {
            "com.topjohnwu.magisk",
            "eu.chainfire.supersu",
            "com.noshufou.android.su",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.kingroot.kinguser",
    };

    // hook 框架
    private static final String[] HOOK_PACKAGES = {
            "de.robv.android.xposed.installer",
            "org.lsposed.manager",
            "com.saurik.substrate",
    };

    // su 及相关文件
    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/system/app/Superuser.apk",
    };

    /**
     * Returns true as soon as any one of the listed root manager packages is found.
     */
    public static boolean isAppRisky(Context context) {
        return hasAnyPackage(context, ROOT_APPS);
    }

    // 本机有进程在监听并已被连接（调试/注入服务）
    public static boolean isProcessRisky(Context context) {
        try {
            // Any exception from TcpReader.hasListeningTcpPort is swallowed and reported as false
            // instead of reaching the caller.
            return TcpReader.hasListeningTcpPort(context);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPackageRisky(Context context) {
        return hasAnyPackage(context, HOOK_PACKAGES);
    }

    // 允许模拟位置
    public static boolean isSettingRisky(Context context) {
        String mock = Settings.Secure.getString(context.getContentResolver(), "mock_location");
        // An unset setting comes back as null, which "1".equals treats as false.
        return "1".equals(mock);
    }

    public static boolean isFileRisky() {
        for (String path : SU_PATHS) {
            // Only existence is tested, not whether the file can be run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    // 系统由测试签名构建
    public static boolean isBuildRisky() {
        String tags = Build.TAGS;
        // The null check guards against a null Build.TAGS, so this never throws.
        return tags != null && tags.contains("test-keys");
    }

    // 本应用被改成可调试
    public static boolean isContextRisky(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // FLAG_DEBUGGABLE is the bit set by android:debuggable, so a repackaged debuggable build
        // of this app returns true.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isPropertyRisky() {
        // Either property is enough on its own. When reflection fails, both reads give "", which
        // matches neither value.
        return "1".equals(getProperty("ro.debuggable")) || "0".equals(getProperty("ro.secure"));
    }

    // 模拟器的构建信息
    public static boolean isSystemRisky() {
        // String.valueOf turns a null Build field into the text "null", so none of the string
        // tests below can throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        // Any single match marks an emulator. Only the brand test needs two fields, BRAND and
        // DEVICE, both starting with generic.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("vbox")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox86")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || "1".equals(getProperty("ro.kernel.qemu"));
    }

    private static boolean hasAnyPackage(Context context, String[] packages) {
        PackageManager pm = context.getPackageManager();
        for (String name : packages) {
            try {
                // Flags 0 only asks whether the package exists. The first package found ends the
                // loop with true.
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return false;
    }

    // android.os.SystemProperties 为隐藏类，反射读取；读不到时为空串
    private static String getProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            // The method is static, so it is invoked with a null target. A null result becomes
            // "null", which matches none of the values compared.
            return String.valueOf(get.invoke(null, key));
        } catch (Exception e) {
            return "";
        }
    }
}
