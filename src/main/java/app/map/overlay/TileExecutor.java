/*
 * Runs tile downloads on a fixed pool of four daemon threads named MapTile, with an unbounded
 * queue. Pending downloads never block a submitter and never keep the process alive.
 */
package app.map.overlay;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** A TileSource whose downloads run on four background threads. */
public class TileExecutor extends TileSource {

	public final ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "MapTile");
					t.setDaemon(true);
					return t;
				}
			});

	@Override
	public void refresh() {
		// purge drops tasks whose Futures were cancelled but are still waiting in the queue.
		pool.purge();
	}
}
