/*
 * Runs forever as a thread: about once a minute it asks for garbage collection, prints total and
 * free heap memory in kilobytes to stderr, and sends the same figures to the client as a STATUS
 * message. Any exception is swallowed and the loop goes on; if send throws, the sleep is skipped
 * and the next round starts at once.
 */
package com.eltato.crawler;

import com.eltato.net.BitMessage;
import com.eltato.net.Protocol;
import com.eltato.net.ServerProtocol;

public class ResourceCleaner extends Thread {
	private ServerProtocol protocol;
	private DBCrawler db;
	
	public ResourceCleaner(ServerProtocol protocol, DBCrawler db) {
		this.protocol = protocol;
		this.db = db;
	}
	public void run() {
		while(true) {
			try {
			System.gc();			
			Runtime runtime = Runtime.getRuntime();
			long totalMem = runtime.totalMemory()/1024;
			long freeMem = runtime.freeMemory()/1024;
			System.err.println("Available Memory :" + totalMem);
			System.err.println("Free Memory :" + freeMem);
			this.protocol.send(new BitMessage(Protocol.STATUS,"Total Memory = " + totalMem + ", Free Memory = " + freeMem));			
		sleep(1000 * 60);

		}
		catch(Exception ex) {			
		}
		}
	}
}
