package com.eltato.torrent;

import com.eltato.bencoding.BencodingException;
import com.eltato.bencoding.BencodingImpl;
import com.eltato.bencoding.Dictionary;
import com.eltato.tracker.Tracker;
import com.eltato.tracker.TrackerImpl;

import java.io.IOException;
import java.net.URL;
import java.util.Date;

/**
 * A torrent read from its decoded dictionary; its tracker starts at the "announce" URL.
 */
public class TorrentImpl implements Torrent {

    private Dictionary root;
    private TorrentInfo info;
    private Tracker tracker;

    /**
     * A read or decode failure becomes a BencodingException.
     */
    public TorrentImpl(URL url) {
        this(read(url));
    }

    public TorrentImpl(Dictionary root) {
        this.root = root;
        this.info = new TorrentInfo(root.getDictionary("info"));
        this.tracker = new TrackerImpl(root.getString("announce"), info.getInfoHash());
    }

    private static Dictionary read(URL url) {
        try {
            return new BencodingImpl().decode(url);
        } catch (IOException ex) {
            throw new BencodingException("Cannot read the torrent " + url, ex);
        }
    }

    public Tracker getTracker() {
        return tracker;
    }

    public String getComment() {
        return root.getString("comment");
    }

    /**
     * Null when the torrent has no creation date.
     */
    public Date getCreationDate() {
        Long seconds = root.getLong("creation date");
        return seconds == null ? null : new Date(seconds * 1000);
    }

    public String getCreatedBy() {
        return root.getString("created by");
    }

    public TorrentInfo getInfo() {
        return info;
    }

    /**
     * The tracker scrapes this torrent's info hash alone, so its one entry is this torrent's;
     * without an entry the counts are 0.
     */
    public TorrentState getState() {
        TorrentState[] states = tracker.getTrackerState();
        return states.length > 0 ? states[0] : new TorrentState();
    }

    public Dictionary getRoot() {
        return root;
    }
}
