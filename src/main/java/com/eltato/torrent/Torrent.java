/*
 * Declares read access to a torrent: its tracker, metadata, info section, current state and the
 * bencoded root dictionary behind them.
 */
package com.eltato.torrent;

import com.eltato.bencoding.Dictionary;
import com.eltato.tracker.Tracker;

import java.util.Date;

public interface Torrent {
   
    public Tracker getTracker();
    
    public String getComment();
    
    public Date getCreationDate();
    
    public String getCreatedBy();
    
    public TorrentInfo getInfo();
    
    public TorrentState getState();
    
    public Dictionary getRoot();
    
}
