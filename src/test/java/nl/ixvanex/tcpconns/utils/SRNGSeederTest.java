package nl.ixvanex.tcpconns.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class SRNGSeederTest
{
	/** A given seed file is created on the first construction and rewritten on the second. */
	@Test
	public void givenSeedFileIsCreatedThenRewritten() throws Exception
	{
		File seedFile = new File(Files.createTempDirectory("seed").toFile(), "my.rnd");
		new SRNGSeeder(seedFile.getPath());
		assertTrue(seedFile.exists());
		assertEquals(4096, seedFile.length());
		byte[] first = Files.readAllBytes(seedFile.toPath());
		new SRNGSeeder(seedFile.getPath());
		assertFalse(Arrays.equals(first, Files.readAllBytes(seedFile.toPath())));
	}
}
