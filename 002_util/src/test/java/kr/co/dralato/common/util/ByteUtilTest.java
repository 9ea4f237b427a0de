/*
 * Checks ByteUtil's conversions between ints, shorts, longs and byte arrays in big- and
 * little-endian order, its unsigned reads from an offset into a larger array, and the helpers that
 * reverse byte order and join two arrays, including their null cases.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ByteUtilTest {

	@Test
	void convertsInBothByteOrders() {
		// 0x01020304 comes out most significant byte first as 1,2,3,4, while the LE_ variant gives
		// 4,3,2,1.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, ByteUtil.intToByte(0x01020304));
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, ByteUtil.intToLE_Byte(0x01020304));
		assertArrayEquals(new byte[] { 1, 2 }, ByteUtil.shortToByte((short) 0x0102));
		assertArrayEquals(new byte[] { 2, 1 }, ByteUtil.shortToLE_Byte((short) 0x0102));
		assertEquals(0x01020304, ByteUtil.BE_byte4ToInt(new byte[] { 1, 2, 3, 4 }));
		// Passing true reads little-endian here, since 4,3,2,1 must give 0x01020304.
		assertEquals(0x01020304, ByteUtil.byte4ToInt(new byte[] { 4, 3, 2, 1 }, true));
		assertEquals((short) 0x0102, ByteUtil.BE_byte2ToShort(new byte[] { 1, 2 }));
		assertEquals((short) 0x0102, ByteUtil.LE_byte2ToShort(new byte[] { 2, 1 }));
	}

	@Test
	void readsUnsignedAtIndex() {
		byte[] in = { 0, -1, -1, -1, -2 };
		// Bytes 1 to 4 are FF FF FF FE: big-endian that is 0xFFFFFFFE = 4294967294 and
		// little-endian 0xFEFFFFFF = 4278190079, kept positive by the long result, while the int
		// read of the same bytes gives -2.
		assertEquals(4294967294L, ByteUtil.BE_byte4ToLong(in, 1));
		assertEquals(4278190079L, ByteUtil.LE_byte4ToLong(in, 1));
		assertEquals(-2, ByteUtil.BE_byte4ToInt(in, 1));
		assertEquals(65535, ByteUtil.BE_byte2ToInt(in, 1));
		// At index 3 the bytes FF FE read little-endian give 0xFEFF = 65279.
		assertEquals(65279, ByteUtil.LE_byte2ToInt(in, 3));
		assertEquals((short) -1, ByteUtil.byte2ToShort(in, 1, false));
	}

	@Test
	void reversesAndCombines() {
		assertEquals(0x44332211, ByteUtil.reverseOrder(0x11223344));
		byte[] odd = { 1, 2, 3 };
		ByteUtil.reverseOrder(odd);
		assertArrayEquals(new byte[] { 3, 2, 1 }, odd);

		byte[] first = { 1 };
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) ByteUtil.combineArray(first, new byte[] { 2, 3 }));
		// When one argument is null the other array itself is returned, not a copy, and null comes
		// back only when both are null.
		assertSame(first, ByteUtil.combineArray(first, null));
		assertSame(first, ByteUtil.combineArray(null, first));
		assertNull(ByteUtil.combineArray(null, null));
	}
}
