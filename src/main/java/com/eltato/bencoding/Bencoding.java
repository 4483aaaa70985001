package com.eltato.bencoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * This is a Interface get outline methods that should be there for
 * serialization.
 * 
 */
public interface Bencoding
{

	/**
	 * Encoding of an object as Bencoded data to the output.
	 * 
	 * @param output
	 *            Stream the Bencoded data is written to.
	 * @param object
	 *            Object to be encoded as Bencoded data.
	 */
	public void encode(OutputStream output, Object object);

	/**
	 * Decoding of Bencoded input to JavaObjects
	 * 
	 * @param input
	 *            Bencoded data to be decoded
	 * @return Dictionary of Decoded Bencoded Data
	 */
	public Dictionary decode(InputStream input) throws IOException;

        /**
         * Decodes Bencoded data read from the given URL into a Dictionary.
         */
        public Dictionary decode(URL url) throws IOException;

        /**
         * Decodes Bencoded data read from the file at the given path into a Dictionary.
         */
        public Dictionary decode(String path) throws IOException;
        
        /**
         * Compares two decoded dictionaries and reports whether they match.
         */
        public boolean match(Dictionary a, Dictionary b);

}
