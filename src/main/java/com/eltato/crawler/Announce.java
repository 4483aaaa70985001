/*
 * Announce holds one tracker URL with its seed, peer and downloaded counts, and can be serialized.
 * Equality and hashing use only the URL and ignore its case, so two objects with different counts
 * are still equal when their URLs match. The getters and setters read and replace single fields
 * with no checks.
 */
package com.eltato.crawler;

import java.io.Serializable;

public class Announce implements Serializable
{
	private int seeds;
	private int peers;
	private int downloaded;
	private String announceURL;

	public Announce()
	{
		// The default instance has a null URL, equal only to another null URL.
		this(null,0,0,0);
	}
	
	public Announce(String announceURL, int seeds, int peers,int downloaded)
	{
		this.announceURL=announceURL;
		this.seeds=seeds;
		this.peers=peers;
		this.downloaded=downloaded;
	}
	
	public String getAnnounceURL()
	{
		return announceURL;
	}

	public void setAnnounceURL(String announceURL)
	{
		this.announceURL = announceURL;
	}

	public int getSeeds()
	{
		return seeds;
	}

	public void setSeeds(int seeds)
	{
		this.seeds = seeds;
	}

	public int getPeers()
	{
		return peers;
	}

	public void setPeers(int peers)
	{
		this.peers = peers;
	}

	public int getDownloaded()
	{
		return downloaded;
	}

	public void setDownloaded(int downloaded)
	{
		this.downloaded = downloaded;
	}
	
        @Override
	public String toString()
	{
		// Example: URL "u" with counts 1, 2, 3 gives "A:u, S:1, P:2, D:3".
		return "A:"+announceURL+", S:"+seeds+", P:"+peers+", D:"+downloaded;
	}
        
        @Override
        public boolean equals(Object aAnnounce)
        {
            boolean status=false;
            // Null or any other type leaves status false.
            if(aAnnounce instanceof Announce)
            {
                String str1= ((Announce) aAnnounce).getAnnounceURL();
                String str2= this.getAnnounceURL();
                if(str2 == null ? str1 == null : str2.equalsIgnoreCase(str1))
                    status= true;
                else
                    status=false;
            }
            return status;
        }

        @Override
        public int hashCode()
        {
            int hash = 3;
            // Hashes the URL in lower case, as equals ignores case.
            hash = 97 * hash + (this.announceURL != null ? this.announceURL.toLowerCase().hashCode() : 0);
            return hash;
        }
}
