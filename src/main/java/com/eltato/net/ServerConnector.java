package com.eltato.net;

import com.eltato.gui.UserInterface;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerConnector extends Thread {

  private int port;
  private boolean listening = true;
  private UserInterface userInt;
  private ServerSocket serverSocket;

  public ServerConnector(int port, UserInterface userInt) {
    this.port = port;
    this.userInt = userInt;
  }//End Constructor

  public void setListening(boolean status) {
    listening = status;
    //Closing the socket ends a waiting accept, so the port is free for the next start
    if (!status && serverSocket != null) {
      try {
        serverSocket.close();
      } catch (IOException e) {
      }
    }
  }//End setListening

  @Override
  public void run() {

    listening = true;

    try {
      serverSocket = new ServerSocket(port);
      userInt.setStatus("Listening");

      while (listening) {
        Socket clientSocket = serverSocket.accept();
        ServerThread sThread = new ServerThread(clientSocket, userInt);
        sThread.start();
        userInt.setStatus("Connected to client : " + clientSocket.getInetAddress() + ", on Port : " + clientSocket.getPort());

      }
      serverSocket.close();
    } catch (IOException e) {
      if (listening) {
        userInt.setStatus("Could not listen on port: " + port);
      }
    } finally {
      setListening(false);
    }//End try/catch/finally
  }//End run
}//End class ServerConnector
