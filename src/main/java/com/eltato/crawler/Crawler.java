package com.eltato.crawler;

import com.eltato.net.BitMessage;
import com.eltato.net.Protocol;
import com.eltato.net.ServerProtocol;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Crawler Class, which is responsible for visiting the webpages. It picks each
 * unvisited link from the discoveredlinks table, visits it and reports it
 * through the server protocol.
 */
public class Crawler extends Thread
{
	// Link currently being processed
	private Link link;
	// Criterion status informs us about loop condition so that it can terminate
	// itself safely
	private volatile boolean status;
	private Page page;
        /**
         * Shared by every Crawler; each new instance replaces it for all threads.
         */
        private static DBCrawler db= null;
        private ServerProtocol protocol= null;
        /**
         * Also shared across instances and replaced by each constructor call.
         */
        private static URLProcessor up= null;

	// Constructor.
	public Crawler()
	{
            this(new ServerProtocol());
	}

        public Crawler(ServerProtocol protocol)
        {
            this.db = new DBCrawler();
            this.up = new URLProcessor();
            this.status=false;
            this.page= new Page();
            this.protocol= protocol;
        }

        /**
         * Resets the link table to just the main links, then starts a daemon cleaner that will not
         * keep the JVM alive.
         */
        public void CrawlerInit()
        {
            ArrayList mainLinks= db.getMainLinks();
            // Runs after the main links are read; deleting first would lose them.
            db.deleteLinks();
            for(int i=0; i < mainLinks.size(); i++)
            {
                db.insertLink((Link)mainLinks.get(i));
            }
            
            ResourceCleaner daemon= new ResourceCleaner(protocol, db);
            daemon.setDaemon(true);
            daemon.start();
        }
        
	/**
	 * Fetches the next unvisited safe link and marks it as visited. Unsafe
	 * links are deleted; returns null when no further link is available.
	 */
        private static synchronized Link getNext()
        {
            // Holds the id of the last unsafe link deleted; if the next minimum id is the same,
            // the delete did not take effect and the loop stops instead of spinning.
            int previous= 0;
            boolean nextStatus= false;
            int id= 0;
            Link nextLink= null;
            // Keeps skipping unsafe links until one is usable, none remain, or the database
            // repeats an id.
            while(!nextStatus)
            {
                try {
                    id= db.getMinMaxValue("min(id)", "crawler.discoveredlinks", "visited = '0'");
                    if(previous == id)
                    {
                        System.err.println("Couldn't get the next link from DB");
                        return null;
                    }
                    // An id of 0 means no unvisited link is left.
                    if(id == 0)
                    {
                        System.out.println("ID = 0");
                        return null;
                    }
                    nextLink= db.getLink(id);
                    if(nextLink == null)
                        System.err.println("Link is null");
                    if(!up.isSafeLink(nextLink, db))
                    {
                        db.deleteLink(nextLink);
                        System.err.println("Not safe :"+nextLink);
                        previous= id;
                        continue;
                    }
                    // Marks the link visited while holding the lock, so two crawlers cannot both
                    // claim it.
                    db.setVisited(true, id);
                    System.out.println("Next Link = "+nextLink );
                    return nextLink;
                } catch (SQLException ex) {
                    System.err.println(id+":"+Thread.currentThread().getName()+" Encountered SQLException in Crawler.getNext()");
                    System.err.println("Sleeping for 500 millisec then trying again");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex1) {
                        Thread.currentThread().interrupt();
                        ex1.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * This method sets the criteria for the crawler to leave itself
         * @param status the condition as the crawler asks itself whether it should
         * terminate itself or not
         */
        public void setStatus(boolean status)
        {
            this.status= status;
        }

        public boolean getStatus()
        {
            return this.status;
        }

	/**
	 * Crawls links until the status is set or no further link is available.
	 * 
	 */
	public void run()
	{
            // The status flag is only checked between links, so stopping takes effect after the
            // current link is finished.
            while(!status) {
                link= getNext();
                if(link == null) {
                    break;
                }
                if(link.getVisited())
                {
                    System.err.println("Link already visited : "+link);
                    continue;
                }
                if(page.isTorrent(link))
                {
                    // Torrents are handed to a separate thread, so the crawl goes on without
                    // waiting for them.
                    link.setVisited(true);
                    link.setType("Torrent");
                    db.setLinkasTorrent(link);
                    TorrentProcessor tp = new TorrentProcessor(link.getLink(), protocol);
                    tp.start();
                }
                else if(page.isWebPage(link)) {
                    link.setType("Web Page");
                    ArrayList linkSet = up.retrieveLinks(link);
                    Iterator it= linkSet.iterator();
                    while(it.hasNext())
                    {
                        // Found links are stored as unvisited with the current link as their
                        // parent.
                        Link l= new Link((String)it.next(), 0, false, link.getId(), "Web Page");
                        try
                        {
                            if(up.isSafeLink(l, db))
                                db.insertLink(l);
                        }catch (SQLException ex)
                        {
                            System.err.println("Exception in :"+Thread.currentThread().getName()+" : Link = "+l);
                        }
                    }
                }
                else {
                    link.setType("Unknown");
                    // Unknown links are stored through the same call as torrents, with their type
                    // set to "Unknown".
                    db.setLinkasTorrent(link);
                    System.out.println(link.getLink()+ "Neither a Torrent Nor a Webpage");
                }

                // GET_LINK reports the processed link; STATUS carries the running totals
                // and a timestamp.
                protocol.send(new BitMessage(Protocol.GET_LINK,link));
                int totalLinks= db.getLinkCount();
                int totalTorrents= db.getTorrentCount();
                Calendar c= Calendar.getInstance();
                SimpleDateFormat sdf= new SimpleDateFormat("HH:mm:ss");
                protocol.send(new BitMessage(Protocol.STATUS,"Total Links = "+totalLinks+"\n Total Torrents = "+totalTorrents+"TimeStamp = "+sdf.format(c.getTime())));
                System.out.println("Total Links = "+totalLinks+" Total Torrents = "+totalTorrents+" TimeStamp = "+sdf.format(c.getTime()));
            }
        }
}
