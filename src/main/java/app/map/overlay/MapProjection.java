/*
 * Converts between degrees and fractional tile coordinates in both directions; each pair of
 * methods is the other's inverse.
 */
package app.map.overlay;

/**
 * Web Mercator in tile units: at zoom z the world is 2^z tiles wide, x counted east from
 * longitude -180 and y counted south from the top edge.
 */
public class MapProjection {

	/** Tiles are drawn only while this is true; MapView sets it once its map settings exist. */
	public static boolean enabled = false;

	public double lonToPixelX(double zoom, double lon) {
		// Worked case: at zoom 1, longitude 90 gives (270 / 360) * 2 = 1.5, the middle of the
		// second tile column.
		return (lon + 180.0) / 360.0 * Math.pow(2.0, zoom);
	}

	public double latToPixelY(double zoom, double lat) {
		double rad = Math.toRadians(lat);
		// Latitude 0 gives half the world height, 0.5 * 2^zoom.
		return (1.0 - Math.log(Math.tan(rad) + 1.0 / Math.cos(rad)) / Math.PI) / 2.0 * Math.pow(2.0, zoom);
	}

	public double pixelXToLon(double zoom, double x) {
		return x / Math.pow(2.0, zoom) * 360.0 - 180.0;
	}

	public double pixelYToLat(double zoom, double y) {
		double n = Math.PI - 2.0 * Math.PI * y / Math.pow(2.0, zoom);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}
}
