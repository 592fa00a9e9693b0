/*
 * Meets MapOverlay without drawing: it reports itself invisible, draws nothing and ignores the
 * view it is attached to.
 */
package app.map.overlay;

import android.graphics.Canvas;
import android.graphics.RectF;

/** A route layer under the traffic; the drawn route is PathOverlay's, so this one stays empty. */
public class RouteOverlay implements MapOverlay {

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void draw(Canvas canvas, RectF bounds, boolean mapMoved) {
	}

	@Override
	public void attachTo(MapView view) {
	}
}
