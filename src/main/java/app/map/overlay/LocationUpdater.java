/*
 * Runs as a loop on whichever thread executes it, and records that thread in a public field.
 */
package app.map.overlay;

import java.util.Date;

/**
 * Re-centers the map on the current location until stop() sets stopped.
 */
public class LocationUpdater implements Runnable{
	public MapView callback = null;
	public volatile Thread thread = null;
	public volatile boolean stopped;
	public Date lastUpdate;
	
	public void stop(){
		stopped = true;
		thread = null;
	}
	
	public void run() {
		this.thread = Thread.currentThread();
		try {			
			while(stopped != true){				
				Thread.sleep(1000);
				// Elapsed time is counted in truncated whole seconds, so 1.9 s counts as 1 and is
				// skipped. Because the constructor sets the timestamp, the first re-center waits
				// at least two seconds.
				long dateDiff = (new Date().getTime() - lastUpdate.getTime()) / 1000;
				if(dateDiff < 2){
					continue;
				}
				
				callback.setCenterGeo(callback.getLocationPoint().longitude, callback.getLocationPoint().latitude);
				lastUpdate = new Date();
			}
		} catch (Exception e) {			
		}
		this.thread = null;
	}
	
	public LocationUpdater(MapView callback)
	{
		super();
		lastUpdate = new Date();
		this.callback = callback;
	}
}
