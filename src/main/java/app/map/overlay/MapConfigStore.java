/*
 * Keeps one static tile URL template and copies it into a new settings object on each create call.
 */
package app.map.overlay;

/** Makes the map settings from the tile URL set last. */
public class MapConfigStore {

	public static String tileUrl;

	public static void setTileUrl(String url) {
		tileUrl = url;
	}

	/** Zoom 6 to 19, 512 px tiles with rows counted downward (direction 1), from tileUrl. */
	public static MapConfigImpl create() {
		MapConfigImpl config = new MapConfigImpl();
		// The URL is copied now, so a later setTileUrl does not change configs already made.
		config.tileUrl = tileUrl;
		return config;
	}

	public static class MapConfigImpl extends RotationHolder.RotationState implements MapConfig, MapSource {
		public TmapSession core = new TmapSession();
		public String tileUrl;
		public int minZoom = 6;
		public int maxZoom = 19;
		public int tileSize = 512;
		public int direction = 1;
	}
}
