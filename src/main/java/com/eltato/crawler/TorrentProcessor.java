/*
 * Handles one torrent URL as a thread. MetaInfoExtractor builds a TorrentFile, and each of its
 * announce URLs is queried for seed, peer and download counts; these are stored on the Announce
 * and added to the torrent's totals. The torrent is then sent to the client and stored through
 * this processor's own DBCrawler. The connection opened in the constructor is closed only at the
 * end of run, so run must be called.
 */
package com.eltato.crawler;

import com.eltato.metainfo.MetaInfoExtractor;
import com.eltato.net.BitMessage;
import com.eltato.net.Protocol;
import com.eltato.net.ServerProtocol;
import com.eltato.torrent.Torrent;
import com.eltato.torrent.TorrentImpl;
import com.eltato.torrent.TorrentState;
import com.eltato.tracker.Tracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class TorrentProcessor extends Thread {
  private String url;  
  private MetaInfoExtractor meta;  
  private TorrentFile torrent;
  private DBCrawler db;
  private boolean status;
  private URL u;
 private ServerProtocol protocol;  
  
  /**
   * A malformed URL is printed and leaves u null; run works from the url string instead.
   */
  public TorrentProcessor(String url,ServerProtocol protocol) {
    this.url = url;
    this.protocol = protocol;    
    try {
      this.u  = new URL(this.url);
    } catch (MalformedURLException ex) {
      
      ex.printStackTrace();
    }
    this.db = new DBCrawler();
    this.meta = new MetaInfoExtractor();
    this.status = false;    
  }
 
  /**
   * Builds a TorrentImpl from the torrent's link, points its tracker at this announce URL, and
   * reads complete as seeds and incomplete as peers. For example, torrent seeds of 10 plus a
   * reported 4 give 14, and the Announce keeps 4. A failure before the setters leaves both the
   * torrent and the Announce unchanged.
   */
  private synchronized void processSeedsPeers(TorrentFile torrent, Announce ann) {
	  Torrent tor = null;
	  int seeds = 0;
	  int peers= 0;
	  int downloaded = 0;
	  String fileUrl = torrent.getLink();
	  try {
	  tor = new TorrentImpl(new URL(fileUrl));
	  Tracker tracker = tor.getTracker();
	  tracker.setAnnounce(ann.getAnnounceURL());
	  TorrentState state = tor.getState();
	  seeds = state.getComplete();
	  peers = state.getIncomplete();
	  downloaded = state.getDownloaded();
	  torrent.setSeeds(torrent.getSeeds() + seeds);
	  torrent.setPeers(torrent.getPeers() + peers);
	  torrent.setDownloaded(torrent.getDownloaded() + downloaded);
	  ann.setSeeds(seeds);
	  ann.setPeers(peers);
	  ann.setDownloaded(downloaded);
	  fileUrl = null;
	  }
	  catch(Exception ex) {
		  // tracker unreachable: keep the counts gathered so far
	  }
  }
  /**
   * The torrent is sent to the client as GET_TORRENT before it is stored, so a failed insert
   * is not reported; errors are sent as ERROR. A null torrent or announce list surfaces as the
   * NullPointerException case.
   */
  public void run(){    
    ArrayList<Announce> annList;
    
    try {
    	torrent = meta.extractInfo(url);
      annList = torrent.getAnnounceList();      
      // Announces are queried one after another, so each tracker's counts are added in list order.
      for(Announce ann : annList) {
	      processSeedsPeers(torrent, ann);
    	  System.out.println(ann);
    	}
      annList = null;
      protocol.send(new BitMessage(Protocol.GET_TORRENT,torrent));
      System.out.println(Thread.currentThread().getName() + " : " + torrent.toString());
      db.insertTorrent(torrent);     
    }
    catch(NullPointerException ex) {
      protocol.send(new BitMessage(Protocol.ERROR, "Null Pointer Exception occured on the Server, Possibly a Programatic error"));
    }  
    catch (IOException ex) {
      protocol.send(new BitMessage(Protocol.ERROR, "IO Exception Occured. Cannot process the URL : " + this.url));
    } catch (Exception ex) {
      protocol.send(new BitMessage(Protocol.ERROR, "Exception Occured. Cannot process the URL : " + this.url));
    }
    // Every exception is caught above, so run always gets here and closes the processor's
    // connection.
    torrent = null;
    db.close();
  }
}
