/*
 * Draws every stored segment as a stroked polyline in insertion order, converting each point to
 * screen pixels through the attached view. One paint is reused for every segment, with only colour
 * and width changed for each.
 */
package app.map.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.LinkedHashMap;
import java.util.Map;

/** Traffic segments, each a PathData stroked in its colour and width. Readers and writers lock on paths. */
public class TrafficOverlay implements MapOverlay {

	public final Map<String, PathData> paths = new LinkedHashMap<String, PathData>();
	public MapView view;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void draw(Canvas canvas, RectF bounds, boolean mapMoved) {
		paint.setStyle(Paint.Style.STROKE);
		// Holding the map's lock for the whole pass keeps writers from changing segments mid-draw.
		synchronized (paths) {
			for (PathData data : paths.values()) {
				Path path = new Path();
				for (int i = 0; i < data.points.size(); i++) {
					GeoPoint p = data.points.get(i);
					float x = view.toPixelXFromLon(p.longitude, p.latitude);
					float y = view.toPixelY(p.longitude, p.latitude);
					// The first point starts the path without a line, and a segment with no points
					// draws nothing.
					if (i == 0) {
						path.moveTo(x, y);
					} else {
						path.lineTo(x, y);
					}
				}
				paint.setColor(data.color);
				paint.setStrokeWidth(data.width);
				canvas.drawPath(path, paint);
			}
		}
	}

	@Override
	public void attachTo(MapView view) {
		this.view = view;
	}
}
