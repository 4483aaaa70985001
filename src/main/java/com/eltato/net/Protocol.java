/*
 * Integer codes for message types, carried as a message's type and switched on by
 * ServerProtocol.decode; STATUS is also the type of the reply to STOP.
 */
package com.eltato.net;

public interface Protocol {

  //Message Types
  public static final int INSERT_LINK = 1;
  public static final int DELETE_LINK = 2;
  public static final int DISPLAY = 3;
  public static final int INSERT_TORRENT = 4;
  public static final int DELETE_TORRENT = 5;
  public static final int GET_LINK = 6;
  public static final int GET_TORRENT = 7;
  public static final int GET_SAFELINKS = 8;
  public static final int ERROR = 9;
  public static final int TEST = 10;
  public static final int CRAWL = 11;
  public static final int INSERT_SAFELIST = 12;
  public static final int DELETE_SAFELINK = 13;
  public static final int STATUS = 14;
  public static final int STOP = 15;
  public static final int GET_CRAWLLIST = 16;
}//End Protocol
