/*
 * Checks that hex text of either letter case becomes bytes, and that the bytes convert back to
 * upper-case hex.
 */
package com.quarotor;

import static org.junit.Assert.*;

import org.junit.Test;

public class HexHelperTest {
	@Test
	public void hexTextToBytesAndBack() {
		byte[] b = HexHelper.hexStringToBytes("FF01a9");
		assertArrayEquals(new byte[] { (byte) 0xFF, 0x01, (byte) 0xA9 }, b);
		assertEquals("FF01A9", HexHelper.bytesToHex(b));
	}
}
