package app.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Plain marker data. It starts hidden, unselected, at 0,0, with all bounds null.
 */
public class MapMarker {

	public String label = "";	
	public double latitude = 0.0;
	public double longitude = 0.0;
	public Bitmap icon = null;
	public int type = 2;	
	public boolean visible = false;	
	public boolean selected = false;
	public Rect iconBounds = null; 
	public Rect touchBounds = null;
	public Rect labelBounds = null;	
	/** Anchor as fractions of the icon's width and height; 0 means its centre. */
	public float u = 0;
	public float v = 0;
}
