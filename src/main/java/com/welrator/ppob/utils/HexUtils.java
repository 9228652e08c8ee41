/*
 * Formats one byte as two uppercase hex digits.
 */
package com.welrator.ppob.utils;

/**
 * Hex text of bytes, for logging printer commands.
 */
public class HexUtils {

    /** Two uppercase hex digits: 27 gives "1B". */
    public static String toHex(byte b) {
        // The & 0xFF mask makes negative bytes print unsigned: -1 gives "FF".
        return String.format("%02X", b & 0xFF);
    }
}
