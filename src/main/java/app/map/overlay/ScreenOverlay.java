/*
 * Meets MapOverlay by reporting itself visible while drawing nothing and ignoring the view it is
 * attached to.
 */
package app.map.overlay;

import android.graphics.Canvas;
import android.graphics.RectF;

/** A layer fixed to the screen; nothing is put on it. */
public class ScreenOverlay implements MapOverlay {

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void draw(Canvas canvas, RectF bounds, boolean mapMoved) {
	}

	@Override
	public void attachTo(MapView view) {
	}
}
