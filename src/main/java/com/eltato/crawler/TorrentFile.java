/*
 * Holds one torrent's metadata and tracker counts in a Serializable form. Its fields are filled
 * through the constructors and setters, then read by DBCrawler.insertTorrent and sent to the
 * client inside a BitMessage. files and sizes are parallel lists, with size i belonging to file i,
 * and announceList holds Announce objects. The shared db field is static, so it is not part of the
 * serialized form.
 */
package com.eltato.crawler;

import java.io.Serializable;
import java.util.ArrayList;

public class TorrentFile implements Serializable {
  private String name;
  private String infoHash;
  private String comments;
  private String tracker;
  private String link;
  private String creationDate;
  /**
   * Entries are cast to String by DBCrawler.insertFileList.
   */
  private ArrayList files;
  private ArrayList sizes;
  /**
   * Entries are cast to Announce by DBCrawler.insertAnnounceList and the TorrentProcessor loop.
   */
  private ArrayList announceList;
  /**
   * Static and opened by the first constructor, so all instances share one database connection.
   */
  private static DBCrawler db;
  /**
   * seeds, peers and downloaded are totals that TorrentProcessor adds to once per announce URL.
   */
  private int seeds;
  private int peers;
  private int downloaded;
  private int rating;
  /**
   * Total size kept as text and stored as given in the Size column.
   */
  private String size;
  /**
   * Leaves every reference null, including the announce list, and every count at 0.
   */
  public TorrentFile() {
    this(null, null, null, null, null, null, null,null, 0, 0, 0, 0,null);
  }
  
  public TorrentFile(String name, 
                     String infoHash, 
                     String comments,
                     String tracker,
                     String link,
                     String creationDate,
                     ArrayList files,
                     ArrayList sizes, 
                     int seeds, 
                     int peers, 
                     int downloaded, 
                     int rating, 
                     String size) {
	  
	// Without an announce list, DBCrawler.insertAnnounceList gets null and throws a
	// NullPointerException; insertTorrent then stores none of the torrent's rows.
	this(name, infoHash, comments, tracker, link, creationDate, files, sizes, seeds, peers, downloaded, 
			rating, size, null);
		  
  }  
  /**
   * Keeps the given lists themselves, without copying, so later changes by the caller show
   * through.
   */
  public TorrentFile(String name, 
          String infoHash, 
          String comments,
          String tracker,
          String link,
          String creationDate,
          ArrayList files,
          ArrayList sizes, 
          int seeds, 
          int peers, 
          int downloaded, 
          int rating, 
          String size,
          ArrayList announceList) {
    this.name = name;
    this.infoHash = infoHash;
    this.comments = comments;
    this.tracker = tracker;
    this.link = link;
    this.creationDate = creationDate;
    this.files = files;
    this.sizes = sizes;
    this.seeds = seeds;
    this.peers = peers;
    this.downloaded = downloaded;
    this.rating = rating;
    this.size = size;
    this.announceList = announceList;
    // While db is still null, construction opens a DBCrawler and with it a new database
    // connection; later instances reuse that connection.
    if(db == null)
      db = new DBCrawler();
  }



  public ArrayList getAnnounceList() {
    return announceList;
  }
  public void setAnnounceList(ArrayList announceList) {
    this.announceList = announceList;
  }
  public ArrayList getFiles() {
    return files;
  }
  public void setFiles(ArrayList files) {
    this.files = files;
  }
  public ArrayList getSizes() {
    return sizes;
  }
  public void setSizes(ArrayList sizes) {
    this.sizes = sizes;
  }  
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public int getSeeds() {
    return seeds;
  }
  public void setSeeds(int seeds) {
    this.seeds = seeds;
  }
  public int getPeers() {
    return peers;
  }
  public void setPeers(int peers) {
    this.peers = peers;
  }
  public int getDownloaded() {
    return downloaded;
  }
  public void setDownloaded(int downloaded) {
    this.downloaded = downloaded;
  }
  public int getRating() {
    return rating;
  }
  public void setRating(int rating) {
    this.rating = rating;
  }
  public String getInfoHash() {
    return infoHash;
  }
  public void setInfoHash(String infoHash) {
    this.infoHash = infoHash;
  }
  public String getComments() {
    return comments;
  }
  public void setComments(String comments) {
    this.comments = comments;
  }
  public String getCreationDate() {
    return creationDate;
  }
  public void setCreationDate(String creationDate) {
    this.creationDate = creationDate;
  }
  public String getTracker() {
    return tracker;
  }
  public void setTracker(String tracker) {
    this.tracker = tracker;
  }  
  public String getSize() {
    return size;
  }
  public void setSize(String size) {
    this.size = size;
  }  
  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }
  
  /**
   * Only name, comments, creation date and tracker are included, and the text ends with ", ".
   */
  public String toString() {
    return "TorrentFile: \n Name: " + this.name + ", " + this.comments + ", Created On: " + this.creationDate + ", "+ this.tracker+", ";
  }
    
}
