/*
 * Swing window that runs the network server: Start reads the port from the text field and launches
 * a ServerConnector thread, Stop shuts that thread down, and Exit ends the JVM. The frame is
 * handed to the connector as its UserInterface, and the connector passes it on to each client
 * thread, so all of them append lines to the one status area. Start and Stop are kept opposite,
 * with one enabled at a time, so a stop always follows a start that created the connector.
 */
package com.eltato.gui;

import com.eltato.net.ServerConnector;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ServerSocket;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class BitServer extends JFrame implements UserInterface {

  ServerSocket serverSocket = null;
  /**
   * Set by each Start and read by stop().
   */
  ServerConnector server = null;

  //Constructor
  public BitServer() {
    //Initialization of the components of the JFrame
    initComponents();
    // Stop begins disabled because stop() uses server, which stays null until a Start succeeds.
    btnStop.setEnabled(false);
    btnStart.setEnabled(true);
  }

  private void initComponents() {

    btnStart = new JButton();
    btnStop = new JButton();
    txtPort = new JTextField();
    lblPort = new JLabel();
    lblTitle = new JLabel();
    scrollStatus = new JScrollPane();
    txtStatus = new JTextArea();
    lblStatus = new JLabel();
    btnExit = new JButton();

    // Closing the window ends the JVM, and with it the connector and client threads.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    btnStart.setMnemonic('S');
    btnStart.setText("Start Server");
    btnStart.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        btnStartActionPerformed(evt);
      }
    });

    btnStop.setMnemonic('P');
    btnStop.setText("Stop Server");
    btnStop.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        btnStopActionPerformed(evt);
      }
    });

    txtPort.setText("4444");

    lblPort.setText("Listening Port");

    lblTitle.setFont(new Font("Tahoma", Font.BOLD, 18));
    lblTitle.setText("EltaTo  Server");

    txtStatus.setColumns(20);
    txtStatus.setRows(5);
    scrollStatus.setViewportView(txtStatus);

    lblStatus.setText("Status");

    btnExit.setMnemonic('X');
    btnExit.setText("Exit");
    btnExit.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        btnExitActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // The port label and Start share a column, the title, port field and Stop share the next, Exit
    // sits at the right, and the status label and area span the width below.
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(22, 22, 22).
        addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().
        addGap(23, 23, 23).addGroup(layout.createParallelGroup(
        GroupLayout.Alignment.TRAILING).addComponent(lblPort).addComponent(btnStart)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
        addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(0, 0, 0).
        addComponent(lblTitle).addGap(53, 53, 53)).addGroup(layout.createSequentialGroup().addGap(31, 31, 31).
        addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(txtPort,
        GroupLayout.Alignment.LEADING).addComponent(btnStop, GroupLayout.Alignment.LEADING,
        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).
        addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 35, Short.MAX_VALUE).addComponent(btnExit))).addGap(39, 39, 39)).
        addGroup(layout.createSequentialGroup().addComponent(lblStatus).addContainerGap()).addGroup(
        layout.createSequentialGroup().addComponent(scrollStatus, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE).
        addGap(21, 21, 21)))));
    // Rows from the top: the title, the port row, the button row, the status label, then a status
    // area fixed at 77 pixels high.
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
      layout.createSequentialGroup().addGap(27, 27, 27).addComponent(lblTitle).addGap(29, 29, 29).
      addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblPort).addComponent(txtPort, GroupLayout.PREFERRED_SIZE,
      GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(29, 29, 29).
      addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnExit).addComponent(btnStart).
      addComponent(btnStop)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 33, Short.MAX_VALUE).addComponent(lblStatus).
      addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollStatus, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE).addContainerGap()));

    pack();
  }//end initComponents

  /**
   * setListening(false) closes the listening socket, so a waiting accept in the connector fails
   * and its loop ends without an error message; the buttons then swap back so a new Start is
   * possible.
   */
  public void stop() {
    server.setListening(false);
    server.stop();
    btnStart.setEnabled(true);
    btnStop.setEnabled(false);
  }//End stop

  private void btnStopActionPerformed(ActionEvent evt) {
    stop();
  }//End btnStopActionPerformed

  /**
   * Only checks that the text parses as an int; for text such as 44a4 it appends the parse
   * exception's message to the status and returns false, so Start does nothing.
   */
  private boolean checkPortValidity() {
    int port = 0;
    try {
      port = Integer.parseInt(txtPort.getText());
      return true;
    } //End try
    catch (NumberFormatException ex) {
      this.setStatus(ex.getMessage());
      return false;
    }
  }//End checkPortValidity

  private void btnStartActionPerformed(ActionEvent evt) {

    if (checkPortValidity()) {
      // A new connector is built on each Start because a Thread can be started only once; the text
      // was just checked, so getPort parses it without error.
      server = new ServerConnector(this.getPort(), this);
      server.start();

      // The buttons swap as soon as the thread starts; a failure to open the port is reported
      // later by the connector through setStatus and does not swap them back.
      btnStart.setEnabled(false);
      btnStop.setEnabled(true);

    }//end if
  }//End btnStartActionPerformed

  private void btnExitActionPerformed(ActionEvent evt) {
    System.exit(0);
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String args[]) {
    // Builds and shows the frame on the Swing event dispatch thread.
    EventQueue.invokeLater(new Runnable() {

      public void run() {
        new BitServer().setVisible(true);
      }
    });
  }

  private void listen() {
  }//End listen

  public void setPort(int port) {
    txtPort.setText("" + port);
  }//End setPort

  /**
   * Returns the parsed value, such as 4444 for the default text, or 0 after appending Number
   * Format Error when the text is not an int.
   */
  public int getPort() {
    int port = 0;

    try {
      port = Integer.parseInt(this.txtPort.getText());
    }//End try
    catch (NumberFormatException ex) {
      this.setStatus("Number Format Error");
    }//End catch
    return port;
  }//End getPort

  /**
   * Appends the given status on a new line of the status area.
   *@param status the status to set
   */
  public void setStatus(String status) {
    // Each message goes after a newline and one space, so the first call on an empty area, for
    // example with Listening, leaves a blank first line.
    txtStatus.setText(txtStatus.getText() + "\n" + " " + status);
  }//End setStatus

  public String getStatus() {

    return txtStatus.getText();
  }//End getStatus

  private JButton btnExit;
  private JButton btnStart;
  private JButton btnStop;
  private JLabel lblTitle;
  private JScrollPane scrollStatus;
  private JLabel lblPort;
  private JLabel lblStatus;
  private JTextField txtPort;
  private JTextArea txtStatus;
} //end BitServer
