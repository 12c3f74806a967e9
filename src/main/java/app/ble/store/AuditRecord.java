/*
 * Turns one packed device audit entry into date, battery, NG count, dead flag, room type, room and
 * error bit, then inserts them as a row of the audit_log table that LogDbHelper creates.
 */
package app.ble.store;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;

public class AuditRecord {

    public Date date;
    public int roomType;
    public byte battery;
    public int ngCount;
    public boolean deadStatus;
    public long room;
    public boolean error;

    // Unpacks an 8-byte bit-packed audit entry
    public AuditRecord(byte[] data) {
        int i = 0;
        // Any other length leaves every field at its default, including a null date.
        if (data.length == 8) {
            // Year is the top 7 bits of byte 0, counted from 2000. Month spans the low bit of byte
            // 0 and the top 3 bits of byte 1.
            int year = ((data[i] & 0xff) >>> 1);
            int month = ((data[i++] & 0x01) << 3) | ((data[i] & 0xff) >>> 5);
            int day = data[i++] & 0x1f;
            int hour = ((data[i] & 0xff) >>> 3);
            int min = ((data[i++] & 0x07) << 3) | ((data[i] & 0xff) >>> 5);
            Calendar cal = Calendar.getInstance();
            cal.set(2000 + year, month - 1, day, hour, min);
            date = cal.getTime();
            battery = (byte) ((data[i] & 0x18) >>> 3);
            ngCount = (data[i] & 0x06) >>> 1;
            deadStatus = (data[i++] & 0x01) == 0x01;
            roomType = data[i++] & 0xff;
            // Room is 20 bits: byte 5, byte 6 and the top nibble of byte 7. For example, bytes
            // 0x01, 0x02, 0x30 give 0x1000 | 0x20 | 0x3 = 0x1023.
            int a1 = (data[i++] & 0xff) << 12;
            int a2 = (data[i++] & 0xff) << 4;
            int a3 = (data[i] & 0xff) >>> 4;
            room = a1 | a2 | a3;
            error = (data[i] & 0x01) == 0x01;
        }
    }

    public void save(SQLiteDatabase db) {
        ContentValues c = new ContentValues();
        c.put("date", date.getTime());
        c.put("room_type", roomType);
        c.put("battery", battery);
        c.put("ng_count", ngCount);
        c.put("dead_status", deadStatus ? 1 : 0);
        c.put("room", room);
        c.put("error", error ? 1 : 0);
        db.insert("audit_log", null, c);
    }
}
