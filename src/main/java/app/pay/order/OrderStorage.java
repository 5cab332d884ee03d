/*
 * Stores pending orders as strings in the private SharedPreferences file ald_game_order, keyed by
 * order id. getOrder returns an empty string for an unknown id. Writes use commit, which blocks
 * until the file is written, and putOrder returns whether that write succeeded.
 */
package app.pay.order;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class OrderStorage {
    public static String getOrder(Context context, String order) {
        SharedPreferences prefs = context.getSharedPreferences("ald_game_order", Context.MODE_PRIVATE);
        return prefs.getString(order, "");
    }

    public static Map getAllOrders(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ald_game_order", Context.MODE_PRIVATE);
        return prefs.getAll();
    }

    public static boolean putOrder(Context context, String order, String data) {
        SharedPreferences prefs = context.getSharedPreferences("ald_game_order", Context.MODE_PRIVATE);
        return prefs.edit().putString(order, data).commit();
    }

    public static void removeOrder(Context context, String orderId) {
        SharedPreferences prefs = context.getSharedPreferences("ald_game_order", Context.MODE_PRIVATE);
        prefs.edit().remove(orderId).commit();
    }
}
