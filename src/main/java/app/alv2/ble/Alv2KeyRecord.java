/*
 * Wraps one row of the alv2_key table as a KeyRecord built from a cursor, and loads a single row
 * by its _id.
 */
package app.alv2.ble;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ble.store.KeyRecord;

public class Alv2KeyRecord extends KeyRecord {

    public Alv2KeyRecord(Cursor cursor) {
        super(cursor);
    }

    public static Alv2KeyRecord findById(SQLiteDatabase db, long id) {
        Alv2KeyRecord keyRecord = null;
        Cursor cursor = db.query("alv2_key", null, "_id=?", new String[] { String.valueOf(id) },
                null, null, null);
        // Only the first matching row is read, and with none findById returns null; the cursor is
        // closed either way.
        if (cursor.moveToNext()) {
            keyRecord = new Alv2KeyRecord(cursor);
        }
        cursor.close();
        return keyRecord;
    }
}
