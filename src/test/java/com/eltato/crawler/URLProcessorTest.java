/*
 * Tests URLProcessor against a cleared database and a local HTTP server from TestSupport. One test
 * checks that isSafeLink accepts only links whose host is on the safe list; the other checks that
 * retrieveLinks fetches a page and resolves each anchor's href against the page URL.
 */
package com.eltato.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltato.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class URLProcessorTest {

  private URLProcessor up = new URLProcessor();

  private Link link(String url) {
    return new Link(url, 0, false, 0, "Web Page");
  }

  @Test
  public void onlyHostsOnTheSafeListAreSafe() throws Exception {
    DBCrawler db = TestSupport.clearDatabase();
    db.insertSafeLink("localhost");
    assertTrue(up.isSafeLink(link("http://localhost:8000/a.html"), db));
    // Only "localhost" was inserted, so an address that reaches the same machine still fails the
    // check.
    assertFalse(up.isSafeLink(link("http://127.0.0.1:8000/a.html"), db));
    assertFalse(up.isSafeLink(link("no url at all"), db));
  }

  @Test
  public void linksAreResolvedAgainstThePage() throws Exception {
    HttpServer site = TestSupport.serve(Collections.singletonMap("/dir/page.html",
      "<a href=\"next.html\">n</a><A HREF='/top.html'>t</A>\n<a href=http://other.test/x.torrent>o</a>"));
    String base = TestSupport.base(site);
    assertEquals(Arrays.asList(base + "/dir/next.html", base + "/top.html", "http://other.test/x.torrent"),
      up.retrieveLinks(link(base + "/dir/page.html")));
    // A path the server does not have yields an empty list.
    assertEquals(Collections.emptyList(), up.retrieveLinks(link(base + "/missing.html")));
    site.stop(0);
  }
}
