/*
 * Reads text from files or assets, checks whether a file or asset exists, and copies files. Errors
 * are printed and turned into null, false or an empty JSON object instead of being thrown. Text is
 * always decoded as UTF-8, and every stream read through readText is closed in its finally.
 */
package org.egret.android_template.utils;

import android.content.Context;

import app.storage.FileStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Small file helpers for the update flow in MainActivity.
 */
public class AppUtils {

    // Creates the file and its parent folders when missing.
    public static void createFile(String path) {
        FileStore.ensureFileExists(path);
    }

    // The file's text (UTF-8), or null when it can't be read.
    public static String readFile(File file) {
        try {
            // A missing file throws FileNotFoundException, which the catch turns into null.
            return readText(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The text as a JSON object; an empty object when the text is null or not a JSON object,
    // since callers iterate the result at once.
    public static JSONObject getJsonByStr(String str) {
        if (str == null) {
            return new JSONObject();
        }
        try {
            // A JSON array or plain text throws and gives an empty object, so callers can't tell
            // broken text from "{}".
            return new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    // An absolute path ("/...") is read from the file system, anything else from the app's
    // assets, e.g. "game/filelist.json". Null when it can't be read.
    public static String readString(Context context, String path) {
        // Only the leading slash decides the source; a relative path is never looked up on disk.
        if (path.startsWith("/")) {
            return readFile(new File(path));
        }
        try {
            return readText(context.getAssets().open(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // type 1: an asset at the relative path; type 2: a file at the absolute path.
    public static boolean isFileExistCfg(Context context, String path, int type) {
        if (type == 1) {
            try {
                // Opening the asset proves it exists; the stream is closed straight away.
                context.getAssets().open(path).close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        // Any type other than 1 takes this branch, and a folder at the path counts as missing.
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    // Copies from one file to another, creating the target's folders; the target is replaced.
    public static void copyFile(String from, String to) {
        createFile(to);
        try {
            // The source is opened before the target, so a missing source leaves the target as
            // createFile left it.
            InputStream is = new FileInputStream(from);
            // false means the target is truncated, so none of its old bytes remain after the new
            // ones.
            FileOutputStream fos = new FileOutputStream(to, false);
            try {
                byte[] buffer = new byte[1024 * 4];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
            } finally {
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the stream to its end as UTF-8 text, and closes it.
    private static String readText(InputStream is) throws Exception {
        // Bytes are collected in full and decoded once, so a multi-byte character split across
        // reads stays intact.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 4];
            int length;
            while ((length = is.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }
}
