/*
 * Serves three files from a local HTTP server for the whole class: a multi-file torrent built by
 * TestSupport.torrent, a single-file torrent written out in bencoding, and an HTML page. Each test
 * runs MetaInfoExtractor.extractInfo on one URL and checks the TorrentFile it returns, or checks
 * that content which is not bencoded is rejected.
 */
package com.eltato.metainfo;

import static com.eltato.TestSupport.*;
import static org.junit.Assert.assertEquals;

import com.eltato.crawler.Announce;
import com.eltato.crawler.TorrentFile;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MetaInfoExtractorTest {

  private static HttpServer site;

  @BeforeClass
  public static void serveTorrents() throws Exception {
    Map<String, String> files = new HashMap<String, String>();
    // Two announce tiers, two HTTP trackers then one UDP tracker; the test expects them flattened
    // into three Announce entries in that order.
    files.put("/album.torrent", torrent("http://a.test/announce",
      new String[][] {{"http://a.test/announce", "http://b.test/announce"}, {"udp://c.test:80"}}));
    // The info dictionary has a single length and name and no files list; the top-level dictionary
    // has no creation date key.
    files.put("/single.torrent", "d8:announce" + str("http://a.test/announce")
      + "4:infod6:lengthi700e4:name10:single.iso12:piece lengthi16384e6:pieces0:ee");
    files.put("/page.html", "<html><body>not a torrent</body></html>");
    site = serve(files);
  }

  @AfterClass
  public static void stop() {
    site.stop(0);
  }

  @Test
  public void multiFileTorrent() throws Exception {
    TorrentFile torrent = new MetaInfoExtractor().extractInfo(base(site) + "/album.torrent");
    // Expected info hash: SHA-1 of INFO's bytes taken as ISO-8859-1, one byte per char, printed as
    // 40 lowercase hex digits, with %040x keeping any leading zeros.
    String hash = String.format("%040x", new BigInteger(1,
      MessageDigest.getInstance("SHA-1").digest(INFO.getBytes(StandardCharsets.ISO_8859_1))));
    assertEquals(hash, torrent.getInfoHash());
    assertEquals("album", torrent.getName());
    assertEquals("test album", torrent.getComments());
    assertEquals(new Date(1700000000000L).toString(), torrent.getCreationDate());
    assertEquals("http://a.test/announce", torrent.getTracker());
    assertEquals(base(site) + "/album.torrent", torrent.getLink());
    assertEquals(Arrays.asList("cd1/track1.mp3", "cover.jpg"), torrent.getFiles());
    // Sizes are compared in the form TorrentSize.getActualSize gives them; the total 2501500 is
    // 1500 plus 2500000.
    assertEquals(Arrays.asList(new TorrentSize(1500).getActualSize(), new TorrentSize(2500000).getActualSize()), torrent.getSizes());
    assertEquals(new TorrentSize(2501500).getActualSize(), torrent.getSize());
    TorrentSize size = new TorrentSize(2500000);
    assertEquals(size.getActualSize(), size.getActualSize());
    assertEquals(Arrays.asList(new Announce("http://a.test/announce", 0, 0, 0), new Announce("http://b.test/announce", 0, 0, 0),
      new Announce("udp://c.test:80", 0, 0, 0)), torrent.getAnnounceList());
  }

  @Test
  public void singleFileTorrentIsOneFile() throws Exception {
    TorrentFile torrent = new MetaInfoExtractor().extractInfo(base(site) + "/single.torrent");
    // With no files list, the torrent's name becomes its only file, and a missing creation date
    // comes back as null.
    assertEquals(Arrays.asList("single.iso"), torrent.getFiles());
    assertEquals(null, torrent.getCreationDate());
  }

  @Test(expected = InvalidBEncodingException.class)
  public void webPageIsNotATorrent() throws Exception {
    new MetaInfoExtractor().extractInfo(base(site) + "/page.html");
  }
}
