/*
 * Mutable pair of a map coordinate and an integer level.
 */
package app.map.overlay;

public class CoordLevel {
	public GeoPoint coord;
	public int level;
	
	public CoordLevel(GeoPoint coord, int level){
		this.coord = coord;
		this.level = level;
	}
}
