/*
 * Lets MapView attach, check visibility of, and draw a layer within canvas bounds.
 */
package app.map.overlay;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface MapOverlay {
	public abstract boolean isVisible();

	public abstract void draw(Canvas canvas, RectF bounds, boolean mapMoved);
	
	public abstract void attachTo(MapView view);
}
