/*
 * Holds a place's fields as raw text and turns its coordinates into a GeoPoint on demand.
 */
package app.map.overlay;

/**
 * A place: a map service POI, a recent start or arrival, or a region. Every value is text as the
 * service gives it; latitude and longitude are decimal degrees.
 */
public class CallRecord {

	public String name;
	public String latitude;
	public String longitude;
	public String upperAddrName;
	public String middleAddrName;
	public String roadName;
	public String buildingNo1;
	public String buildingNo2;
	public String radius;

	public GeoPoint getPoint() {
		// Double.parseDouble throws on null or non-numeric text, so both coordinates must be set
		// first.
		return new GeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
	}
}
