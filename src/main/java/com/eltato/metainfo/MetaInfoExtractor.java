/*
 * Turns a torrent URL into a TorrentFile. It decodes the torrent, takes its name, hex info hash,
 * file sizes and total size, and builds a de-duplicated announce list from "announce" and every
 * tier of "announce-list". The seed, peer and download counts are passed as 0.
 */
package com.eltato.metainfo;

import com.eltato.bencoding.BencodingImpl;
import com.eltato.bencoding.Dictionary;
import com.eltato.crawler.Announce;
import com.eltato.crawler.TorrentFile;
import com.eltato.torrent.TorrentImpl;
import com.eltato.torrent.TorrentInfo;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class MetaInfoExtractor {

    /**
     * Reads the torrent at url; data that is not Bencoded gives InvalidBEncodingException. The
     * counts start at 0, and the announce list holds each URL of "announce" and "announce-list" once.
     */
    public TorrentFile extractInfo(String url) throws IOException {
        TorrentImpl torrent = new TorrentImpl(new BencodingImpl().decode(new URL(url)));
        TorrentInfo info = torrent.getInfo();
        Dictionary root = torrent.getRoot();

        String hash = "";
        for (byte b : info.getInfoHash()) {
            // Masking with 0xff stops negative bytes from sign-extending: byte -1 becomes 255,
            // which is "ff", so the hash is 40 lowercase hex digits.
            hash += String.format("%02x", b & 0xff);
        }
        ArrayList sizes = new ArrayList();
        long total = 0;
        for (Object length : info.getLengths()) {
            sizes.add(new TorrentSize((Long) length).getActualSize());
            // The total comes from the raw lengths; for example, 1500 and 2500000 give 2501500
            // before TorrentSize formats it.
            total += (Long) length;
        }
        ArrayList announceList = new ArrayList();
        addAnnounce(announceList, root.getString("announce"));
        // "announce-list" is optional; without it, only "announce" is used.
        if (root.getList("announce-list") != null) {
            for (Object tier : root.getList("announce-list")) {
                for (Object announce : (ArrayList) tier) {
                    addAnnounce(announceList, (String) announce);
                }
            }
        }
        // "creation date" is optional, and a missing one is passed on as a null string.
        Date created = torrent.getCreationDate();
        return new TorrentFile(info.getName(), hash, torrent.getComment(), root.getString("announce"), url,
                created == null ? null : created.toString(), info.getFiles(), sizes, 0, 0, 0, 0,
                new TorrentSize(total).getActualSize(), announceList);
    }

    private void addAnnounce(ArrayList announceList, String url) {
        Announce announce = new Announce(url, 0, 0, 0);
        // A null URL is skipped; whether two Announce objects count as duplicates rests on
        // Announce.equals.
        if (url != null && !announceList.contains(announce)) {
            announceList.add(announce);
        }
    }
}
