/*
 * Reads the app's identifiers from the application meta-data in the manifest, or from
 * ActivationStore when the stored OPEN_DEBUG flag is set. It also reads the app label and package
 * name through PackageManager. The three id getters share that same branch, and getMetaData is
 * their manifest path.
 */
package app.device;

import app.activation.ActivationStore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppMetaData {
    public static String getAppId(Context context) {
        // When the stored debug flag is set, the value saved in ActivationStore replaces the
        // manifest value.
        Boolean isDebug = ActivationStore.getBoolean(context, "OPEN_DEBUG");
        if (isDebug) {
            return ActivationStore.getString2(context, "ALD_GAME_APPID");
        }
        return getMetaData(context, "ALD_GAME_APPID");
    }

    public static String getMetaData(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The string concatenation turns a missing key into the text "null" rather than null.
            // A non-string value becomes its text, so an integer meta-data value 1001 is returned
            // as "1001".
            return "" + appInfo.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails.
        return "";
    }


    public static String getChannelId(Context context) {
        Boolean isDebug = ActivationStore.getBoolean(context, "OPEN_DEBUG");
        if (isDebug) {
            return ActivationStore.getString2(context, "ALD_GAME_CHANNELID");
        }
        return getMetaData(context, "ALD_GAME_CHANNELID");
    }


    public static Boolean isDebugEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean yields false when ALD_DEBUG is absent or is not a boolean.
            return appInfo.metaData.getBoolean("ALD_DEBUG");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static String getGameId(Context context) {
        Boolean isDebug = ActivationStore.getBoolean(context, "OPEN_DEBUG");
        if (isDebug) {
            return ActivationStore.getString2(context, "ALD_GAME_GAMEID");
        }
        return getMetaData(context, "ALD_GAME_GAMEID");
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packgeInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // loadLabel gives the application label as shown to the user, resolving a string
            // resource if the label is one.
            return packgeInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取app包名
     */
    public static String getPackageName(Context context) {
        String pkg = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            pkg = appInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This stays null when the lookup throws, unlike getAppName, which returns "" in that
        // case.
        return pkg;
    }
}
