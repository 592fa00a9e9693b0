/*
 * Draws one bitmap at the view's current location point on each draw call, converting that point's
 * degrees to screen pixels through the attached view.
 */
package app.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/** The current-location icon, centred on the view's location point while iconVisible. */
public class Overlay implements MapOverlay {

	public MapView view;
	public Bitmap icon;
	public boolean sightVisible = false;
	public boolean iconVisible = true;

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void draw(Canvas canvas, RectF bounds, boolean mapMoved) {
		if (iconVisible && icon != null) {
			GeoPoint p = view.getLocationPoint();
			// Subtracting half the icon's width and height puts the bitmap's centre, not its
			// top-left corner, on the point.
			canvas.drawBitmap(icon, view.toPixelXFromLon(p.longitude, p.latitude) - icon.getWidth() / 2,
					view.toPixelY(p.longitude, p.latitude) - icon.getHeight() / 2, null);
		}
	}

	@Override
	public void attachTo(MapView view) {
		// attachTo must come before the first draw, since draw uses view without a check.
		this.view = view;
	}
}
