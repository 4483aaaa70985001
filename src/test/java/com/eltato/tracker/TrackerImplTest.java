/*
 * Checks tracker scraping against a local HTTP server: TorrentStats and TorrentImpl read the
 * served torrent, derive a scrape URL from the announce URL set on them, and take seed, peer and
 * download counts from the bencoded reply. The announce path chosen in a test picks the handler:
 * /scrape, /empty/scrape or /failed/scrape. The last test checks the announce-to-scrape conversion
 * directly, including announce URLs that cannot be converted.
 */
package com.eltato.tracker;

import static com.eltato.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eltato.torrent.TorrentImpl;
import com.eltato.torrent.TorrentStats;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrackerImplTest {

  private static HttpServer site;
  private static String hash;

  /**
   * Serves the torrent; /scrape holds counts for its info hash, sent %-escaped, /empty/scrape holds
   * nothing and /failed/scrape refuses.
   */
  @BeforeClass
  public static void serveTracker() throws Exception {
    // The raw digest is kept as an ISO-8859-1 String so each char is one byte, which lets
    // str(hash) embed it as a bencoded key.
    hash = new String(MessageDigest.getInstance("SHA-1").digest(INFO.getBytes(StandardCharsets.ISO_8859_1)),
      StandardCharsets.ISO_8859_1);
    String escaped = "";
    for (char c : hash.toCharArray()) {
      // Every byte is escaped as % plus two uppercase hex digits. The handler compares the raw
      // query exactly, so a byte the client leaves unescaped, or escapes in lowercase, gets the
      // empty reply.
      escaped += String.format("%%%02X", (int) c);
    }
    final String query = "info_hash=" + escaped;
    site = serve(Collections.singletonMap("/t.torrent", torrent("http://localhost/announce", new String[0][])));
    site.createContext("/scrape", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        boolean asked = query.equals(exchange.getRequestURI().getRawQuery());
        // On a match the reply carries complete 3, downloaded 7 and incomplete 5; otherwise the
        // files dictionary is empty.
        reply(exchange, 200, "d5:filesd" + (asked ? str(hash) + "d8:completei3e10:downloadedi7e10:incompletei5ee" : "") + "ee");
      }
    });
    site.createContext("/empty/scrape", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        reply(exchange, 200, "d5:filesdee");
      }
    });
    site.createContext("/failed/scrape", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        reply(exchange, 200, "d14:failure reason" + str("not allowed") + "e");
      }
    });
  }

  @AfterClass
  public static void stop() {
    site.stop(0);
  }

  @Test
  public void torrentStatsGiveTheTrackersCounts() {
    TorrentStats stats = new TorrentStats();
    stats.setPath(base(site) + "/t.torrent");
    stats.setAnnounce(base(site) + "/announce");
    // complete is read as seeds and incomplete as peers.
    assertEquals(3, stats.getSeeds());
    assertEquals(5, stats.getPeers());
    assertEquals(7, stats.getDownloaded());
    stats.setAnnounce(base(site) + "/empty/announce");
    // An info hash missing from the reply gives zero for all three counts rather than an error.
    assertArrayEquals(new int[] {0, 0, 0}, stats.getStats());
  }

  /**
   * A failure reason in the scrape reply surfaces as a RuntimeException from getState.
   */
  @Test(expected = RuntimeException.class)
  public void aFailureReasonIsThrown() throws Exception {
    TorrentImpl torrent = new TorrentImpl(new URL(base(site) + "/t.torrent"));
    torrent.getTracker().setAnnounce(base(site) + "/failed/announce");
    torrent.getState();
  }

  @Test
  public void scrapeUrlFollowsTheConvention() {
    // The last path segment's "announce" is replaced with "scrape", keeping the query and any
    // extension. A UDP announce, or one whose "announce" sits only in the query, raises
    // ScrapeNotSupportedException.
    TrackerImpl tracker = new TrackerImpl("http://host:6969/announce?key=v", null);
    assertEquals("http://host:6969/scrape?key=v", tracker.getScrapeUrl());
    tracker.setAnnounce("https://host/x/announce.php");
    assertEquals("https://host/x/scrape.php", tracker.getScrapeUrl());
    for (String announce : new String[] {"udp://host:6969/announce", "http://host/x/track?a=/announce"}) {
      tracker.setAnnounce(announce);
      try {
        tracker.getScrapeUrl();
        fail(announce);
      } catch (ScrapeNotSupportedException expected) {
      }
    }
  }
}
