package com.eltato.net;

import com.eltato.gui.UserInterface;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerConnector extends Thread {

  private int port;
  private boolean listening = true;
  private UserInterface userInt;

  public ServerConnector(int port, UserInterface userInt) {
    this.port = port;
    this.userInt = userInt;
  }//End Constructor

  public void setListening(boolean status) {
    listening = status;
  }//End setListening

  @Override
  public void run() {

    ServerSocket serverSocket = null;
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
      userInt.setStatus("Could not listen on port: " + port);
    }//End try/catch
  }//End run
}//End class ServerConnector
