package com.eltato;

import com.eltato.crawler.DBCrawler;
import com.eltato.gui.UserInterface;
import com.eltato.net.BitMessage;
import com.eltato.net.ServerConnector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: pages served over HTTP, a torrent, the server on a socket, a client.
 */
public class TestSupport {

  /** A byte string: its length, a colon, its chars as bytes. */
  public static String str(String s) {
    return s.length() + ":" + s;
  }

  /** An info dictionary of two files, with binary bytes in its pieces. */
  public static final String INFO = "d5:filesld6:lengthi1500e4:pathl3:cd110:track1.mp3eed6:lengthi2500000e4:pathl9:cover.jpgee"
    + "e4:name5:album12:piece lengthi16384e6:pieces" + str("\u0000\u00ff\r\n\u0080abcdefghijklmnop") + "e";

  /** A torrent of INFO whose announce is announce and whose announce list is the given tiers. */
  public static String torrent(String announce, String[][] tiers) {
    String list = "";
    for (String[] tier : tiers) {
      list += "l";
      for (String url : tier) {
        list += str(url);
      }
      list += "e";
    }
    return "d8:announce" + str(announce) + "13:announce-listl" + list + "e7:comment" + str("test album")
      + "10:created by6:tester13:creation datei1700000000e4:info" + INFO + "e";
  }

  /** Serves the given bodies by path, text given one char a byte; other paths get 404. */
  public static HttpServer serve(final Map<String, String> files) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        String body = files.get(exchange.getRequestURI().getPath());
        reply(exchange, body == null ? 404 : 200, body == null ? "" : body);
      }
    });
    server.start();
    return server;
  }

  public static void reply(HttpExchange exchange, int code, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
    exchange.sendResponseHeaders(code, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  public static String base(HttpServer server) {
    return "http://localhost:" + server.getAddress().getPort();
  }

  /** Empties every table of the schema. */
  public static DBCrawler clearDatabase() {
    DBCrawler db = new DBCrawler();
    for (String table : new String[] {"links", "safelist", "discoveredlinks", "torrents", "announcedetails", "filedetails"}) {
      db.deleteRecord("delete from crawler." + table);
    }
    return db;
  }

  public static int freePort() throws IOException {
    ServerSocket socket = new ServerSocket(0);
    socket.close();
    return socket.getLocalPort();
  }

  /** Starts ServerConnector on a free port, as Start Server does, and gives the port. */
  public static int startServer() throws Exception {
    int port = freePort();
    new ServerConnector(port, new UserInterface() {
      public void setStatus(String status) {
      }
      public String getStatus() {
        return "";
      }
      public void stop() {
      }
    }).start();
    Thread.sleep(300);
    return port;
  }

  /** A client on the server's socket; what the server sends waits in a queue. */
  public static class Client {
    private ObjectOutputStream out;
    private BlockingQueue<BitMessage> received = new LinkedBlockingQueue<BitMessage>();

    public Client(int port) throws IOException {
      Socket socket = new Socket("localhost", port);
      out = new ObjectOutputStream(socket.getOutputStream());
      out.flush();
      final ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
      Thread reader = new Thread() {
        public void run() {
          try {
            while (true) {
              received.add((BitMessage) in.readObject());
            }
          } catch (Exception ex) {
          }
        }
      };
      reader.setDaemon(true);
      reader.start();
    }

    public void send(int type, Object value) throws IOException {
      out.writeObject(new BitMessage(type, value));
      out.flush();
    }

    /** The next message of this type, skipping others; null after ten seconds. */
    public BitMessage next(int type) throws InterruptedException {
      long end = System.currentTimeMillis() + 10000;
      BitMessage message;
      while ((message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
        if (message.getType() == type) {
          return message;
        }
      }
      return null;
    }
  }
}
