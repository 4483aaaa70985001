/*
 * Reads and writes the crawler's MySQL tables over one JDBC connection per instance: torrents with
 * their announce and file rows, discovered links, the seed crawl list and the safe list. The
 * connection comes from a DBConnection, either a new one or one passed in, and close() ends it.
 * Torrents, announce rows, file rows and crawl links get their IDs by reading max(ID) + 1 through
 * getMinMaxValue just before the insert. Most methods keep their statement in the shared stmt and
 * rs fields so that a finally block can close them. Most methods catch SQLException and report it
 * by return value or by printing; getMinMaxValue, isSafe and getLink throw it.
 */
package com.eltato.crawler;

import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class  DBCrawler {
  /**
   * Text of the statement being built; every method assigns it before preparing or executing it.
   */
  private String sql;
  private Connection conn;
  /**
   * Statement of the call in progress, kept so its finally block can close it; getMinMaxValue sets
   * it to null when it finishes, so a caller that reads an ID first must hold its own statement
   * reference.
   */
  private Statement stmt;
  private ResultSet rs;
  private DBConnection dbConn;
  
  /**
   * Opens a connection of its own through a new DBConnection.
   */
  public DBCrawler() {
    this.sql = "";
   dbConn = new DBConnection();
   this.conn = dbConn.getConnection();   

  }
  /**
   * Shares the given DBConnection's connection; sql starts as null here instead of empty, which is
   * harmless because each method assigns it first.
   */
  public DBCrawler(DBConnection dbConn) {    
    this.dbConn = dbConn;
    this.conn = dbConn.getConnection();
  }
  /**
   * Returns true only when the torrent row and its announce and file rows were inserted; a failure
   * partway stores none of them.
   */
  public boolean insertTorrent(TorrentFile torrent) {
    //TorrentProcessors store torrents at once through their own DBCrawlers: one at a time, so
    //that their max(id) + 1 IDs don't collide
    synchronized (DBCrawler.class) {
      return insertTorrentRows(torrent);
    }
  }

  /**
   * Reads the next torrent ID, binds the twelve columns, then writes the torrent, announce and
   * file rows in one transaction; the caller holds the class lock.
   */
  private boolean insertTorrentRows(TorrentFile torrent) {
    try {
    ArrayList list = torrent.getAnnounceList();
    // The next ID is max(id) + 1, read before the insert. An empty table gives max = NULL, read as
    // 0, so the first ID is 1.
    int torrentId = this.getMinMaxValue("max(id)", "crawler.Torrents", null);
    torrentId++;
    PreparedStatement pStmt = null;
    String infoHash = torrent.getInfoHash();
    String torrentLink = torrent.getLink();
    String torrentName = torrent.getName();
    String torrentSize = torrent.getSize();
    String comments =  torrent.getComments();
    String creationDate = torrent.getCreationDate();
    int seeds = torrent.getSeeds();
    int peers = torrent.getPeers();
    String tracker = torrent.getTracker();
    int downloaded = torrent.getDownloaded();
   
    this.sql = "insert into crawler.torrents(ID, HashCode, Link, TorrentName, Seeds, Peers, Tracker," +
    " Rating, Size, Downloaded,CreationDate,Comments) values(?,?,?,?,?,?,?,?,?,?,?,?)" ;
    
    pStmt = this.conn.prepareStatement(sql);
    pStmt.setInt(1, torrentId);
    // A null hash, link, name or size leaves its parameter unbound, while a null creation date or
    // comment is bound explicitly as SQL NULL.
    if(infoHash != null)
    pStmt.setString(2, infoHash);
    if(torrentLink != null)
    pStmt.setString(3, torrentLink);  
   if(torrentName != null)
	    pStmt.setString(4, torrentName);  

    pStmt.setInt(5, seeds);
    pStmt.setInt(6, peers);
    pStmt.setString(7, tracker);
    pStmt.setInt(8, torrent.getRating());
    if(torrentSize != null)
    pStmt.setString(9, torrent.getSize());
    pStmt.setInt(10,downloaded);    
    
    
    if(creationDate != null)
      pStmt.setString(11, creationDate);
    else
      pStmt.setString(11,null);
      
    if(comments != null)
    pStmt.setString(12, comments);
    else
      pStmt.setString(12, null);
    
    // The torrent row and its child rows go in as one transaction: an SQLException from any of
    // them is printed, the rows are rolled back and false is returned.
    try {
      // Auto-commit is turned off so that the torrent row and its child rows commit together.
      this.conn.setAutoCommit(false);
      pStmt.execute();
      // Announce rows go in before file rows, and both refer to torrentId; an announce row whose
      // execute fails is only printed, and the loop moves on to the next announce.
      this.insertAnnounceList(torrentId, list);
      // A null or empty file list makes insertFileList return false without writing, which is not
      // checked here, so the torrent still commits with no file rows.
      this.insertFileList(torrentId, torrent.getFiles(), torrent.getSizes());      
      this.conn.commit();
      list = null;
      return true;
    }
    catch(SQLException ex) {
      System.err.println(ex.getMessage());
    }
    finally {
      // The local pStmt is closed because the nested getMinMaxValue calls have already set
      // this.stmt to null.
      closeStatement(pStmt);
      // The rollback also runs after a successful commit, when nothing is pending and it has no
      // effect. Auto-commit is then restored, because the other methods rely on each update
      // committing by itself.
      this.conn.rollback();
      this.conn.setAutoCommit(true);
    }
   
    
    return false;
    }
    catch(MySQLIntegrityConstraintViolationException ex) {
      this.stmt = null;
      this.rs = null;
      return false;
    }
    catch(SQLException ex) {
      this.stmt = null;
      this.rs = null;
      return false;
    }
  }
  /**
   * Pairs fileList entry i with sizeList entry i, so sizeList needs at least as many entries. Each
   * row reads its own max(ID) + 1 on the same connection, which sees its own uncommitted rows:
   * with a max of 7, three files get IDs 8, 9 and 10.
   */
  private boolean insertFileList(int torrentId, ArrayList fileList, ArrayList sizeList) throws SQLException {
    PreparedStatement pStmt = null;
    if(fileList == null)
      return false;
    if(fileList.size() < 1 )
      return false;
    else {
      for(int i = 0 ;i<fileList.size(); i++) {
              
        int fileId = getMinMaxValue("max(ID)","crawler.fileDetails", null);
        fileId++;
        this.sql = "insert into crawler.fileDetails(ID, Files, TorrentID, Size) values(?,?,?,?)";
        pStmt = this.conn.prepareStatement(sql);
        pStmt.setInt(1, fileId);
        pStmt.setString(2, (String)fileList.get(i));
        pStmt.setInt(3,torrentId);
        pStmt.setString(4,(String)sizeList.get(i));
        pStmt.execute();
        pStmt.close();
      }
      return true;
    }
  }
  /**
   * The list must not be null, since size() is called on it. Each Announce row gets its own
   * max(ID) + 1. A failure in prepare or bind reaches the caller, but an execute failure is
   * printed and skipped.
   */
  private synchronized boolean insertAnnounceList(int torrentId, ArrayList list) throws SQLException {    
    PreparedStatement pStmt = null;
      for(int i = 0;i<list.size();i++) {
        Announce announce = (Announce)list.get(i);
        int announceId = getMinMaxValue("max(ID)","crawler.announceDetails", null);
        announceId++;        
        this.sql = "insert into crawler.announcedetails(ID, AnnounceURL, TorrentID, Seeds, Peers, Downloaded) values (?,?,?,?,?,?)";
        pStmt = this.conn.prepareStatement(sql);
        pStmt.setInt(1,announceId);
        // A null announce URL leaves parameter 2 unbound.
        if(announce.getAnnounceURL() != null)
        pStmt.setString(2,announce.getAnnounceURL());
        pStmt.setInt(3, torrentId);
        pStmt.setInt(4, announce.getSeeds());
        pStmt.setInt(5,announce.getPeers());
        pStmt.setInt(6,announce.getDownloaded());
        try {
          pStmt.execute();
        }
        catch(Exception ex) {
          System.err.println("Exception in insertAnnounceList()");
        }
        pStmt.close();
      }
      pStmt = null;
    return true;
  }  

  /**
   * Sets the type to Torrent on every discoveredLinks row whose Link equals this exact text; an
   * error is printed.
   */
  public synchronized void setLinkasTorrent(Link link) {
    String linkStr = link.getLink();
    try {
      this.sql = "update crawler.discoveredLinks set type = 'Torrent' where Link = ?";       
      PreparedStatement pStmt = this.conn.prepareStatement(sql);
      pStmt.setString(1, linkStr);
      stmt = pStmt;
      pStmt.executeUpdate();       
     } catch (SQLException ex) {
      ex.printStackTrace();
    }
    finally {      
      closeStatement(this.stmt);
      this.stmt = null;
      this.rs = null;
    }
  }

  /**
   * Returns true once the insert has run; any SQLException, including one for a duplicate, is
   * printed and gives false.
   */
  public boolean insertSafeLink(String link) {
    try {
      this.sql = "insert into crawler.safelist(Link) values (?)";
      PreparedStatement pStmt = this.conn.prepareStatement(sql);
      pStmt.setString(1, link);
      stmt = pStmt;
      pStmt.executeUpdate();
      return true;
    } catch (SQLException ex) {
      ex.printStackTrace();
      return false;
    }
    finally {
    	closeStatement(this.stmt);
    	this.stmt = null;      
    }
  }
  
  public boolean insertCrawlLink(String link) {
    try {
      // The next ID is max(id) + 1, so an empty table yields 1; a failure of this query also
      // returns false, and a new crawl link always starts unvisited.
      int id = getMinMaxValue("max(id)", "crawler.links",null) + 1;
      this.sql = "insert into crawler.links(ID,Link,Visited) values (?,?,?)";
      PreparedStatement pStmt = this.conn.prepareStatement(sql);
      pStmt.setInt(1, id);
      pStmt.setString(2, link);
      pStmt.setInt(3, 0);
      stmt = pStmt;
      pStmt.executeUpdate();
      return true;
    }
    catch (SQLException ex) {
      ex.printStackTrace();
      return false;
    }
    finally {
      closeStatement(this.stmt);
      this.stmt = null;
    }
  }
  
  /**
   * The row's ID is not supplied here: the stored ID comes from the table. Any SQLException,
   * including a duplicate, returns false.
   */
  public synchronized boolean insertLink(Link link) {    
    String linkStr = link.getLink();
    int visited = 0;
    long parentId = link.getParentId();
    String type = link.getType();
    // The visited flag is stored as 1 or 0.
    if(link.getVisited()) {
      visited = 1;    
    }
    else {
      visited = 0;
    }
    try {      
      this.sql = "insert into crawler.discoveredlinks(Link, Visited, ParentId, Type) values(?,?,?,?)";
      PreparedStatement pStmt = this.conn.prepareStatement(sql);
      pStmt.setString(1, linkStr);
      pStmt.setInt(2, visited);
      pStmt.setLong(3, parentId);
      pStmt.setString(4, type);
      stmt = pStmt;
      pStmt.executeUpdate();       
    } catch (SQLException ex) {
      return false;
    }
    finally {      
      closeStatement(this.stmt);
      this.stmt = null;
      
    }
    return true;    
  }
  
  /**
   * Lists the seed links in crawler.links; each becomes a Link with parent 0 and type "Web Page".
   * Returns null if the query fails.
   */
  public ArrayList getMainLinks() {
	  ArrayList links = new ArrayList();
	  Link link = null;
	  this.sql = "select link, id, visited from crawler.links";
	  boolean visited = false;
	    try {
	      this.stmt = this.conn.createStatement();
	      rs = stmt.executeQuery(sql);
	      
        while (rs.next()) {
          // The flag is reassigned on every row so that the previous row's value never carries
          // over.
          if(rs.getInt(3) == 1)
          visited = true;
          else
          visited = false;        
          link = new Link(rs.getString(1), rs.getLong(2), visited, 0L, "Web Page");
          links.add(link);
        }
	    }
	    catch(SQLException ex) {
	      return null;
	    }
	    finally {
	        try {
	          if(this.stmt != null)
	            this.stmt.close();
	          if(this.rs != null)
	            this.rs.close();
	        } catch (SQLException e) {          
	          System.out.println(e.getMessage());
	        }	      
	      }    
	    return links; 
  }
  
  /**
   * Removes every row from discoveredlinks; a failure is printed.
   */
  public void deleteLinks() {
    this.sql = "TRUNCATE TABLE crawler.discoveredlinks";  
    try {
      stmt = this.conn.createStatement();
      stmt.executeUpdate(sql);
         
    } catch (SQLException ex) {      
      System.err.println(ex.getMessage());
    }
    finally {
      closeStatement(this.stmt);
      this.stmt = null;
    }
  }
  
  /**
   * Deletes crawl-list rows whose link equals this exact text; a failure is printed.
   */
  public void deleteCrawlLink(String link) {
    this.sql = "delete from crawler.links where link = ?";
    try {
      PreparedStatement pStmt = this.conn.prepareStatement(sql);
      pStmt.setString(1, link);
      stmt = pStmt;
      pStmt.executeUpdate();         
    } catch (SQLException ex) {      
      System.err.println(ex.getMessage());
    }
    finally {
      closeStatement(this.stmt);
      this.stmt = null;
    }
  }
  /**
   * Deletes safe-list rows whose link equals this exact text; a failure is printed.
   */
  public void deleteSafeLink(String link) {   
    this.sql = "delete from crawler.safelist where link = ?";
    try {
      PreparedStatement pStmt = this.conn.prepareStatement(sql);
      pStmt.setString(1, link);
      stmt = pStmt;
      pStmt.executeUpdate();         
    } catch (SQLException ex) {      
      System.err.println(ex.getMessage());
    }
    finally {
      closeStatement(this.stmt);
      this.stmt = null;
    }
  }
  
  
  /**
   * Deletes discovered-link rows that match the Link's text; a failure is printed.
   */
  public void deleteLink(Link link) {
    String linkStr = link.getLink();
    this.sql = "delete from crawler.discoveredlinks where link = ?";
    try {
      PreparedStatement pStmt = this.conn.prepareStatement(sql);
      pStmt.setString(1, linkStr);
      stmt = pStmt;
      pStmt.executeUpdate();         
    } catch (SQLException ex) {      
      System.err.println(ex.getMessage());
    }
    finally {
      closeStatement(this.stmt);
      this.stmt = null;
    }
  }

  /**
   * Builds the ID into quoted text, so id 42 with status true gives "set visited = '1' where id =
   * '42'". Returns true once the update has run, even when no row matched.
   */
  public boolean setVisited(boolean status, int id) {    
    if(status) {
      this.sql = "update crawler.discoveredlinks set visited = '1' where id = '"+id+"'";
    }
    else {
      this.sql = "update crawler.discoveredlinks set visited = '0' where id = '"+id+"'";
    }
    try {
      this.stmt = this.conn.createStatement();
      stmt.executeUpdate(sql);
    } catch (SQLException ex) {
    	System.err.println(ex.getMessage());
      return false;
    }
    finally {
    	closeStatement(this.stmt);
    	this.stmt = null;
    }
    return true;    
  }

  /**
   * Runs the caller's complete statement text with executeUpdate, so the caller supplies the table
   * and the condition.
   */
  public void deleteRecord(String sql) {
    this.sql = sql;
    try {
      stmt = this.conn.createStatement();
      stmt.executeUpdate(sql);         
    } catch (SQLException ex) {      
      System.err.println(ex.getMessage());
    }
    finally {
      closeStatement(this.stmt);
      this.stmt = null;
    }
  }
  
  /**
   * Closes the statement, and with it its result set; a failure is printed.
   */
  private void closeStatement(Statement statement) {
    try {
      if(statement != null)
        statement.close();
    } catch (SQLException ex) {
      System.err.println(ex.getMessage());
    }
  }

  /**
   * Closes the connection; the DBCrawler is of no further use.
   */
  public void close() {
    try {
      this.conn.close();
    } catch (SQLException ex) {
      System.err.println(ex.getMessage());
    }
  }

  /**
   * Builds "select <minMax> as minmax from <table>", adding " where <where>" when where is not
   * null; for example "max(id)" on crawler.links gives "select max(id) as minmax from
   * crawler.links". An aggregate with no grouping returns one row, and a NULL max from an empty
   * table is read as 0. An SQLException reaches the caller after the finally block closes the
   * statement.
   */
  public synchronized int getMinMaxValue(String minMax, String table, String where) throws SQLException{   
    int result = 0;
    
    if(where == null)
    this.sql = "select " + minMax + " as minmax from " + table;
    else
      this.sql = "select " + minMax + " as minmax from " + table + " where " + where;
    
    try {
      stmt = this.conn.createStatement();
      rs = stmt.executeQuery(sql);
      rs.next();
      result = rs.getInt("minmax");
    }
    finally {
      closeStatement(this.stmt);
      this.rs = null;
      this.stmt = null;
    }
    return result;
  } 
  
  /**
   * Counts the rows in discoveredLinks; returns 0 if the query fails before a row is read.
   */
  public int getLinkCount() {
    int count = 0;
    this.sql = "select count(id) as cnt from crawler.discoveredLinks";
    try {
      stmt = this.conn.createStatement();
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        count = rs.getInt("cnt");
      }
      
    }
    catch(SQLException ex) {
      return count;
    }
    finally {
      closeStatement(this.stmt);
      this.stmt = null;
    }
    return count;
  }

  /**
   * On failure, returns the links read so far, which may be none, rather than null.
   */
  public ArrayList<String> getSafeList() {
    ArrayList<String> safeList = new ArrayList<>();
    this.sql = "select link from crawler.safelist";    
    try {
      stmt = this.conn.createStatement();
      rs = stmt.executeQuery(sql);      
      while(rs.next()) {        
        safeList.add(rs.getString("link"));
      }
    }
    catch(SQLException ex) {
      return safeList;      
    }
    finally {
      closeStatement(this.stmt);
      this.stmt = null;
      this.rs = null;
    }
      return safeList;
  }
  
  /**
   * As with the safe list, a failure returns the part of the list read so far.
   */
  public ArrayList<String> getCrawlList() {
	    ArrayList<String> crawlList = new ArrayList<>();
	    this.sql = "select link from crawler.links";    
	    try {
	      stmt = this.conn.createStatement();
	      rs = stmt.executeQuery(sql);
	      
	      while(rs.next()) {
	        crawlList.add(rs.getString("link"));
	      }
	    }
	    catch(SQLException ex) {
	      return crawlList;      
	    }
	    finally {
	      closeStatement(this.stmt);
	      this.stmt = null;
	      this.rs = null;
	    }
	      return crawlList;
	  }

  /**
   * Counts discovered links whose visited column is 1.
   */
  public int getVisitedCount() {    
    int count = 0;
    this.sql = "select count(id) as cnt from crawler.discoveredLinks where visited = '1'";
    try {
      stmt = this.conn.createStatement();
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        count = rs.getInt("cnt");
      }
      
    }
    catch(SQLException ex) {
      return count;
    }
    finally {
      closeStatement(this.stmt);
      this.rs = null;
      this.stmt = null;
      
    }
    return count;
  }
  /**
   * Counts the rows in crawler.torrents, or 0 if the query fails.
   */
  public int getTorrentCount() {    
    int count = 0;
    this.sql = "select count(id) as cnt from crawler.torrents";
    try {
      stmt = this.conn.createStatement();
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        count = rs.getInt("cnt");
      }      
    }
    catch(SQLException ex) {
      return count;
    }
    finally {
      closeStatement(this.stmt);
      this.stmt = null;
      this.rs = null;
    }
    return count;
  }

  /**
   * Loads every discovered link with its parent and type; unlike getSafeList, a failure returns
   * null.
   */
  public ArrayList getLinks() {
    boolean visited = false;
    ArrayList<Link> links = new ArrayList<>();
    this.sql = "select Link, ID, visited,parentid, type from crawler.discoveredLinks";
    try {
      stmt = this.conn.createStatement();
      rs = stmt.executeQuery(sql);
      while(rs.next()) {
        if(rs.getInt("visited") == 1) {
          visited = true;
        }
        else {
          visited = false;
        }
        Link link = new Link(rs.getString("link"),rs.getLong("ID"),visited, rs.getLong("parentId"), rs.getString("type"));
        links.add(link);
      }
    }
    catch(SQLException ex) {
      return null;
    }    
    finally {
      closeStatement(this.stmt);
      this.rs = null;
      this.stmt = null;
    }
    return links;
  }

  /**
   * True when some safe-list row's Link equals host exactly; an SQLException reaches the caller.
   */
  public boolean isSafe(String host) throws SQLException {    
    try {
      this.sql = "select Link from crawler.safelist where link = ?";
      PreparedStatement pStmt = conn.prepareStatement(sql);
      pStmt.setString(1, host);
      this.stmt = pStmt;
      this.rs = pStmt.executeQuery();
      if(!rs.next()) {      
        return false;
      }
      else
        return true;
      }
      finally {
    	  closeStatement(this.stmt);
    	  this.stmt = null;
    	  this.rs = null;
      }      
  }

  /**
   * Returns null when no row has this ID. ID and ParentId are read as int and widened to the Link
   * constructor's parameters.
   */
  public Link getLink(int id) throws SQLException {
    try {
      Link retLink = null;
      this.sql = "select Link, ID, visited, ParentId, type from crawler.discoveredLinks where ID = '"+id+"'";
      this.stmt = conn.createStatement();
      this.rs = stmt.executeQuery(sql);
      boolean visited = false;
      if(rs.next()) {
        if(rs.getInt("visited") == 0)
          visited = false;
        else
          visited = true;
        retLink = new Link(rs.getString("Link"), rs.getInt("ID"), visited, rs.getInt("ParentId"), rs.getString("Type"));
        }      
      return retLink;
    }
    finally {
      closeStatement(this.stmt);
      this.stmt = null;
      this.rs = null;
    }
  }
  
}
