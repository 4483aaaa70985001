/*
 * Declares a tracker whose announce URL can be changed, exposing per-torrent states and a scrape
 * URL.
 */
package com.eltato.tracker;

import com.eltato.torrent.TorrentState;

public interface Tracker {
    
    public String getAnnounce();
    
    public void setAnnounce(String announce);
    
    public TorrentState[] getTrackerState();
    
    public String getScrapeUrl();
}
