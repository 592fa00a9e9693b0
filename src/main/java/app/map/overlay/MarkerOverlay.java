/*
 * Draws a shared icon at each marker record and finds the markers near a screen point. Both work
 * on the markers list under its own lock and parse each record's latitude and longitude strings.
 * attachTo has to run first, since it supplies the view and the display density.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;

public class MarkerOverlay implements MapOverlay {
	public ArrayList<CallRecord> markers = new ArrayList<CallRecord>();
	public MapView view = null;
	
	public DisplayMetrics metrics = null;
	public boolean visible = true;

	@Override
	public void draw(Canvas canvas, RectF tbound, boolean readyToDraw) {
		// Holding the list lock keeps the markers from changing while they are drawn.
		synchronized (markers) {
			for (int i = 0; i < markers.size(); i++) {
				Bitmap icon = view.getDefaultIcon();
				try {
					// When visible, each icon is drawn on a canvas rotated against the map's
					// rotation about the view center, so it stays upright. Otherwise it is drawn
					// unrotated at the projected point.
					if (visible) {
						int px = view.toPixelX(Double.parseDouble(markers.get(i).latitude), Double.parseDouble(markers.get(i).longitude));
						int py = view.toPixelYFromLat(Double.parseDouble(markers.get(i).latitude), Double.parseDouble(markers.get(i).longitude));
						canvas.save();
						canvas.rotate(-1 * view.getRotateData(), view.getCenterPointX(), view.getCenterPointY());
						// Bottom-centers the icon, so its lower middle sits on (px, py).
						canvas.translate(px - icon.getWidth() / 2, py - icon.getHeight());
						canvas.drawBitmap(icon, 0, 0, null);
						canvas.restore();
					} else {
						int px = view.toPixelXFromLon(Double.parseDouble(markers.get(i).longitude), Double.parseDouble(markers.get(i).latitude));
						int py = view.toPixelY(Double.parseDouble(markers.get(i).longitude), Double.parseDouble(markers.get(i).latitude));
						canvas.drawBitmap(icon, px - icon.getWidth() / 2, py - icon.getHeight(), null);
					}
				} catch (Exception e) {}
			}
		}
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void attachTo(MapView view) {
		this.view = view;
		metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
	}

	public ArrayList<CallRecord> nearbyMarkers = new ArrayList<CallRecord>();

	/**
	 * Collects the markers within 15 dp of the point. It clears, refills and returns the same
	 * nearbyMarkers list on every call.
	 */
	public ArrayList<CallRecord> findMarkersNear(PointF point) {
		nearbyMarkers.clear();
		synchronized (markers) {
			if (markers.size() > 0) {
				// E.g. a density of 2 gives a box reaching 30 pixels each way from the point.
				float defaultDiff = metrics.density * 15;
				for (int i = 0; i < markers.size(); i++) {
					int px, py;
					// As in draw, a marker whose coordinates don't parse is skipped.
					try {
						px = view.toPixelX(Double.parseDouble(markers.get(i).latitude), Double.parseDouble(markers.get(i).longitude));
						py = view.toPixelYFromLat(Double.parseDouble(markers.get(i).latitude), Double.parseDouble(markers.get(i).longitude));
					} catch (Exception e) {
						continue;
					}
					
					int diffX = px - (int)point.x;
					int diffY = py - (int)point.y;
					if ((Math.abs(diffX) <= defaultDiff) && (Math.abs(diffY) <= defaultDiff)) {
						// Shrinks the box to this marker's distance, so a later marker is added
						// only if it is at least as close.
						defaultDiff = Math.max(Math.abs(diffX), Math.abs(diffY));
						nearbyMarkers.add(markers.get(i));
					}
				}
			}
		}
		return nearbyMarkers;
	}
}
