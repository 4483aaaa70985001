/*
 * Wraps a torrent loaded from a URL and exposes its tracker counts as ints. Calls must go in
 * order: setPath builds the torrent and tracker, setAnnounce points the tracker and captures the
 * state, then the getters read that state; getStats must also precede toString.
 */
package com.eltato.torrent;

import com.eltato.tracker.Tracker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TorrentStats {

    private String path;
    private URL url;
    private Torrent torrent;
    private Tracker tracker;
    private int[] stats;
    private String announce;
    private TorrentState state;
    private int seeds;
    private int peers;
    private int downloaded;

    // Set the torrent stats's path
    public void setPath(String path) {
        try {
            // If the string is not a valid URL, the exception is logged and the earlier torrent
            // and tracker, null at first, stay in place.
            this.url = new URL(path);
            this.torrent = new TorrentImpl(url);
            this.tracker = torrent.getTracker();
        } catch (MalformedURLException ex) {
            Logger.getLogger(TorrentStats.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Set the torrent stats's announce.
     * @param announce the tracker's announce url.
     */
    public void setAnnounce(String announce) {
        tracker.setAnnounce(announce);
        state = torrent.getState();
    }
    
    public int getSeeds() {
        seeds = state.getComplete();
        return seeds;
    }
    
    public int getPeers() {
        peers = state.getIncomplete();
        return peers;
    }
    
    public int getDownloaded() {
        downloaded = state.getDownloaded();
        return downloaded;
    }

    /**
     * Get the stats.
     * @return an array of integers containing the stats.
     */
    public int[] getStats() {
        
        stats = new int[3];
        
        stats[0] = state.getComplete();
        stats[1] = state.getIncomplete();
        stats[2] = state.getDownloaded();
        
        return stats;
    }
    
    @Override
    public String toString() {
        // The leading empty string forces string concatenation, so counts 5, 12 and 300 give
        // "512300" rather than the sum 317.
        return "" + stats[0] + stats[1] + stats[2];
    }
}
