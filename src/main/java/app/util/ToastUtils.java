/*
 * Every overload ends in the three-argument show. It shows the toast at once when already on the
 * main thread, and otherwise posts it to a Handler on the main looper. The showToast methods are
 * aliases.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具：可在任意线程调用，提示总在主线程显示
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    // resId 为字符串资源 id
    public static void show(Context context, int resId) {
        // The string is looked up on the calling thread, before any posting.
        show(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
    }

    // duration 为 Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
    public static void show(final Context context, final String msg, final int duration) {
        // A thread without a looper gets null here, which never equals the main looper, so it
        // takes the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }
}
