/*
 * Keeps login sessions in an SQLite table named session in database user_db, through one
 * process-wide store opened writable on first use. saveSession turns a Session into column values,
 * stamps the current time, then updates the row with the same user_id or inserts a new one.
 * getSessions reads every row newest first and turns it back into a Session. The nested helper
 * creates the table and, on a schema version change, drops and recreates it, losing all rows.
 */
package app.sdk.storage;

import app.crypto.AesCipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cybenia.overseas.sdk.model.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of saved sessions. user_name and password are written through AesCipher.encryptPacked
 * and read back through decryptPacked.
 */
public class SessionStore {
    public SQLiteDatabase db;
    public static SessionStore instance;

    public SessionStore(Context context) {
        SQLiteOpenHelper sessionDatabaseHelper = new SessionDbHelper(context);
        db = sessionDatabaseHelper.getWritableDatabase();
    }

    /**
     * The first context passed builds the store; later contexts are ignored.
     */
    public static SessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStore(context);
        }
        return instance;
    }

    /**
     * Returns null rather than an empty array when the table has no rows, so callers check for
     * null, as initSession does.
     */
    public Session[] getSessions() {

        Cursor cursor = db.query("session", null, null, null, null, null,
                "last_login_time desc ");

        List<Session> sessions = new ArrayList<>();

        Session session;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                session = readSession(cursor);
                sessions.add(session);
                cursor.moveToNext();
            }
        }
        cursor.close();

        if (sessions.size() > 0) {
            return sessions.toArray(new Session[sessions.size()]);
        }
        return null;
    }

    public boolean saveSession(Session session) {
        boolean succ = false;
        if (session != null && db != null) {
            // A pending newPassword replaces password before writing and stays set on the object.
            if (session.newPassword != null) session.password = session.newPassword;
            ContentValues values = toContentValues(session);
            // user_name is stored encrypted with a fresh key each time, so rows match by user_id.
            long updated = db.update("session", values, "user_id=?",
                    new String[]{"" + session.sessionId});
            // update returns the count of changed rows; zero means no row has this user_id, so a
            // row is inserted. insert returns -1 on failure, which leaves succ false.
            if (updated <= 0) {
                updated = db.insert("session", null, values);
            }

            if (updated > 0) {
                succ = true;
            }
        }

        return succ;
    }

    public final ContentValues toContentValues(Session session) {
        if (session == null) return null;
        ContentValues values = new ContentValues();
        values.put("user_id", session.sessionId);
        values.put("user_name", new AesCipher().encryptPacked(session.userName));
        values.put("password", new AesCipher().encryptPacked(session.password));
        values.put("mobile", session.mobile);
        values.put("money", session.money);
        values.put("email", session.email);
        values.put("auto_login", session.autoLogin);
        // The fresh timestamp puts this session first in the next getSessions call.
        values.put("last_login_time", System.currentTimeMillis());
        return values;
    }

    public final Session readSession(Cursor cursor) {
        Session session = new Session();
        session.sessionId = cursor.getInt(cursor.getColumnIndex("user_id"));
        session.userName = new AesCipher().decryptPacked(cursor.getString(cursor.getColumnIndex("user_name")));
        session.password = new AesCipher().decryptPacked(cursor.getString(cursor.getColumnIndex("password")));
        session.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        session.money = cursor.getInt(cursor.getColumnIndex("money"));
        session.email = cursor.getString(cursor.getColumnIndex("email"));
        session.autoLogin = cursor.getInt(cursor.getColumnIndex("auto_login"));
        session.lastLoginTime = cursor.getLong(cursor.getColumnIndex("last_login_time"));
        return session;
    }

    public class SessionDbHelper extends SQLiteOpenHelper {

        public SessionDbHelper(Context context) {

            // Version 1; raising it makes onUpgrade drop every stored session.
            super(context, "user_db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            // Only _id is a key; user_id is not unique, so an update by user_id changes every row
            // that shares it.
            builder.append("create table if not exists session ( _id integer primary key autoincrement , mobile String, user_id String, ");
            builder.append("user_name String, password String , email String , money integer"
                    + ", auto_login integer, last_login_time long )");
            builder.append(";");
            db.execSQL(builder.toString());

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("android__log", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // The table is dropped before onCreate runs, so no old rows survive the upgrade.
            db.execSQL("DROP TABLE IF EXISTS session");
            onCreate(db);
        }
    }

}
