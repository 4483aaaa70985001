/*
 * AnnounceList extracts tracker URLs from a torrent file. The constructor opens the file
 * read-only, and getText reads the whole file into a String and closes it. getAnnouceList then
 * scans that text for the announce-list key and flattens every tier into one list of URLs.
 * processList parses the length-prefixed strings of a single tier. main runs the steps in that
 * order.
 */
package com.eltato.bencoding;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reads a torrent file, opened read-only.
 */
public class AnnounceList
{

    private RandomAccessFile file;
    /**
     * Shared across calls, so a second getAnnouceList call appends to the URLs already gathered.
     */
    ArrayList array = new ArrayList();

    public AnnounceList(String path)
    {
        try
        {
            file = new RandomAccessFile(path, "r");
        } catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        }

    }

    public ArrayList getAnnouceList(String line)
    {
        int loc = 0;
        boolean condition = true;


        loc = line.indexOf("announce-list");
        // Without the key there is no list to read.
        if(loc == -1)
            return array;
        // Skips the 13-character key and the outer list's opening character, leaving the text at
        // the first tier's 'l'.
        line = line.substring(loc+14);

        // Each pass consumes one tier and stops at the first character that is not 'l'.
        while(condition)
        {
            if(line.startsWith("l"))
                line = processList(line.substring(1), array);
            else
                condition = false;
        }

        return array;
    }

    public String getText()
    {
        int c;
        String line = "";
        try
        {
            // Each byte read becomes one char.
            while ((c = file.read()) != -1)
            {
                line += (char)c;
            }
            file.close();
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return line;
    }

    public void decode(String text)
    {

    }

    public static void main(String args[])
    {
        AnnounceList list = new AnnounceList(args[0]);
        String text = list.getText();
        System.out.println(list.getAnnouceList(text));
    }

    /**
     * Adds the URLs of one tier to array and returns what follows the tier's end.
     */
    private String processList(String string, ArrayList array) {
        while(string.charAt(0) != 'e')
        {
            int colon = string.indexOf(':');
            // For "3:abce", colon is 1 and end is 1+1+3=5, so "abc" is added and "e" remains.
            int end = colon + 1 + Integer.parseInt(string.substring(0, colon));
            array.add(string.substring(colon + 1, end));
            string = string.substring(end);
        }
        return string.substring(1);
    }
}
