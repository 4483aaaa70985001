package com.eltato.crawler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides which links the crawler may visit and reads the links of a web page.
 */
public class URLProcessor {
  private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

  /**
   * True when the host of the link's URL is on the safe list; a URL that can't be parsed is not
   * safe.
   */
  public boolean isSafeLink(Link link, DBCrawler db) throws SQLException {
    try {
      return db.isSafe(new URL(link.getLink()).getHost());
    } catch (MalformedURLException ex) {
      return false;
    }
  }

  /**
   * The absolute URLs of the page's links, each href resolved against the page's URL. A page that
   * can't be read gives an empty list.
   */
  public ArrayList retrieveLinks(Link link) {
    ArrayList links = new ArrayList();
    try {
      URL url = new URL(link.getLink());
      BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
      String line;
      while ((line = in.readLine()) != null) {
        Matcher href = HREF.matcher(line);
        while (href.find()) {
          try {
            links.add(new URL(url, href.group(1)).toString());
          } catch (MalformedURLException ex) {
            System.err.println("Bad link : " + href.group(1));
          }
        }
      }
      in.close();
    } catch (IOException ex) {
      System.err.println("Cannot read : " + link);
    }
    return links;
  }
}
