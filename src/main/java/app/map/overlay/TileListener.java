/*
 * Holds one overlay and asks its map view to redraw, from any thread, on each call.
 */
package app.map.overlay;

/** Redraws the map of a TileOverlay when a tile has arrived. */
public class TileListener {

	public final TileOverlay overlay;

	public TileListener(TileOverlay overlay) {
		this.overlay = overlay;
	}

	public void onTileLoaded() {
		overlay.mapView.postInvalidate();
	}
}
