/*
 * Holds a path's point lists and its drawing style: a blue stroke, fully opaque, ten units wide in
 * both strokeWidth and width.
 */
package app.map.overlay;

import android.graphics.Color;

import java.util.ArrayList;

/** A line on the map through its points, with the pass points marked along it. */
public class PathData {

	public ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	public ArrayList<GeoPoint> lines = new ArrayList<GeoPoint>();
	public ArrayList<GeoPoint> passPoints = new ArrayList<GeoPoint>();
	public int color = Color.rgb(0, 90, 255);
	public int alpha = 255;
	public float strokeWidth = 10;
	public int width = 10;
}
