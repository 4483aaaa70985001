/*
 * Serves one accepted client on its own thread. It opens object streams on the socket and reads
 * BitMessage requests in a loop, checking each incoming class name before the class is loaded.
 * Each request goes to a ServerProtocol bound to the output stream, and the message that decode
 * returns is sent back. The loop ends on a null object, a refused or unknown class, or an I/O
 * error, and the streams and socket are then closed.
 */
package com.eltato.net;

import com.eltato.gui.UserInterface;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.net.SocketException;

public class ServerThread extends Thread {

  private Socket socket;
  private ObjectOutputStream out;
  private ObjectInputStream in;
  private BitMessage receiveMessage;
  private BitMessage sendMessage;
  private UserInterface userInt;

  public ServerThread(Socket socket, UserInterface userInt) {
    this.socket = socket;
    this.userInt = userInt;
  }//End Constructor
  @Override
  public void run() {


    try {

      userInt.setStatus("Connected to :" + this.socket.getInetAddress());
      // The output stream is created first because building the input stream blocks until the
      // peer's stream header arrives; if both sides created input first, each would wait forever.
      out = new ObjectOutputStream(this.socket.getOutputStream());
      in = new ObjectInputStream(this.socket.getInputStream()) {

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          // The refusal is an InvalidClassException, which is an IOException, so the read loop
          // ends through the IOException handler.
          if (!isPermittedClass(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "Class not accepted from client");
          }
          return super.resolveClass(desc);
        }
      };

      ServerProtocol p = new ServerProtocol(out, userInt);

      while ((receiveMessage = (BitMessage) in.readObject()) != null) {
        System.out.println(receiveMessage.getValue().toString());

        sendMessage = p.decode(receiveMessage);
        p.send(sendMessage);


      }
    } catch (ClassNotFoundException e) {
    }//End try/catch
    catch (SocketException e) {
      System.err.println("Server Thread Socket Exception");
    } catch (IOException e) {
      System.err.println("Server Thread Socket Exception");
    } finally {
      try {
        //Streams may not exist if the connection failed early
        if (out != null) {
          out.close();
        }
        if (in != null) {
          in.close();
        }
        socket.close();
      } catch (IOException ex) {
      }//End Inner try/catch
    }//End finally
  }//End run

  /**
   * Accepts names under java. or com.eltato.; array names lose their brackets first, so [B, with
   * one letter left, passes as a primitive array and [[Ljava.lang.String; is judged as
   * java.lang.String.
   */
  private static boolean isPermittedClass(String name) {
    String element = name;
    boolean array = false;
    while (element.startsWith("[")) {
      element = element.substring(1);
      array = true;
    }
    if (array) {
      if (element.length() == 1) {
        return true;
      }
      if (element.startsWith("L") && element.endsWith(";")) {
        element = element.substring(1, element.length() - 1);
      }
    }
    return element.startsWith("java.") || element.startsWith("com.eltato.");
  }//End isPermittedClass
}//End class ServerThread
