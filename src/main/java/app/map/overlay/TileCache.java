/*
 * Fetches map tiles by URL and keeps them in an access-ordered LinkedHashMap, so the least
 * recently read tile is dropped once capacity is passed. fetchTile returns a kept tile at once, or
 * submits a download to the executor's pool and records its Future in loading. The worker stores
 * the result and tells the executor's listeners. Both maps are guarded by this object's monitor,
 * and the downloads themselves run outside it.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Tiles in memory, keyed by their URL. A missing tile is downloaded on the executor's pool; when it
 * arrives it is kept (the least recently used beyond capacity are dropped) and the executor's
 * listeners redraw the map.
 */
public class TileCache {

	public final TileExecutor executor;
	public int capacity = TmapSession.tileCacheSize;
	/**
	 * Access order (the true argument) moves a tile to the newest end on every get, which is why
	 * even getBitmap is synchronized.
	 */
	public final LinkedHashMap<String, Bitmap> tiles = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Checked after each put: with capacity 200, the 201st tile evicts the least recently
			// used one.
			return size() > capacity;
		}
	};
	public final HashMap<String, Future<?>> loading = new HashMap<String, Future<?>>();

	public TileCache(Context context, String packageName, TileExecutor executor) {
		this.executor = executor;
	}

	/** The tile URL of the source with {z}, {x} and {y} filled in; y as TileOverlay counts it. */
	public String tileKey(MapSource source, int x, int y, int zoom) {
		String url = ((MapConfigStore.MapConfigImpl) source).tileUrl;
		// Plain text replacement: a template "/{z}/{x}/{y}" with zoom 7, x 109, y 49 gives
		// "/7/109/49"; no template means no key.
		return url == null ? null : url.replace("{z}", "" + zoom).replace("{x}", "" + x).replace("{y}", "" + y);
	}

	public synchronized Bitmap getBitmap(String key) {
		return key == null ? null : tiles.get(key);
	}

	/** The tile if it is kept; otherwise its download is queued (once) and null is returned. */
	public synchronized Bitmap fetchTile(TileListener listener, MapSource source, int x, int y, int zoom, boolean queue) {
		final String key = tileKey(source, x, y, zoom);
		Bitmap bitmap = getBitmap(key);
		// No download is queued when the tile is kept, the source has no URL, the same key is
		// already loading, or the pool has been shut down.
		if (bitmap != null || key == null || loading.containsKey(key) || executor.pool.isShutdown()) {
			return bitmap;
		}
		loading.put(key, executor.pool.submit(new Runnable() {
			public void run() {
				Bitmap tile = download(key);
				synchronized (TileCache.this) {
					loading.remove(key);
					if (tile != null) {
						tiles.put(key, tile);
					}
				}
				// A failed download notifies nobody and leaves the key out of loading, so the next
				// draw asks for it again.
				if (tile != null) {
					for (TileListener l : executor.listeners) {
						l.onTileLoaded();
					}
				}
			}
		}));
		return null;
	}

	public Bitmap fetchTileFull(TileListener listener, MapSource source, int x, int y, int zoom, boolean queue, boolean a, boolean b) {
		return fetchTile(listener, source, x, y, zoom, queue);
	}

	/** The decoded image at url, or null when it cannot be had. */
	public Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Stops the downloads that have not finished. */
	public synchronized void cancelAll() {
		for (Future<?> f : loading.values()) {
			f.cancel(true);
		}
		loading.clear();
	}

	/** Frees every kept tile. */
	public synchronized void recycleAll() {
		Iterator<Bitmap> it = tiles.values().iterator();
		while (it.hasNext()) {
			it.next().recycle();
			it.remove();
		}
	}
}
