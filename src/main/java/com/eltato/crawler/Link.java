package com.eltato.crawler;

import java.io.Serializable;

/**
 * One row of discoveredlinks: the URL, its ID, whether it was visited, the ID of the page it was
 * found on and its type ("Web Page", "Torrent" or "Unknown").
 */
public class Link implements Serializable {
  private String link;
  private long id;
  private boolean visited;
  private long parentId;
  private String type;

  public Link(String link, long id, boolean visited, long parentId, String type) {
    this.link = link;
    this.id = id;
    this.visited = visited;
    this.parentId = parentId;
    this.type = type;
  }

  public String getLink() {
    return link;
  }
  public long getId() {
    return id;
  }
  public boolean getVisited() {
    return visited;
  }
  public void setVisited(boolean visited) {
    this.visited = visited;
  }
  public long getParentId() {
    return parentId;
  }
  public String getType() {
    return type;
  }
  public void setType(String type) {
    this.type = type;
  }

  public String toString() {
    return link;
  }
}
