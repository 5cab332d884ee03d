/*
 * A process-wide singleton manages the saved accounts. Each call reads the stored text, decrypts
 * and parses it into a fresh list, changes that list, and writes it back encrypted. It holds the
 * instance lock throughout, so two updates through this instance can't interleave. Nothing is
 * cached in memory between calls.
 */
package app.util;

import app.activation.ActivationStore;
import app.crypto.AesCipher;
import app.model.LoginRecord;
import app.model.LoginRecordList;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 本机登录过的账号，最近登录的在最前；
 * 以 LoginRecordList.toJson 的文本加密后存于 SharedPreferences（gowan_commonsdk_sp）
 */
public class AccountStore {

    public static final String KEY_ACCOUNTS = "ald_login_records";

    private static AccountStore instance;
    private final Context context;

    private AccountStore(Context context) {
        // The application context is kept when there is one, so the static instance does not keep
        // an Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; the contexts passed in later calls are
            // ignored here.
            instance = new AccountStore(context);
        }
        return instance;
    }

    // 返回新列表，调用方可自行增删
    public synchronized ArrayList<LoginRecord> getAccounts() {
        return load(context);
    }

    // 同名账号只保留一条
    public synchronized void removeAccount(LoginRecord record, Context context) {
        // Reads and writes through the context passed in, not the stored one.
        ArrayList<LoginRecord> records = load(context);
        removeByName(records, record.getUserName());
        save(context, records);
    }

    // 登录成功后保存（工作线程）：同名账号移到最前
    public synchronized void saveRecord(LoginRecord record, Context context) {
        // Because load returns an empty list when the stored text can't be read, the save below
        // then writes a list holding only this record.
        ArrayList<LoginRecord> records = load(context);
        removeByName(records, record.getUserName());
        // Overwrites any time the record carried with now, in milliseconds.
        record.setTimes(System.currentTimeMillis());
        records.add(0, record);
        save(context, records);
    }

    private static void removeByName(ArrayList<LoginRecord> records, String userName) {
        // Walking from the end lets remove(i) run without skipping the element that shifts into
        // slot i.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(records.get(i).getUserName(), userName)) {
                records.remove(i);
            }
        }
    }

    private static ArrayList<LoginRecord> load(Context context) {
        ArrayList<LoginRecord> records = new ArrayList<LoginRecord>();
        String stored = ActivationStore.getString2(context, KEY_ACCOUNTS);
        if (TextUtils.isEmpty(stored)) {
            return records;
        }
        try {
            String json = new AesCipher().decryptPacked(stored);
            // Expects an object whose "list" array holds items with userName, userPassword and
            // times. A missing field reads as "" or 0.
            JSONArray list = new JSONObject(json).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                LoginRecord record = new LoginRecord(item.optString("userName"), item.optString("userPassword"));
                record.setTimes(item.optLong("times"));
                records.add(record);
            }
        } catch (Exception e) {
            // 内容损坏时视为没有账号
            LogUtils.logObject("read accounts failed: " + e);
        }
        return records;
    }

    private static void save(Context context, ArrayList<LoginRecord> records) {
        LoginRecordList list = new LoginRecordList();
        list.setRecords(records);
        String json = list.toJson();
        // A null json stores an empty string, which load reads back as no accounts.
        ActivationStore.putString(context, KEY_ACCOUNTS, json == null ? "" : new AesCipher().encryptPacked(json));
    }
}
