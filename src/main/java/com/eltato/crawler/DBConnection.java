package com.eltato.crawler;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens the JDBC connection to the database crawler, as database.properties names it.
 */
public class DBConnection {

  /**
   * A failure is printed and gives null.
   */
  public Connection getConnection() {
    Properties settings = new Properties();
    try {
      InputStream in = DBConnection.class.getResourceAsStream("/database.properties");
      settings.load(in);
      in.close();
      return DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("user"),
        settings.getProperty("password"));
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
    return null;
  }
}
