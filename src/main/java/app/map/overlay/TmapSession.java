/*
 * Holds process-wide map session settings in static fields, with static helpers for distance and
 * coordinate clamping and instance aliases of the MapProjection conversions. The static context
 * must be set before onAuthSuccess runs, since that method passes it to AppKeyStore.getInstance.
 */
package app.map.overlay;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The map service session shared by every MapView: settings read once, the app key and whether it
 * has been accepted, and the projection helpers the view and animator use.
 */
public class TmapSession extends MapProjection {

	public static Context context;
	public static boolean initialized = false;
	public static SharedPreferences prefs;
	/** sdkType "OP": requests carry appKey. */
	public static boolean useAppKey = false;
	/** sdkType "Pickat": requests carry bizAppId. */
	public static boolean useBizAppId = false;
	/** Only a key the service accepted (or no key mode at all) sets this; it gates the traffic layer. */
	public static boolean authorized = false;
	public static String appKey = "";
	/**
	 * Default limit that each new TileCache copies as its capacity.
	 */
	public static int tileCacheSize = 200;

	/** The service accepted appKey: it is kept for the rest of the process. */
	public static void onAuthSuccess() {
		authorized = true;
		AppKeyStore store = AppKeyStore.getInstance(context);
		store.valid = true;
		store.appKey = appKey;
	}

	/** Great-circle distance in metres on a sphere of radius 6,371,000 m. */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine formula: one degree of latitude along a meridian gives 6,371,000 * pi / 180,
		// about 111,195 m.
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Longitude brought into -180..180. */
	public static double rescaleLon(int zoom, double lon) {
		// Loops rather than taking one modulo step, so any overshoot is handled: 190 gives -170,
		// and 540 gives 180.
		while (lon < -180.0) {
			lon += 360.0;
		}
		while (lon > 180.0) {
			lon -= 360.0;
		}
		return lon;
	}

	/** Latitude kept inside the square Mercator world, +-85.0511. */
	public static double rescaleLat(int zoom, double lat) {
		// 85.0511 is the latitude at which Mercator y reaches the top and bottom edges of the
		// square world; 89 becomes 85.0511.
		return Math.max(-85.0511, Math.min(85.0511, lat));
	}

	public static double tileXToLongitude(int zoom, double x) {
		// Builds a throwaway MapProjection because the conversion is an instance method.
		return new MapProjection().pixelXToLon(zoom, x);
	}

	public double lonToTileX(int zoom, double lon) {
		return lonToPixelX(zoom, lon);
	}

	public double latToTileY(int zoom, double lat) {
		return latToPixelY(zoom, lat);
	}

	public double tileXToLon(int zoom, double x) {
		return pixelXToLon(zoom, x);
	}

	public double tileYToLat(int zoom, double y) {
		return pixelYToLat(zoom, y);
	}

	public double toWorldX(double zoom, double lon) {
		return lonToPixelX(zoom, lon);
	}

	public double toWorldY(double zoom, double lat) {
		return latToPixelY(zoom, lat);
	}
}
