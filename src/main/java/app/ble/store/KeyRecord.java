/*
 * Represents one stored key: five fixed-size byte blobs plus a room, up to five extra room ids,
 * check-in and check-out times, a time zone and a name. A record comes from an alv2_key cursor
 * row, from two raw device responses, or starts blank. save inserts it, loadAll and findById read
 * rows back, and deleteExpired clears expired keys together with expired AES keys. Room slots use
 * 0 for empty, so save pads with 0 and the cursor constructor drops zeros.
 */
package app.ble.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.alv2.ble.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class KeyRecord {

    /**
     * Holds the database row id. save sets it to the insert result, which is -1 when the insert
     * fails.
     */
    public long rowId;

    public byte[] basic;
    public byte[] ext1;
    public byte[] ext2;
    public byte[] free;
    public byte[] pos;

    public long room;
    public List<Long> roomIds;
    public Date checkIn;
    public Date checkOut;
    public int timeZone;
    public String keyName;

    public KeyRecord(Cursor cursor) {
        rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        basic = cursor.getBlob(cursor.getColumnIndex("basic"));
        ext1 = cursor.getBlob(cursor.getColumnIndex("ext1"));
        ext2 = cursor.getBlob(cursor.getColumnIndex("ext2"));
        free = cursor.getBlob(cursor.getColumnIndex("free"));
        pos = cursor.getBlob(cursor.getColumnIndex("pos"));
        room = cursor.getLong(cursor.getColumnIndex("room"));
        checkIn = new Date(cursor.getLong(cursor.getColumnIndex("ci")));
        checkOut = new Date(cursor.getLong(cursor.getColumnIndex("co")));
        timeZone = cursor.getInt(cursor.getColumnIndex("tz"));
        keyName = cursor.getString(cursor.getColumnIndex("key_name"));
        // Only nonzero slots are kept, in slot order. For example, stored values 5, 0, 7, 0, 0
        // become [5, 7].
        roomIds = new ArrayList<>();
        Long r0 = cursor.getLong(cursor.getColumnIndex("room2_1"));
        if (r0 != 0L) {
            roomIds.add(r0);
        }
        r0 = cursor.getLong(cursor.getColumnIndex("room2_2"));
        if (r0 != 0L) {
            roomIds.add(r0);
        }
        r0 = cursor.getLong(cursor.getColumnIndex("room2_3"));
        if (r0 != 0L) {
            roomIds.add(r0);
        }
        r0 = cursor.getLong(cursor.getColumnIndex("room2_4"));
        if (r0 != 0L) {
            roomIds.add(r0);
        }
        r0 = cursor.getLong(cursor.getColumnIndex("room2_5"));
        if (r0 != 0L) {
            roomIds.add(r0);
        }
        if (room == 0L) {
            try {
                Long.parseLong(new String(pos, 1, 6).trim(), 10);
                Integer.parseInt(new String(pos, 7, 3).trim(), 10);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The buffers are sized to exactly the lengths save checks, so a blank record can be saved
     * once its fields are filled.
     */
    public KeyRecord() {
        basic = new byte[28];
        ext1 = new byte[48];
        ext2 = new byte[48];
        free = new byte[96];
        pos = new byte[48];
        roomIds = new ArrayList<>();
    }

    /**
     * Each response is parsed only at its exact expected length. Otherwise the fields it would
     * fill stay null or zero.
     */
    public KeyRecord(byte[] resp0, byte[] resp1) {
        // 220 = 28 + 48 + 48 + 96, read in order into basic, ext1, ext2 and free.
        if (resp0 != null && resp0.length == 220) {
            ByteBuffer bb = ByteBuffer.wrap(resp0);
            basic = new byte[28];
            bb.get(basic);
            ext1 = new byte[48];
            bb.get(ext1);
            ext2 = new byte[48];
            bb.get(ext2);
            free = new byte[96];
            bb.get(free);
        }

        // 120 = 48 pos + 4 room + 5×4 room ids + 8 check-in + 8 check-out + 2 time zone + 30 name
        // bytes. ByteBuffer reads them big-endian by default.
        if (resp1 != null && resp1.length == 120) {
            ByteBuffer bb = ByteBuffer.wrap(resp1);
            pos = new byte[48];
            bb.get(pos);
            room = bb.getInt();
            // All five ids are kept here, zeros included. After save and reload, the zeros are
            // dropped.
            roomIds = new ArrayList<>();
            roomIds.add(Long.valueOf(bb.getInt()));
            roomIds.add(Long.valueOf(bb.getInt()));
            roomIds.add(Long.valueOf(bb.getInt()));
            roomIds.add(Long.valueOf(bb.getInt()));
            roomIds.add(Long.valueOf(bb.getInt()));
            checkIn = new Date(bb.getLong());
            checkOut = new Date(bb.getLong());
            timeZone = bb.getShort();
            byte[] b = new byte[30];
            bb.get(b);
            keyName = ByteUtils.readCString(b);
            if (room == 0L) {
                try {
                    Long.parseLong(new String(pos, 1, 6).trim(), 10);
                    Integer.parseInt(new String(pos, 7, 3).trim(), 10);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Reads every alv2_key row. No ordering is requested.
     */
    public static List<KeyRecord> loadAll(SQLiteDatabase db) {
        List<KeyRecord> list = new ArrayList<>();

        Cursor cursor = db.query(
                "alv2_key",
                null,
                null,
                null,
                null,
                null,
                null
        );
        while (cursor.moveToNext()) {
            KeyRecord entity = new KeyRecord(cursor);
            list.add(entity);
        }
        cursor.close();

        return list;
    }

    /**
     * Returns null when no row has this id.
     */
    public static KeyRecord findById(SQLiteDatabase db, long id) {
        KeyRecord keyRecord = null;
        Cursor cursor = db.query("alv2_key", null, "_id=?", new String[] { String.valueOf(id) },
                null, null, null);
        if (cursor.moveToNext()) {
            keyRecord = new KeyRecord(cursor);
        }
        cursor.close();
        return keyRecord;
    }

    public long save(SQLiteDatabase db) {
        // Any missing or wrong-sized blob returns -1 before the database is touched. A record
        // built from a response of the wrong length is therefore never stored.
        if (basic == null || basic.length != 28
                || ext1 == null || ext1.length != 48
                || ext2 == null || ext2.length != 48
                || free == null || free.length != 96
                || pos == null || pos.length != 48
                ) {
            return -1L;
        }

        ContentValues c = new ContentValues();
        c.put("basic", basic);
        c.put("ext1", ext1);
        c.put("ext2", ext2);
        c.put("free", free);
        c.put("pos", pos);
        c.put("room", room);
        // With a null list, the slot columns are left out of the insert. Ids beyond the fifth are
        // not stored.
        if (roomIds != null) {
            c.put("room2_1", roomIds.size() > 0 ? roomIds.get(0) : 0L);
            c.put("room2_2", roomIds.size() > 1 ? roomIds.get(1) : 0L);
            c.put("room2_3", roomIds.size() > 2 ? roomIds.get(2) : 0L);
            c.put("room2_4", roomIds.size() > 3 ? roomIds.get(3) : 0L);
            c.put("room2_5", roomIds.size() > 4 ? roomIds.get(4) : 0L);
        }
        // A missing date is stored as 0 ms.
        c.put("ci", checkIn == null ? 0L : checkIn.getTime());
        c.put("co", checkOut == null ? 0L : checkOut.getTime());
        c.put("tz", timeZone);
        c.put("key_name", keyName);
        long newRowId = db.insert("alv2_key", null, c);
        this.rowId = newRowId;
        return newRowId;
    }

    public static void deleteAll(SQLiteDatabase db) {
        db.delete("alv2_key", null, null);
    }

    public static void deleteExpired(SQLiteDatabase db) {
        // The cutoff is one hour before now. For example, run at 10:30, this deletes keys and AES
        // keys checked out before 9:30.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -1);
        db.delete("alv2_key", "co<?", new String[]{String.valueOf(c.getTime().getTime())});
        AesKey.deleteOlderThan(db, c.getTime());
    }
}
