/*
 * Checks DataDealWith's package format end to end. createPackage builds ASCII text in square
 * brackets, and decodePackage turns it back into the same command bytes only when the serial and
 * key match. Changing the key, a serial character or one wire byte yields an empty result, and two
 * packages for the same command differ.
 */
package cn.dalmera.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The relay's packet format: what one side packs, the other unpacks, and nothing else. */
public class PacketTest {
	private static final String SN = "A8BBCCDDEEFF";

	/**
	 * An empty command is mapped to "", so a rejection can be asserted as a string.
	 */
	private static String unpack(String sn, String key, byte[] wire) throws Exception {
		byte[] cmd = DataDealWith.decodePackage(sn, key, wire);
		return cmd.length == 0 ? "" : DataDealWith.BytesToHexString(cmd, 0, cmd.length);
	}

	@Test
	public void unpacksItsOwnPackageAndRejectsWrongKeySnOrDamage() throws Exception {
		String wire = DataDealWith.createPackage(SN, "123456", DataDealWith.HexStringToBytes("0000310003000000"));
		assertTrue(wire.startsWith("[") && wire.endsWith("]"));
		byte[] in = wire.getBytes(StandardCharsets.US_ASCII);
		assertEquals("0000310003000000", unpack(SN, "123456", in));
		// A serial carrying twenty extra leading characters still unpacks the package.
		assertEquals("0000310003000000", unpack("00000000000000000000" + SN, "123456", in));

		assertEquals("", unpack(SN, "654321", in));
		assertEquals("", unpack("A8BBCCDDEE00", "123456", in));
		byte[] damaged = in.clone();
		// Changes one character six bytes before the end, inside the brackets, to 'A' or 'B',
		// whichever differs from the original.
		int i = damaged.length - 6;
		damaged[i] = (byte) (damaged[i] == 'A' ? 'B' : 'A');
		assertEquals("", unpack(SN, "123456", damaged));
	}

	@Test
	public void eachPackageIsSaltedDifferently() throws Exception {
		byte[] cmd = DataDealWith.HexStringToBytes("0000800003000000");
		assertTrue(!DataDealWith.createPackage(SN, "123456", cmd).equals(DataDealWith.createPackage(SN, "123456", cmd)));
	}
}
