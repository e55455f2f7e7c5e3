/*
 * Converts between hexadecimal text and byte arrays, writing each byte as two digits with the high
 * nibble first.
 */
package com.quarotor;

import java.util.Locale;

public class HexHelper {
	static public byte[] hexStringToBytes(String hex) {
		// Lower-casing lets "1F" and "1f" decode alike. The array size rounds down, so an odd
		// trailing character is dropped.
		hex = hex.toLowerCase(Locale.US);
        byte[] bytes = new byte[hex.length() / 2];
        int i = 0;
        for (int j = 0; j < bytes.length; j++) {
        	// For "1f", '1' gives 1 << 4 = 0x10 and 'f' gives 15, so the byte is 0x1F.
        	byte topNibble = (byte) (hex.charAt(i++) >= 'a' ? (hex.charAt(i - 1) - 'a' + 10) << 4 : (hex.charAt(i - 1) - '0') << 4);
            byte bottomNibble = (byte) (hex.charAt(i++) >= 'a' ? hex.charAt(i - 1) - 'a' + 10 : hex.charAt(i - 1) - '0');
            bytes[j] = (byte) (topNibble | bottomNibble);
        }
        return bytes;
    }
	static public String bytesToHex(byte[] bytes) {
		char[] hex = "0123456789ABCDEF".toCharArray();
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and prints as "FF".
            int v = bytes[i] & 0xFF;
            chars[i * 2] = hex[v >>> 4];
            chars[i * 2 + 1] = hex[v & 0x0F];
        }
        return new String(chars);
    }
}
