package com.eltato.bencoding;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A decoded Bencoded dictionary. Keys keep the order they were read in; values are Long
 * (integers), String (byte strings, each byte one char), ArrayList (lists) and Dictionary.
 */
public class Dictionary extends LinkedHashMap<String, Object>
{

	public String getString(String key)
	{
		return (String) get(key);
	}

	public Long getLong(String key)
	{
		return (Long) get(key);
	}

	public ArrayList getList(String key)
	{
		return (ArrayList) get(key);
	}

	public Dictionary getDictionary(String key)
	{
		return (Dictionary) get(key);
	}
}
