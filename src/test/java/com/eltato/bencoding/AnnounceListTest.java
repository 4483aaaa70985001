/*
 * Checks that AnnounceList.main, given the path of a torrent file, prints every URL of the
 * torrent's announce-list tiers as one bracketed list on standard output.
 */
package com.eltato.bencoding;

import static org.junit.Assert.assertEquals;

import com.eltato.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AnnounceListTest {

	@Test(timeout = 10000)
	public void mainPrintsEveryTier() throws Exception
	{
		File file = File.createTempFile("list", ".torrent");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(TestSupport.torrent("http://a.test/announce", new String[][] {{"http://a.test/announce", "http://b.test/announce"},
			{"udp://c.test:80"}}).getBytes(StandardCharsets.ISO_8859_1));
		out.close();
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is swapped to capture what is printed, and restored in finally so a
		// failure doesn't leave later tests printing into the buffer.
		System.setOut(new PrintStream(printed, true));
		try
		{
			AnnounceList.main(new String[] {file.getPath()});
		} finally
		{
			System.setOut(console);
		}
		// Both tiers appear in order as one flat list, and the top-level announce URL, which is
		// also first in the first tier, appears only once.
		assertEquals("[http://a.test/announce, http://b.test/announce, udp://c.test:80]", printed.toString().trim());
	}
}
