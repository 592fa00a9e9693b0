/*
 * Keeps a copy-on-write listener list, so tile threads can iterate it while others add or remove
 * listeners.
 */
package app.map.overlay;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners when a tile has arrived. */
public class TileSource {

	public final CopyOnWriteArrayList<TileListener> listeners = new CopyOnWriteArrayList<TileListener>();

	/** Called before each pass over the tiles; a source with a queue drops what was cancelled. */
	public void refresh() {
	}
}
