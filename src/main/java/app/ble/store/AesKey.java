/*
 * Stores one key row in the aes_key table, looked up by a MAC string, with creation and check-out
 * times saved as epoch milliseconds. Rows are written with save or update, read with findByMac,
 * and removed by check-out time with deleteOlderThan.
 */
package app.ble.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class AesKey {

    public String mac;
    public byte[] key;
    public Date checkOut;
    public Date created;

    /**
     * A new key is stamped now and expires one day later, 60*60*24*1000 = 86,400,000 ms after
     * created.
     */
    public AesKey() {
        created = new Date();
        checkOut = new Date(created.getTime() + 60 * 60 * 24 * 1000);
    }

    public AesKey(Cursor cursor) {
        cursor.getLong(cursor.getColumnIndex("_id"));
        mac = cursor.getString(cursor.getColumnIndex("mac"));
        key = cursor.getBlob(cursor.getColumnIndex("key"));
        checkOut = new Date(cursor.getLong(cursor.getColumnIndex("co")));
        created = new Date(cursor.getLong(cursor.getColumnIndex("created")));

    }

    public void save(SQLiteDatabase db) {
        ContentValues c = new ContentValues();
        c.put("mac", mac);
        c.put("key", key);
        c.put("co", checkOut.getTime());
        c.put("created", created.getTime());

        // This always inserts, so saving the same MAC twice leaves two rows. Use update for an
        // existing MAC.
        db.insert("aes_key", null, c);
    }

    public void update(SQLiteDatabase db) {
        ContentValues c = new ContentValues();
        c.put("mac", mac);
        c.put("key", key);
        c.put("co", checkOut.getTime());
        c.put("created", created.getTime());

        // This rewrites every row with this MAC.
        db.update("aes_key", c, "mac=?", new String[]{mac});
    }

    /**
     * Returns the first matching row, or null when no row matches.
     */
    public static AesKey findByMac(SQLiteDatabase db, String mac) {
        AesKey entity = null;

        Cursor cursor = db.query(
                "aes_key",
                null,
                "mac=?",
                new String[]{mac},
                null,
                null,
                null
        );
        while (cursor.moveToNext()) {
            entity = new AesKey(cursor);
            break;
        }
        cursor.close();

        return entity;
        
    }

    /**
     * Deletes rows whose check-out is strictly before time, compared in milliseconds.
     */
    public static void deleteOlderThan(SQLiteDatabase db, Date time){
        db.delete("aes_key", "co<?", new String[]{String.valueOf(time.getTime())});
    }
}
