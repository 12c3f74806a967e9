/*
 * Opens the log database that holds the audit_log table AuditRecord.save writes to. Creation and
 * every upgrade share one path: it drops the table, ignoring the error when the table is absent,
 * then recreates it. An upgrade therefore discards all stored entries.
 */
package app.ble.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDbHelper extends SQLiteOpenHelper {

    /**
     * Nothing in this class opens this database. close only closes and clears whatever a caller
     * stored here.
     */
    public SQLiteDatabase database;

    @Override
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public LogDbHelper(final Context context) {
        super(context, "log_db.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 0, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("drop table audit_log");
        } catch (Exception ignored) {
        }

        String sql = String.format(
                "create table audit_log (%s)",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "date INTEGER,"
                        + "room_type INTEGER(1),"
                        + "battery INTEGER(1),"
                        + "ng_count INTEGER(1),"
                        + "dead_status INTEGER(1),"
                        + "room INTEGER,"
                        + "error INTEGER(1)");
        db.execSQL(sql);
    }
}
