/*
 * Mutable record of a torrent's complete, incomplete and downloaded counts plus a name, filled in
 * through setters or directly by classes in the same package.
 */
package com.eltato.torrent;

public class TorrentState {
    
    /**
     * TorrentStats reports this value as the seed count.
     */
    int complete;

    int downloaded;

    int incomplete;

    String name;

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public int getIncomplete() {
        return incomplete;
    }

    public void setIncomplete(int incomplete) {
        this.incomplete = incomplete;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
