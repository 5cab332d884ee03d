/*
 * Keeps activation state in two places: an encrypted ACTIVE.DAT file under Android/data/aldGame,
 * handled through FileStore's readDecrypted and writeEncrypted, and a private SharedPreferences
 * file of string and boolean flags. The file root is the app's internal files directory when
 * FileStore reports no SD card, and StorageUtil's storage root otherwise. getActivationData and
 * saveActivationData build the path the same way and must stay in step.
 */
package app.activation;

import app.storage.FileStore;
import app.util.LogUtils;
import app.util.StorageUtil;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;

public class ActivationStore extends FileStore {

    /**
     * Returns the decrypted text, or "" when the path is missing or is a directory, so callers
     * read "" as no data yet.
     */
    public static String getActivationData(Context context) {
        // 无SD卡时使用应用内部目录
        StringBuilder root;
        if (!FileStore.isSdCardMounted()) {
            LogUtils.logObject("init save data faile no sd");
            root = new StringBuilder();
            root.append(context.getFilesDir());
        } else {
            root = new StringBuilder();
            root.append(StorageUtil.getStorageRoot(context, null));
        }
        String path = root.append("/Android/data/aldGame/").append("ACTIVE" + ".DAT").toString();
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return readDecrypted(path);
        } else {
            return "";
        }
    }

    /**
     * commit writes synchronously; its result is dropped here, while putBoolean returns it.
     */
    public static void putString(Context context, String what, String str) {
        SharedPreferences p = getPreferences(context);
        if (p == null) {
            return;
        }
        SharedPreferences.Editor editor = p.edit();
        editor.putString(what, str);
        editor.commit();
    }

    /**
     * A missing key or a null context both give false, which AdvertManager reads as not yet
     * reported.
     */
    public static boolean getBoolean(Context context, String key) {
        if (getPreferences(context) == null) {
            return false;
        } else {
            return getPreferences(context).getBoolean(key, false);
        }
    }

    public static boolean putBoolean(Context context, String key, Boolean value) {
        SharedPreferences p = getPreferences(context);
        if (p == null) {
            return false;
        }
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * A missing key or a null context gives "", never null.
     */
    public static String getString2(Context context, String key) {
        if (getPreferences(context) == null) {
            return "";
        } else {
            return getPreferences(context).getString(key, "");
        }
    }

    /**
     * Every accessor goes through here, so a null context makes reads return their defaults and
     * writes do nothing.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context == null ? null : context.getSharedPreferences(
                "gowan_commonsdk_sp", Context.MODE_PRIVATE);
    }

    public static void saveActivationData(Context context, String str) {
        // 无SD卡时使用应用内部目录
        StringBuilder root;
        if (!FileStore.isSdCardMounted()) {
            LogUtils.logObject("init save data faile no sd");
            root = new StringBuilder();
            root.append(context.getFilesDir());
        } else {
            root = new StringBuilder();
            root.append(StorageUtil.getStorageRoot(context, null));
        }
        String path = root.append("/Android/data/aldGame/").append("ACTIVE" + ".DAT").toString();
        File activeFile = new File(path);

        // Parent directories and an empty file are created first; if createNewFile fails, the
        // error is only printed and writeEncrypted still runs.
        if (!activeFile.exists()) {
            activeFile.getParentFile().mkdirs();
            try {
                activeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        writeEncrypted(str, path);
    }


}
