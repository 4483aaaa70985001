package com.eltato.tracker;

import com.eltato.bencoding.BencodingImpl;
import com.eltato.bencoding.Dictionary;
import com.eltato.torrent.TorrentState;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

/**
 * Scrapes one torrent's counts from the tracker at its announce URL.
 */
public class TrackerImpl implements Tracker {

    private String announce;
    private byte[] infoHash;

    public TrackerImpl(String announce, byte[] infoHash) {
        this.announce = announce;
        this.infoHash = infoHash;
    }

    public String getAnnounce() {
        return announce;
    }

    public void setAnnounce(String announce) {
        this.announce = announce;
    }

    /**
     * By convention an HTTP tracker whose last path segment begins with "announce" scrapes at the
     * same URL with "scrape" in its place; no other tracker can be scraped.
     */
    public String getScrapeUrl() {
        int query = announce.indexOf('?');
        int slash = (query < 0 ? announce : announce.substring(0, query)).lastIndexOf('/');
        if (!announce.startsWith("http") || !announce.startsWith("announce", slash + 1)) {
            throw new ScrapeNotSupportedException("Cannot scrape " + announce);
        }
        return announce.substring(0, slash + 1) + "scrape" + announce.substring(slash + 9);
    }

    /**
     * One state for each entry of the tracker's "files". A failure reason or an unreachable
     * tracker throws an unchecked exception.
     */
    public TorrentState[] getTrackerState() {
        String url = getScrapeUrl();
        url += (url.indexOf('?') < 0 ? "?" : "&") + "info_hash=";
        for (byte b : infoHash) {
            url += String.format("%%%02X", b & 0xff);
        }
        Dictionary reply;
        try {
            reply = new BencodingImpl().decode(new URL(url));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        if (reply.containsKey("failure reason")) {
            throw new IllegalStateException(reply.getString("failure reason"));
        }
        Dictionary files = reply.getDictionary("files");
        TorrentState[] states = new TorrentState[files.size()];
        int i = 0;
        for (Object file : files.values()) {
            Dictionary counts = (Dictionary) file;
            states[i] = new TorrentState();
            states[i].setComplete(counts.getLong("complete").intValue());
            states[i].setIncomplete(counts.getLong("incomplete").intValue());
            states[i].setDownloaded(counts.getLong("downloaded").intValue());
            states[i++].setName(counts.getString("name"));
        }
        return states;
    }
}
