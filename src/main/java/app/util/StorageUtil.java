/*
 * Returns the external storage root, or a subfolder under it, typed as Object, so callers cast it
 * to File. Nothing is created on disk.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 外部存储根目录；调用方先用 FileStore.isSdCardMounted() 判断存储可用
 */
public class StorageUtil {

    // subDir 为 null 时返回根目录，否则返回根目录下的子目录
    public static Object getStorageRoot(Context context, String subDir) {
        File root = Environment.getExternalStorageDirectory();
        return subDir == null ? root : new File(root, subDir);
    }
}
