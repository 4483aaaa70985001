package com.eltato.torrent;

import com.eltato.bencoding.BencodingImpl;
import com.eltato.bencoding.Dictionary;
import com.eltato.hash.SHA1Impl;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The info dictionary of a torrent: its name, its files with their lengths, and its info hash,
 * the SHA-1 of the encoded dictionary. A single-file torrent is one file, its name.
 */
public class TorrentInfo {

    private String name;
    private ArrayList files = new ArrayList();
    private ArrayList lengths = new ArrayList();
    private byte[] infoHash;

    public TorrentInfo(Dictionary info) {
        name = info.getString("name");
        ArrayList fileList = info.getList("files");
        if (fileList == null) {
            files.add(name);
            lengths.add(info.getLong("length"));
        } else {
            for (Object file : fileList) {
                ArrayList path = ((Dictionary) file).getList("path");
                String joined = "";
                for (Object part : path) {
                    joined += (joined.isEmpty() ? "" : "/") + part;
                }
                files.add(joined);
                lengths.add(((Dictionary) file).getLong("length"));
            }
        }
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        new BencodingImpl().encode(encoded, info);
        infoHash = new SHA1Impl().digest(encoded.toByteArray());
    }

    public String getName() {
        return name;
    }

    /**
     * Paths of the files, their parts joined by "/".
     */
    public ArrayList getFiles() {
        return files;
    }

    /**
     * Lengths (Long) of the files, entry i of each list describing the same file.
     */
    public ArrayList getLengths() {
        return lengths;
    }

    public byte[] getInfoHash() {
        return infoHash;
    }
}
