/*
 * Handles one client's requests. decode switches on the message type: it applies link, safe-list
 * and torrent changes to a DBCrawler, answers queries by writing a reply to the client's object
 * stream, and starts or signals a crawler thread. These replies go out from inside decode. decode
 * then returns the shared default message, which ServerThread sends too.
 */
package com.eltato.net;

import com.eltato.crawler.Crawler;
import com.eltato.crawler.DBCrawler;
import com.eltato.crawler.TorrentFile;
import com.eltato.gui.UserInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ServerProtocol implements Protocol {

  //Vars
  private BitMessage sendMessage = new BitMessage();
  private DBCrawler db;
  private ObjectOutputStream output;
  private ObjectInputStream input;
  private UserInterface userInt;
  //Crawler started by CRAWL, kept so that STOP can reach it
  private Crawler crawler;

  public ServerProtocol() {
    this(null, null);
  }//End Constructor()

  public ServerProtocol(ObjectOutputStream output, UserInterface userInt) {
    this.output = output;
    db = new DBCrawler();
    this.userInt = userInt;
  }//End Constructor

  /**
   * Synchronized on this protocol, so callers on different threads write whole objects one at a
   * time; a failed write is dropped and the caller is not told.
   */
  public synchronized void send(BitMessage messageToSend) {
    //A protocol built without a client has nowhere to send
    if (output == null) {
      return;
    }
    try {
      output.writeObject(messageToSend);
      output.flush();
    } catch (IOException ex) {
      //ignored
    }
  }//End send

  /**
   * Types without a case here, such as DISPLAY or GET_TORRENT, change nothing and still return the
   * default message.
   */
  public synchronized BitMessage decode(BitMessage message) {
    int type = message.getType();
    boolean status = false;
    switch (type) {
      case INSERT_LINK:

        status = db.insertCrawlLink((String) message.getValue());
        break;

      case DELETE_LINK:

        db.deleteCrawlLink((String) message.getValue());
        break;

      case INSERT_TORRENT:

        status = db.insertTorrent((TorrentFile) message.getValue());
        break;

      case INSERT_SAFELIST:

        status = db.insertSafeLink((String) message.getValue());
        break;

      case DELETE_SAFELINK:

        db.deleteSafeLink((String) message.getValue());
        break;

      case GET_SAFELINKS:

        this.send(new BitMessage(Protocol.GET_SAFELINKS, db.getSafeList()));
        break;

      case GET_CRAWLLIST:
        this.send(new BitMessage(Protocol.GET_CRAWLLIST, db.getCrawlList()));
        break;

      case TEST:

        this.send(new BitMessage(Protocol.TEST, "Test Successfull"));
        break;

      case CRAWL:
        //A crawl still running goes on, so that STOP reaches it
        if (crawler == null || !crawler.isAlive()) {
          crawler = new Crawler(this);
          crawler.CrawlerInit();
          crawler.start();
        }
        break;

      case STOP:
        if (crawler != null) {
          crawler.setStatus(true);
        }
        // The confirmation is sent even when no crawl was ever started.
        this.send(new BitMessage(Protocol.STATUS, "Crawling Stopped Successfully"));
        break;
    }//End switch(type)
    return sendMessage;
  }//End decode
}//End class ServerProtocol
