/*
 * Stand-in for the EltaTo client program, which is not in this repository: it connects to the
 * server at HOST PORT, sends one BitMessage per line of its input, "TYPE VALUE", and prints each
 * message that the server sends. For 4 (INSERT_TORRENT) VALUE is a torrent's URL and the message
 * holds the TorrentFile that MetaInfoExtractor reads from it; every other VALUE goes as a String.
 * It closes once its input has ended and the server has been quiet for three seconds.
 *
 * java -cp target/eltato-server.jar stubs/Client.java localhost 4444
 */

import com.eltato.crawler.TorrentFile;
import com.eltato.metainfo.MetaInfoExtractor;
import com.eltato.net.BitMessage;
import com.eltato.net.Protocol;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class Client {

  private static volatile long lastHeard = System.currentTimeMillis();

  public static void main(String[] args) throws Exception {
    Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
    ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
    out.flush();
    final ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
    Thread reader = new Thread() {
      public void run() {
        try {
          while (true) {
            BitMessage message = (BitMessage) in.readObject();
            lastHeard = System.currentTimeMillis();
            Object value = message.getValue();
            if (value instanceof TorrentFile) {
              TorrentFile torrent = (TorrentFile) value;
              value = torrent + "seeds " + torrent.getSeeds() + ", peers " + torrent.getPeers()
                + ", downloaded " + torrent.getDownloaded() + ", " + torrent.getAnnounceList();
            }
            System.out.println(message.getType() + " " + value);
          }
        } catch (Exception ex) {
          System.out.println("Connection closed: " + ex);
        }
      }
    };
    reader.setDaemon(true);
    reader.start();

    BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = input.readLine()) != null) {
      if (line.trim().isEmpty()) {
        continue;
      }
      String[] parts = line.trim().split("\\s+", 2);
      int type = Integer.parseInt(parts[0]);
      String value = parts.length > 1 ? parts[1] : "";
      try {
        out.writeObject(new BitMessage(type, type == Protocol.INSERT_TORRENT
          ? new MetaInfoExtractor().extractInfo(value) : value));
        out.flush();
      } catch (java.io.IOException ex) {
        System.out.println("Not sent: " + ex);
      }
    }
    while (reader.isAlive() && System.currentTimeMillis() - lastHeard < 3000) {
      Thread.sleep(200);
    }
    socket.close();
  }
}
