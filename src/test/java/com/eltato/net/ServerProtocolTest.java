/*
 * Exercises the server protocol end to end: the server starts once per class, and each test clears
 * the database, opens a new Client, sends Protocol messages and reads replies with client.next.
 * Inserts and deletes are sent without reading replies, so the later GET reply shows their
 * combined effect only if the server handles one connection's messages in order.
 */
package com.eltato.net;

import static com.eltato.TestSupport.*;
import static org.junit.Assert.assertEquals;

import com.eltato.crawler.DBCrawler;
import com.eltato.metainfo.MetaInfoExtractor;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServerProtocolTest {

  private static int port;
  private Client client;
  private DBCrawler db;

  @BeforeClass
  public static void startServer() throws Exception {
    port = com.eltato.TestSupport.startServer();
  }

  @Before
  public void connect() throws Exception {
    db = clearDatabase();
    client = new Client(port);
  }

  @Test
  public void testIsAnswered() throws Exception {
    client.send(Protocol.TEST, "hello");
    assertEquals("Test Successfull", client.next(Protocol.TEST).getValue());
  }

  @Test
  public void crawlListKeepsWhatIsLeft() throws Exception {
    client.send(Protocol.INSERT_LINK, "http://localhost/a.html");
    client.send(Protocol.INSERT_LINK, "http://localhost/b.html");
    client.send(Protocol.DELETE_LINK, "http://localhost/b.html");
    client.send(Protocol.GET_CRAWLLIST, "");
    assertEquals(Arrays.asList("http://localhost/a.html"), client.next(Protocol.GET_CRAWLLIST).getValue());
  }

  @Test
  public void safeListKeepsWhatIsLeft() throws Exception {
    client.send(Protocol.INSERT_SAFELIST, "localhost");
    client.send(Protocol.INSERT_SAFELIST, "example.org");
    client.send(Protocol.DELETE_SAFELINK, "example.org");
    client.send(Protocol.GET_SAFELINKS, "");
    assertEquals(Arrays.asList("localhost"), client.next(Protocol.GET_SAFELINKS).getValue());
  }

  @Test
  public void torrentIsStoredOnce() throws Exception {
    String announce = "http://localhost:1/announce";
    HttpServer site = serve(Collections.singletonMap("/t.torrent",
      torrent(announce, new String[][] {{announce, "http://tracker.test/announce"}, {"udp://tracker.test:80"}})));
    // The torrent is read on the test side and sent as the message value.
    Object torrent = new MetaInfoExtractor().extractInfo(base(site) + "/t.torrent");
    // Sending the same torrent twice must leave one torrent row, three announce rows (one per
    // distinct announce URL) and two file rows. One message is read before counting so the server
    // has handled the insert.
    for (int i = 0; i < 2; i++) {
      client.send(Protocol.INSERT_TORRENT, torrent);
      client.next(0);
      assertEquals(1, db.getMinMaxValue("count(*)", "crawler.torrents", null));
      assertEquals(3, db.getMinMaxValue("count(*)", "crawler.announcedetails", null));
      assertEquals(2, db.getMinMaxValue("count(*)", "crawler.filedetails", null));
    }
    site.stop(0);
  }
}
