package com.eltato.gui;

import com.eltato.crawler.Link;
import com.eltato.crawler.TorrentFile;

/**
 * A {@link UserInterface} that can also receive the torrents and links found while crawling.
 */
public interface InterfaceCrawler extends UserInterface{
    /**
     * Adds a new {@link TorrentFile}.
     * @param torrent the {@link TorrentFile} to be inserted.
     */
    public void addTorrent(TorrentFile torrent);
    /**
     * Adds a new {@link Link}.
     * @param link the {@link Link} object to be inserted.
     */
    public void addLink(Link link);
}
