/*
 * Opens a link's stream with URL.openStream and reads text lines to classify it. isWebPage looks
 * for "HTML" in any letter case in the first lines, while isTorrent checks whether the first line
 * holds the bencoded start "d8:announce". The reader is closed in every case, and errors give
 * false.
 */
package com.eltato.crawler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;

public class Page {
  private RandomAccessFile file;
  private URL url;
  public boolean isWebPage(Link link) {
    int counter = 0;
    int limit = 20;
    String line = "";
    BufferedReader in = null;
    
    try {
      this.url = new URL(link.getLink());
      in = new BufferedReader(new InputStreamReader(url.openStream()));         
      while ((line = in.readLine()) != null){
        // Upper-casing makes the match work for "html", "Html" and so on.
        line = line.toUpperCase();
        if(line.contains("HTML")){        
          System.out.println(link + " is a Webpage");
          return true;          
        }       
        if(counter >= limit) {
          System.out.println("Give up");
          return false;
        }
        counter++;
      }
      return false;   
    } catch (MalformedURLException ex) {
      ex.printStackTrace();      
      return false;
    } 
    catch(FileNotFoundException ex) {
      System.out.println("File Not Found");
      return false;
    }
    catch (IOException ex) {      
       ex.printStackTrace();
       return false;
    }   
    finally {
      close(in);
    }
  }
  
  public boolean isTorrent(Link link) {
    BufferedReader in = null;
    try {            
      this.url = new URL(link.getLink());
      String line = "";
      
      in = new BufferedReader(new InputStreamReader(url.openStream()));         
      // Only the first line is read; a stream with no lines at all returns false.
      if((line = in.readLine())!= null) {
          if(line.contains("d8:announce")) {        
            System.out.println(link + " is torrent");
             return true;
          }          
          return false;
      }        
      return false;
    } 
    catch(FileNotFoundException ex) {
      System.out.println("File Not Found");
      return false;
    }
    catch(ConnectException ex) {
      // back off before the next attempt
      try {
        Thread.sleep(10000);        
      } catch (InterruptedException e) {        
        // Sets the interrupt flag again so that code further up can still see the interruption.
        Thread.currentThread().interrupt();
        e.printStackTrace();
      }
       return false; 
    }
    catch (IOException ex) {      
       ex.printStackTrace();
       return false;
    }   
    finally {
      close(in);
    }
  }

  /**
   * Closes the reader, and with it the page's connection.
   */
  private void close(BufferedReader in) {
    try {
      if(in != null)
        in.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
