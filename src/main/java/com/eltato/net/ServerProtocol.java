package com.eltato.net;

import com.eltato.crawler.Crawler;
import com.eltato.crawler.DBCrawler;
import com.eltato.crawler.TorrentFile;
import com.eltato.gui.UserInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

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

        ArrayList<String> safeList = db.getSafeList();
        BitMessage mes = new BitMessage(Protocol.GET_SAFELINKS, safeList);
        this.send(mes);
        break;

      case GET_CRAWLLIST:
        ArrayList<String> crawlList = db.getCrawlList();
        BitMessage me = new BitMessage(Protocol.GET_CRAWLLIST, crawlList);
        this.send(me);
        break;

      case TEST:

        String ack = "Test Successfull";
        BitMessage m = new BitMessage(Protocol.TEST, ack);
        this.send(m);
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
        this.send(new BitMessage(Protocol.STATUS, new String("Crawling Stopped Successfully")));
        break;
    }//End switch(type)
    return sendMessage;
  }//End decode
}//End class ServerProtocol
