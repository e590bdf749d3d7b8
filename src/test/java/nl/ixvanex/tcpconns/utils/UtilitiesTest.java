/*
 * Tests for the utility classes, each writing through the public API and then reading the result
 * back. The seeder test writes the same seed file twice. The XML tests save a store to a temporary
 * file and load it into a new or reused store to check values, nesting, layout and read-buffer
 * boundaries. The last test covers hex text both ways, temporary file creation and JAR name
 * lookup.
 */
package nl.ixvanex.tcpconns.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class UtilitiesTest
{
	/** A given seed file is created on the first construction and rewritten on the second. */
	@Test
	public void givenSeedFileIsCreatedThenRewritten() throws Exception
	{
		File seedFile = new File(Files.createTempDirectory("seed").toFile(), "my.rnd");
		new SRNGSeeder(seedFile.getPath());
		assertTrue(seedFile.exists());
		// The seed file is expected to hold exactly 4096 bytes.
		assertEquals(4096, seedFile.length());
		byte[] first = Files.readAllBytes(seedFile.toPath());
		new SRNGSeeder(seedFile.getPath());
		// The contents are compared, not just the size, so the second construction must write new
		// random bytes.
		assertFalse(Arrays.equals(first, Files.readAllBytes(seedFile.toPath())));
	}

	/** Sections, elements, attributes and typed values survive a save and a load. */
	@Test
	public void xmlFileStoreSavesAndLoads() throws Exception
	{
		File file = File.createTempFile("store", ".xml");
		byte[] bytes = { 0, 1, -2, 127, -128 };
		XMLFileStore xml = new XMLFileStore("ROOT", "a comment");
		XMLFileStore.Element section = xml.addSection("SECTION");
		// The value holds all five characters XML escapes, so saving must escape them and loading
		// must restore them.
		section.addElement("TEXT").setValue("a < b & \"c\" > 'd'");
		section.addElement("ONE").setValueAsInteger(7);
		section.addElement("FLAG").setValueAsBoolean(true);
		// Zero, the extremes 127 and -128 and a negative value check that byte signs survive hex
		// encoding.
		section.addElement("HEX").setValueAsHex(bytes);
		// The non-ASCII character checks that the string keeps its character encoding through
		// Base64.
		section.addElement("BASE64").setValueAsBase64("base 64 \u00e9");
		section.addSection("EMPTY");
		// Two sibling sections share a name; the check below picks index 1 and expects "second",
		// so loading keeps the order they were added in.
		section.addSection("ITEM").addAttribute("NAME", "first");
		section.addSection("ITEM").addAttribute("NAME", "second");
		assertTrue(xml.saveToFile(file.getPath()));

		XMLFileStore loaded = new XMLFileStore();
		assertTrue(loaded.loadFromFile(file.getPath()));
		XMLFileStore.Element read = loaded.getSection("SECTION");
		assertEquals("a < b & \"c\" > 'd'", read.getElement("TEXT").getValue());
		assertEquals(7, read.getElement("ONE").getValueAsInteger());
		assertTrue(read.getElement("FLAG").getValueAsBoolean());
		assertArrayEquals(bytes, read.getElement("HEX").getDecodedHexValue());
		assertEquals("base 64 \u00e9", read.getElement("BASE64").getDecodedBase64ValueAsString());
		assertEquals(0, read.getSection("EMPTY").getElements().size());
		assertEquals("second", read.getElements("ITEM")[1].getAttribute("NAME").getValue());
	}

	/** An element nested in one of the same name, with attributes, keeps its content and what follows. */
	@Test
	public void xmlFileStoreLoadsSameNameNesting() throws Exception
	{
		File file = File.createTempFile("nested", ".xml");
		XMLFileStore xml = new XMLFileStore("ROOT");
		XMLFileStore.Element outer = xml.addSection("X");
		outer.addAttribute("a", "1");
		// The inner X sits inside an outer X, so the inner closing tag must not end the outer
		// section.
		XMLFileStore.Element inner = outer.addSection("X");
		inner.addAttribute("a", "2");
		inner.addElement("V", "inner");
		// XS begins with X, so matching the X tag must not also match XS.
		XMLFileStore.Element longer = outer.addSection("XS");
		longer.addAttribute("b", "3");
		longer.addElement("W", "w");
		// AFTER follows the nested sections at root level, checking that loading goes on past
		// them.
		xml.getRootElement().addElement("AFTER", "y");
		assertTrue(xml.saveToFile(file.getPath()));
		XMLFileStore loaded = new XMLFileStore();
		assertTrue(loaded.loadFromFile(file.getPath()));
		assertEquals("inner", loaded.getSection("X").getSection("X").getElement("V").getValue());
		assertEquals("w", loaded.getSection("X").getSection("XS").getElement("W").getValue());
		assertEquals("y", loaded.getElement("AFTER").getValue());
	}

	/** A short last sibling in a file saved without indenting, and tags that cross a 16 KB read. */
	@Test
	public void xmlFileStoreLoadsCompactAndLargeFiles() throws Exception
	{
		File file = File.createTempFile("compact", ".xml");
		XMLFileStore xml = new XMLFileStore("ROOT");
		xml.addSection("P").addElement("LONG_ELEMENT_NAME", "x");
		xml.getSection("P").addElement("A", "y");
		// The false argument saves without indenting, so the short A element follows the long
		// element name with no whitespace between them.
		assertTrue(xml.saveToFile(file.getPath(), false));
		XMLFileStore loaded = new XMLFileStore();
		assertTrue(loaded.loadFromFile(file.getPath()));
		assertEquals("y", loaded.getSection("P").getElement("A").getValue());

		char[] value = new char[16400];
		Arrays.fill(value, 'v');
		// The lengths 16370 to 16390 straddle 16384 (16 KB), so for some lengths the TEXT value or
		// its tags cross a read boundary.
		for (int length = 16370; length <= 16390; length++)
		{
			xml = new XMLFileStore("ROOT");
			xml.getRootElement().addElement("TEXT", new String(value, 0, length));
			xml.getRootElement().addElement("AFTER", "y");
			assertTrue(xml.saveToFile(file.getPath()));
			// The same store is reused, so each load must give this pass's TEXT length, not one
			// from an earlier pass.
			assertTrue(loaded.loadFromFile(file.getPath()));
			assertEquals(length, loaded.getElement("TEXT").getValue().length());
			assertEquals("y", loaded.getElement("AFTER").getValue());
		}
	}

	/** Hex round trip, a temporary file kept for its caller, and no JAR name for a class in a folder. */
	@Test
	public void hexAndTemporaryFileNames() throws Exception
	{
		byte[] bytes = { 0x0A, (byte) 0xFF, 0x00, 0x7F };
		// With true, each byte becomes two upper-case hex digits joined by colons: 0x0A gives
		// "0A", (byte) 0xFF gives "FF".
		assertEquals("0A:FF:00:7F", Utils.toHex(bytes, true));
		assertArrayEquals(bytes, Utils.decodeHex(Utils.toHex(bytes, false)));
		// The new file is expected to exist, keep the given suffix and be empty.
		File temp = TTempFile.newTempFile("test", ".dat", true);
		assertTrue(temp.exists());
		assertTrue(temp.getName().endsWith(".dat"));
		assertEquals(0, temp.length());
		assertEquals(null, Utils.getJarName(UtilitiesTest.class));
	}
}
