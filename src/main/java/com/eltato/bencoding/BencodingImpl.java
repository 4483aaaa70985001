/*
 * Encodes Java values as Bencoding and decodes Bencoded streams into Dictionary, ArrayList, Long
 * and String. Decoding is recursive descent: next takes one byte and turns end of stream into
 * InvalidBEncodingException, read dispatches on a value's first byte, readUntil collects bytes up
 * to a terminator, and parse turns the digits into a Long. Encoding recurses the same way over
 * Number, String, List and Map. decode(String) and decode(URL) open a stream, hand it to
 * decode(InputStream) and close it, and only a top-level dictionary is accepted.
 */
package com.eltato.bencoding;

import com.eltato.metainfo.InvalidBEncodingException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bencoding of integers, byte strings, lists and dictionaries. Byte strings are read and written
 * one char a byte, so encoding a decoded value gives back its bytes exactly.
 */
public class BencodingImpl implements Bencoding
{

	/**
	 * IOException from the stream is wrapped in the unchecked BencodingException; an unsupported
	 * value is also refused with a BencodingException, thrown from write.
	 */
	public void encode(OutputStream output, Object object)
	{
		try
		{
			write(output, object);
		} catch (IOException ex)
		{
			throw new BencodingException("Cannot write the Bencoded data", ex);
		}
	}

	private void write(OutputStream output, Object object) throws IOException
	{
		if (object instanceof Number)
		{
			// The number's toString gives its digits, so -42L is written as "i-42e".
			output.write(("i" + object + "e").getBytes(StandardCharsets.ISO_8859_1));
		} else if (object instanceof String)
		{
			String string = (String) object;
			output.write((string.length() + ":" + string).getBytes(StandardCharsets.ISO_8859_1));
		} else if (object instanceof List)
		{
			output.write('l');
			for (Object element : (List) object)
				write(output, element);
			output.write('e');
		} else if (object instanceof Map)
		{
			output.write('d');
			// Keys are written in the map's iteration order, which for a decoded Dictionary is the
			// order they were read in, so a round trip gives back the same bytes.
			for (Object entry : ((Map) object).entrySet())
			{
				write(output, ((Map.Entry) entry).getKey());
				write(output, ((Map.Entry) entry).getValue());
			}
			output.write('e');
		} else
			throw new BencodingException("Cannot Bencode " + object);
	}

	public Dictionary decode(InputStream input) throws IOException
	{
		// The first byte is read here and passed as the type, since read expects its caller to
		// have taken it.
		Object value = read(input, next(input));
		// For example, "i42e" decodes to a Long and is refused here.
		if (!(value instanceof Dictionary))
			throw new InvalidBEncodingException("The Bencoded data is not a dictionary");
		return (Dictionary) value;
	}

	public Dictionary decode(URL url) throws IOException
	{
		// Buffered because decoding reads one byte at a time.
		InputStream input = new BufferedInputStream(url.openStream());
		try
		{
			return decode(input);
		} finally
		{
			// Closed in finally so that a decoding error doesn't leave the stream open.
			input.close();
		}
	}

	public Dictionary decode(String path) throws IOException
	{
		return decode(new File(path).toURI().toURL());
	}

	public boolean match(Dictionary a, Dictionary b)
	{
		// Two nulls match and null never matches a dictionary; otherwise the map equality compares
		// keys and values, whatever their order.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Reads the value whose first byte is type.
	 */
	private Object read(InputStream input, int type) throws IOException
	{
		int next;
		if (type == 'i')
			return parse(readUntil(input, 'e'));
		if (type == 'l')
		{
			ArrayList list = new ArrayList();
			// Each element's first byte is read here and handed down; a bare 'e' ends the list.
			while ((next = next(input)) != 'e')
				list.add(read(input, next));
			return list;
		}
		if (type == 'd')
		{
			Dictionary dictionary = new Dictionary();
			while ((next = next(input)) != 'e')
			{
				Object key = read(input, next);
				// For example, "di1ei2ee" has an integer key and is refused.
				if (!(key instanceof String))
					throw new InvalidBEncodingException("A dictionary key is not a string");
				// A repeated key replaces the value stored earlier.
				dictionary.put((String) key, read(input, next(input)));
			}
			return dictionary;
		}
		if (type >= '0' && type <= '9')
		{
			// The first digit was already consumed as the type, so it is put back: "10:" gives '1'
			// + "0", which is 10; "3x:abc" gives "3x", which parse refuses.
			long length = parse((char) type + readUntil(input, ':'));
			StringBuilder string = new StringBuilder();
			// Each byte becomes one char, and a string cut short ends in next's exception.
			for (long i = 0; i < length; i++)
				string.append((char) next(input));
			return string.toString();
		}
		throw new InvalidBEncodingException("Unknown type byte: " + type);
	}

	private Long parse(String number) throws InvalidBEncodingException
	{
		try
		{
			return Long.valueOf(number);
		} catch (NumberFormatException ex)
		{
			throw new InvalidBEncodingException("Bad number: " + number);
		}
	}

	private String readUntil(InputStream input, char end) throws IOException
	{
		StringBuilder text = new StringBuilder();
		int c;
		while ((c = next(input)) != end)
			text.append((char) c);
		return text.toString();
	}

	private int next(InputStream input) throws IOException
	{
		int c = input.read();
		// End of stream is -1, which makes both "" and "d4:zero" fail here.
		if (c == -1)
			throw new InvalidBEncodingException("The Bencoded data is cut off");
		return c;
	}
}
