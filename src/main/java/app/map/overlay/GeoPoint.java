/*
 * Mutable latitude and longitude pair; the constructor takes latitude first, matching the field
 * order.
 */
package app.map.overlay;

/** A point on the map: latitude, then longitude, in degrees. */
public class GeoPoint {

	public double latitude;
	public double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
