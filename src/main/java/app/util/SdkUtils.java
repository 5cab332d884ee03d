/*
 * Thin wrappers. The init reply goes to ActivationStore as given, while the account list is
 * encrypted first by AccountStore.
 */
package app.util;

import app.activation.ActivationStore;
import app.model.LoginRecord;

import android.content.Context;

import java.util.ArrayList;

/**
 * 保存/读取初始化接口的原始返回，读取最近一次登录的账号
 */
public class SdkUtils {

    public static final String KEY_INIT_RESULT = "ald_init_result";

    // 没有保存过时为空串
    public static String loadInitJson(Context context) {
        return ActivationStore.getString2(context, KEY_INIT_RESULT);
    }

    public static void saveInitResult(Context context, String result) {
        ActivationStore.putString(context, KEY_INIT_RESULT, result);
    }

    // 最近一次登录的账号，没有时为 null
    public static LoginRecord readLoginRecord(Context context) {
        ArrayList<LoginRecord> accounts = AccountStore.getInstance(context).getAccounts();
        // saveRecord inserts at index 0, so element 0 is the latest login.
        return accounts.isEmpty() ? null : accounts.get(0);
    }
}
