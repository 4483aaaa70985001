package com.eltato.crawler;

import static com.eltato.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eltato.metainfo.MetaInfoExtractor;
import com.eltato.net.BitMessage;
import com.eltato.net.Protocol;
import com.eltato.net.ServerProtocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CRAWL and STOP from a client, on a site served here whose host, localhost, is the one safe host.
 */
public class CrawlerTest {

  /**
   * Shared by every test and stopped once, after the class.
   */
  private static HttpServer site;
  private static int port;
  private DBCrawler db;
  private Client client;

  @BeforeClass
  public static void serveSite() throws Exception {
    Map<String, String> files = new HashMap<String, String>();
    site = serve(files);
    String base = base(site);
    // Same server under another host string, so the link is reachable but its host is not on the
    // safe list.
    String offList = base.replace("localhost", "127.0.0.1");
    files.put("/index.html", "<html><a href=\"page2.html\">2</a> <a href='" + offList + "/other.html'>off</a>\n"
      + "<a href=/files/album.torrent>t</a></html>");
    files.put("/page2.html", "<html><a href=\"index.html\">back</a></html>");
    files.put("/files/album.torrent", torrent(base + "/announce",
      new String[][] {{base + "/announce", offList + "/announce"}, {"udp://localhost:1/announce"}}));
    // The scrape reply has one entry with complete 3, incomplete 5 and downloaded 7; its key is
    // never compared, since TorrentImpl.getState takes the first entry.
    files.put("/scrape", "d5:filesd20:abcdefghijklmnopqrstd8:completei3e10:downloadedi7e10:incompletei5eeee");
    // A long chain of pages, each linking the next
    site.createContext("/chain/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // "/chain/12.html" gives 12 and a link to "13.html", so the chain never ends and only STOP
        // can end a crawl of it.
        int page = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1).replace(".html", ""));
        reply(exchange, 200, "<html><a href=\"" + (page + 1) + ".html\">next</a></html>");
      }
    });
    // The server starts once for the class, and each test connects a new client.
    port = startServer();
  }

  @AfterClass
  public static void stop() {
    site.stop(0);
  }

  @Before
  public void connect() throws Exception {
    // Tables are emptied before the client connects, so its safe host lands in an empty safelist.
    db = clearDatabase();
    client = new Client(port);
    client.send(Protocol.INSERT_SAFELIST, "localhost");
  }

  /**
   * Scans every live thread, since the test has no reference to the crawler thread the server
   * starts.
   */
  private boolean crawling() {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread instanceof Crawler && thread.isAlive()) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void crawlVisitsSafeLinksAndStoresTheTorrent() throws Exception {
    client.send(Protocol.INSERT_LINK, base(site) + "/index.html");
    client.send(Protocol.CRAWL, "");
    // The first status after CRAWL starts with "Total Memory", and each visited link is then
    // followed by a status containing "Total Links".
    assertTrue(((String) client.next(Protocol.STATUS).getValue()).startsWith("Total Memory"));

    ArrayList visited = new ArrayList();
    for (int i = 0; i < 3; i++) {
      visited.add(client.next(Protocol.GET_LINK).getValue().toString());
      assertTrue(((String) client.next(Protocol.STATUS).getValue()).contains("Total Links"));
    }
    assertEquals(Arrays.asList(base(site) + "/index.html", base(site) + "/page2.html", base(site) + "/files/album.torrent"), visited);

    TorrentFile torrent = (TorrentFile) client.next(Protocol.GET_TORRENT).getValue();
    assertEquals("album", torrent.getName());
    // Both HTTP announce URLs scrape the same reply (3/5/7), and the udp one can't be scraped, so
    // the totals are 3+3=6, 5+5=10 and 7+7=14.
    assertEquals(Arrays.asList(6, 10, 14), Arrays.asList(torrent.getSeeds(), torrent.getPeers(), torrent.getDownloaded()));
    // The udp entry could not be scraped, so its counts stay 0.
    assertEquals("A:udp://localhost:1/announce, S:0, P:0, D:0", torrent.getAnnounceList().get(2).toString());
    assertEquals(5, ((Announce) torrent.getAnnounceList().get(1)).getPeers());

    // The file rows go in last
    for (int i = 0; i < 50 && (crawling() || db.getMinMaxValue("count(*)", "crawler.filedetails", null) < 2); i++) {
      Thread.sleep(100);
    }
    // The loop above waits up to five seconds for the crawl to end and for both file rows to
    // appear.
    assertFalse(crawling());
    assertEquals(1, db.getTorrentCount());
    // Two scraped announce rows with 3 seeds, plus the udp row.
    assertEquals(3, db.getMinMaxValue("count(*)", "crawler.announcedetails", "seeds = 3 or AnnounceURL like 'udp%'"));
    // One row for each of INFO's two files.
    assertEquals(2, db.getMinMaxValue("count(*)", "crawler.filedetails", null));
    assertEquals(3, db.getLinkCount());
    // The unsafe link is not even stored.
    assertEquals(0, db.getMinMaxValue("count(*)", "crawler.discoveredlinks", "link like '%127.0.0.1%'"));
  }

  @Test
  public void stopEndsTheCrawlAfterTheCurrentLink() throws Exception {
    client.send(Protocol.INSERT_LINK, base(site) + "/chain/1.html");
    client.send(Protocol.CRAWL, "");
    // A second CRAWL while the first runs; the test still expects a single STOP to leave no
    // crawler alive.
    client.send(Protocol.CRAWL, "");
    assertNotNull(client.next(Protocol.GET_LINK));
    client.send(Protocol.STOP, "");
    BitMessage answer;
    // Skips progress statuses until the stop confirmation arrives.
    while (!((answer = client.next(Protocol.STATUS)).getValue()).equals("Crawling Stopped Successfully")) {
    }
    // Lets the link being crawled finish, after which the visited count must not grow for another
    // second.
    Thread.sleep(300);
    int visited = db.getVisitedCount();
    Thread.sleep(1000);
    assertEquals(visited, db.getVisitedCount());
    assertFalse(crawling());
  }

  @Test
  public void crawlerWithoutClientCrawls() throws Exception {
    client.send(Protocol.INSERT_LINK, base(site) + "/index.html");
    // Each call waits for a type 0 message or ten seconds, giving the server time to store the
    // safe host and the link before the crawler reads them.
    client.next(0);
    client.next(0);
    Crawler crawler = new Crawler();
    crawler.CrawlerInit();
    // Called directly, not started, so it returns on the test thread once the crawl is over.
    crawler.run();
    assertEquals(3, db.getVisitedCount());
    for (int i = 0; i < 50 && db.getMinMaxValue("count(*)", "crawler.filedetails", null) < 2; i++) {
      Thread.sleep(100);
    }
    assertEquals(1, db.getTorrentCount());
  }

  @Test
  public void probesLetTheirConnectionGo() throws Exception {
    final HashSet clients = new HashSet();
    site.createContext("/big/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        // A remote address includes the client port, so each new connection adds an entry.
        clients.add(exchange.getRemoteAddress());
        // Longer than a reader's buffer, so a probe reads only its start
        String start = exchange.getRequestURI().getPath().endsWith(".torrent") ? "d8:announce" : "<html>";
        // 12000 spaces after the first line.
        reply(exchange, 200, start + "\n" + new String(new char[12000]).replace('\0', ' '));
      }
    });
    Page page = new Page();
    for (int i = 0; i < 2; i++) {
      assertTrue(page.isWebPage(new Link(base(site) + "/big/page.html", 0, false, 0, "")));
      assertTrue(page.isTorrent(new Link(base(site) + "/big/a.torrent", 0, false, 0, "")));
    }
    // Each probe closes its stream, so the next one goes over the same connection
    assertEquals(1, clients.size());
  }

  @Test
  public void statementsAndConnectionsAreReleased() throws Exception {
    // The client's session has its connection once the safe host is stored
    client.next(0);
    final Connection[] connection = new Connection[1];
    // Keeps the connection DBCrawler opens, so its open statements can be counted at the end.
    DBCrawler crawlerDb = new DBCrawler(new DBConnection() {
      public Connection getConnection() {
        return connection[0] = super.getConnection();
      }
    });
    String url = base(site) + "/files/album.torrent";
    Link link = new Link(url, 0, false, 0, "Web Page");
    crawlerDb.insertCrawlLink(url);
    crawlerDb.getMainLinks();
    crawlerDb.getCrawlList();
    crawlerDb.deleteCrawlLink(url);
    crawlerDb.insertSafeLink("example.org");
    crawlerDb.getSafeList();
    crawlerDb.isSafe("example.org");
    crawlerDb.deleteSafeLink("example.org");
    crawlerDb.insertLink(link);
    // The same link twice exercises the duplicate path.
    crawlerDb.insertLink(link);
    crawlerDb.setLinkasTorrent(link);
    crawlerDb.setVisited(true, crawlerDb.getMinMaxValue("max(id)", "crawler.discoveredlinks", null));
    crawlerDb.getLink(crawlerDb.getMinMaxValue("max(id)", "crawler.discoveredlinks", null));
    crawlerDb.getLinks();
    crawlerDb.getLinkCount();
    crawlerDb.getVisitedCount();
    crawlerDb.getTorrentCount();
    crawlerDb.deleteLink(link);
    crawlerDb.deleteLinks();
    TorrentFile torrent = new MetaInfoExtractor().extractInfo(url);
    assertTrue(crawlerDb.insertTorrent(torrent));
    // A torrent already stored is refused.
    assertFalse(crawlerDb.insertTorrent(torrent));
    // The MySQL driver's count of statements not yet closed; 0 means every call above closed its
    // statements.
    assertEquals(0, connection[0].unwrap(com.mysql.jdbc.Connection.class).getActiveStatementCount());

    // A torrent processor leaves open no connection that it opened
    ServerProtocol protocol = new ServerProtocol(new ObjectOutputStream(new ByteArrayOutputStream()), null);
    // The highest connection id before the processor runs; any higher id is one it opened.
    int last = db.getMinMaxValue("max(id)", "information_schema.processlist", null);
    new TorrentProcessor(url, protocol).run();
    // The server drops a closed connection a little later
    String opened = "id > " + last;
    // Polls for up to five seconds.
    for (int i = 0; i < 50 && db.getMinMaxValue("count(*)", "information_schema.processlist", opened) > 0; i++) {
      Thread.sleep(100);
    }
    assertEquals(0, db.getMinMaxValue("count(*)", "information_schema.processlist", opened));
  }
}
