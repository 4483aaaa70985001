package com.eltato.bencoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltato.metainfo.InvalidBEncodingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class BencodingImplTest {

	// Keys out of order and binary bytes, so only an exact reader and writer give them back
	private static final String DATA = "d4:zerol4:spami-42ee1:ad3:bin4:\u0000\u00ff\n\u0080e3:numi7ee";

	private Bencoding bencoding = new BencodingImpl();

	private Dictionary decode(String text) throws IOException
	{
		return bencoding.decode(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	public void decodesAndEncodesBackToTheSameBytes() throws IOException
	{
		Dictionary dictionary = decode(DATA);
		assertEquals(Arrays.asList("zero", "a", "num"), Arrays.asList(dictionary.keySet().toArray()));
		assertEquals(Arrays.asList("spam", -42L), dictionary.getList("zero"));
		assertEquals("\u0000\u00ff\n\u0080", dictionary.getDictionary("a").getString("bin"));
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		bencoding.encode(encoded, dictionary);
		assertArrayEquals(DATA.getBytes(StandardCharsets.ISO_8859_1), encoded.toByteArray());
	}

	@Test
	public void decodesFilesAndUrlsAndMatches() throws IOException
	{
		File file = File.createTempFile("data", ".torrent");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(DATA.getBytes(StandardCharsets.ISO_8859_1));
		out.close();
		assertTrue(bencoding.match(decode(DATA), bencoding.decode(file.getPath())));
		assertTrue(bencoding.match(decode(DATA), bencoding.decode(file.toURI().toURL())));
		assertFalse(bencoding.match(decode(DATA), decode("d3:numi7ee")));
	}

	@Test
	public void malformedDataIsRefused() throws IOException
	{
		for (String bad : new String[] {"", "d4:zero", "d4:zero9:spame", "d4:zero3x:abce", "d4:zeroxe", "i42e", "di1ei2ee"})
		{
			try
			{
				decode(bad);
				fail(bad);
			} catch (InvalidBEncodingException expected)
			{
			}
		}
	}

	@Test(expected = BencodingException.class)
	public void aWriteErrorIsABencodingException()
	{
		bencoding.encode(new OutputStream()
		{
			public void write(int b) throws IOException
			{
				throw new IOException("closed");
			}
		}, "text");
	}
}
