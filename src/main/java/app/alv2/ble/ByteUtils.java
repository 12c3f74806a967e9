/*
 * Static helpers for byte arrays. They format and parse hex strings, read and write big-endian 2-
 * and 4-byte values, convert single bytes to unsigned ints and read zero-terminated strings.
 */
package app.alv2.ble;

public class ByteUtils {
    public static String toHex(byte[] data) {
        // null data prints as the text "null" instead of throwing.
        if (data == null) return "null";

        StringBuilder  sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static String toHexRange(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X", data[offset + i]));
        }
        return sb.toString();
    }

    public static int unsigned(byte data) {
        // Masks off sign extension, so (byte) 0xF0 becomes 240 instead of -16.
        return data & 0xFF;
    }

    public static int readInt(byte[] data, int offset) {
        int value = (data[offset] & 0xFF) << 24;
        value |= (data[offset + 1] & 0xFF) << 16;
        value |= (data[offset + 2] & 0xFF) << 8;
        value |= data[offset + 3] & 0xFF;
        return value;
    }

    /**
     * Reads 2 or 4 bytes big-endian; any other size returns 0. A 4-byte value with the top bit set
     * comes back negative, so FF FF FF FE gives -2.
     */
    public static int readUnsigned(byte[] data, int offset, int size) {
        int value = 0;
        switch (size) {
            case 4:
                value = (data[offset] & 0xFF) << 24;
                value |= (data[offset + 1] & 0xFF) << 16;
                value |= (data[offset + 2] & 0xFF) << 8;
                value |= data[offset + 3] & 0xFF;
                break;

            case 2:
                value = (data[offset] & 0xFF) << 8;
                value |= data[offset + 1] & 0xFF;
                break;
        }

        return value;
    }

    public static String readCString(byte[] data) {
        int i = 0;
        while (i < data.length && data[i] != 0) i++;
        return new String(data, 0, i);
    }

    public static byte[] fromHex(String hex) {
        // Every "0x" is removed and all non-hex characters are dropped, so "0xAB:CD" becomes ABCD.
        hex = hex.replace("0x", "");
        hex = hex.replaceAll("[^0-9a-fA-F]", "");

        // ハック：奇数なら0を付加する
        if ((hex.length() % 2) != 0) {
            // An odd count gets a leading zero, so "ABC" parses as 0A BC.
            hex = "0" + hex;
        }

        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * Writes the low 2 or 4 bytes of value, high byte first, and drops higher bits; other sizes
     * write nothing. For example, 300 with size 2 gives 01 2C.
     */
    public static void writeBigEndian(byte[] data, int offset, long value, int size) {
        switch (size) {
            case 2:
                data[offset] = (byte) (value >> 8);
                data[offset + 1] = (byte) value;
                break;

            case 4:
                data[offset] = (byte) (value >> 24);
                data[offset + 1] = (byte) (value >> 16);
                data[offset + 2] = (byte) (value >> 8);
                data[offset + 3] = (byte) (value >> 0);
                break;
        }
    }
}
