/*
 * Creates and migrates the key database. It holds the alv2_key table that KeyRecord reads and
 * writes and the aes_key table that AesKey uses. A fresh install runs the same path as an upgrade
 * from version 0. Each step is guarded by the old version, so one call brings any older schema up
 * to version 14.
 */
package app.ble.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class AlvKeyDbHelper extends SQLiteOpenHelper {

    public AlvKeyDbHelper(final Context context) {
        super(context, "alv2_key_db.db", null, 14);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing 0 as the old version builds alv2_key with all its room columns. Because 0 is
        // below 14, it also creates the aes_key table.
        onUpgrade(db, 0, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 0) {
            String sql = String.format(
                    "create table alv2_key (%s)",
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "basic BLOB,"
                            + "ext1  BLOB,"
                            + "ext2  BLOB,"
                            + "free  BLOB,"
                            + "pos   BLOB,"
                            + "room INTEGER,"
                            + "room2_1 INTEGER,"
                            + "room2_2 INTEGER,"
                            + "room2_3 INTEGER,"
                            + "room2_4 INTEGER,"
                            + "room2_5 INTEGER,"
                            + "ci INTEGER,"
                            + "co INTEGER,"
                            + "tz INTEGER,"
                            + "key_name TEXT,"
                            + "created INTEGER");
            db.execSQL(sql);
        } else if (oldVersion < 12) {
            // Only databases older than 12 reach this branch. A fresh create already has the
            // room2_n columns, so the else keeps them from being added twice. Default 0 marks an
            // empty slot, and KeyRecord skips empty slots when reading.
            db.execSQL("alter table alv2_key add column room2_1 INTEGER default 0");
            db.execSQL("alter table alv2_key add column room2_2 INTEGER default 0");
            db.execSQL("alter table alv2_key add column room2_3 INTEGER default 0");
            db.execSQL("alter table alv2_key add column room2_4 INTEGER default 0");
            db.execSQL("alter table alv2_key add column room2_5 INTEGER default 0");

            // Move up to five rooms per key from the old room2 table into the new columns
            Cursor cursor = db.query("alv2_key", new String[]{"_id"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                long keyId = cursor.getLong(cursor.getColumnIndex("_id"));

                Cursor c = db.query("room2", new String[]{"alv2_key_id", "room"}, "alv2_Key_id=?", new String[]{String.valueOf(keyId)}, null, null, null);
                // At most five rooms fit per key. Further room2 rows are read but dropped, and
                // unused slots stay 0. For example, three rows 11, 12 and 13 become 11, 12, 13, 0,
                // 0.
                long[] rooms = new long[5];
                int count = 0;
                while (c.moveToNext()) {
                    if (count < rooms.length) {
                        rooms[count++] = c.getLong(c.getColumnIndex("room"));
                    }
                }

                String s = String.format(Locale.US, "update alv2_key set room2_1=?, room2_2=?, room2_3=?, room2_4=?, room2_5=? where %s=?",
                        "_id");
                db.execSQL(s, new String[]{String.valueOf(rooms[0]), String.valueOf(rooms[1]), String.valueOf(rooms[2]), String.valueOf(rooms[3]), String.valueOf(rooms[4]), String.valueOf(keyId)});
                c.close();

            }
            cursor.close();
            // The old table is dropped only after every key has been copied, because the loop
            // reads from it.
            db.execSQL("drop table room2");
        }

        // This runs for every older version, including 0. Upgrades from 12 or 13 only gain this
        // table.
        if (oldVersion < 14) {
            String sql = String.format(
                    "create table aes_key (%s)",
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "mac TEXT,"
                            + "key BLOB,"
                            + "co INTEGER,"
                            + "created INTEGER");
            db.execSQL(sql);
            // Indexes mac for the lookups by MAC in AesKey.
            db.execSQL("create index mac_index on aes_key (mac)");

        }
    }
}
