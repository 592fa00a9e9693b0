/*
 * Draws a route on the map: a stroked line through pathData's points, then optional pass, start
 * and end icons. attachTo has to come before draw, since it sets the view and the stroke paint and
 * loads the icons from assets scaled by display density. draw holds the pathData lock for the
 * whole pass. When rotateIcons is set, the icons are drawn upright against the map's rotation.
 */
package app.map.overlay;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.InputStream;

public class PathOverlay implements MapOverlay {
	public MapView mapView;
	
	/**
	 * draw locks on this object for its whole pass.
	 */
	public PathData pathData = new PathData();
	
	/**
	 * An icon left null, for instance when its asset fails to load, is skipped in draw.
	 */
	public Bitmap startIcon;
	public Bitmap endIcon;
	public Bitmap passIcon;
	public boolean rotateIcons = true;
	
	public DisplayMetrics metrics;
	public Context context = null;
	public Paint paint = null;

	/**
	 * Keeps the context so loadIcon can reach its assets.
	 */
	public PathOverlay(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void draw(Canvas canvas, RectF tbound, boolean readyToDraw) {
		synchronized (pathData) {
			// draw the trail
			paint.setColor(pathData.color);
			paint.setAlpha(pathData.alpha);
			paint.setStrokeWidth(pathData.strokeWidth);
			paint.setPathEffect(null);
			Path path = new Path();
			float px;
			float py;
			// The first point starts the path and each later point adds a line segment; with no
			// points, an empty path is drawn.
			for (int z = 0; z < pathData.points.size(); z++) {
				px = mapView.toPixelXFromLon(pathData.points.get(z).longitude, pathData.points.get(z).latitude);
				py = mapView.toPixelY(pathData.points.get(z).longitude, pathData.points.get(z).latitude);
				if (z == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
			}
			canvas.drawPath(path, paint);
			// Index 0 is the pass icon, 1 the start icon and 2 the end icon.
			Bitmap[] bs = new Bitmap[]{
					passIcon, 
					startIcon, 
					endIcon
				};
			int len = pathData.points.size();
			// Icons are drawn only when the route has at least one point, since start and end read
			// its first and last entries. Pass icons come from the separate passPoints list.
			if (len > 0) {
				// Each icon gets its own save, rotation by the negative map rotation about the
				// view center, and restore, so it stays upright.
				if (rotateIcons) {
					if (bs[0] != null) {
						len = pathData.passPoints.size();
						for (int i = 0; i < len; i++) {
							px = mapView.toPixelX(pathData.passPoints.get(i).latitude, pathData.passPoints.get(i).longitude);
							py = mapView.toPixelYFromLat(pathData.passPoints.get(i).latitude, pathData.passPoints.get(i).longitude);
							canvas.save();
							canvas.rotate(-mapView.getRotateData(), mapView.getCenterPointX(), mapView.getCenterPointY());
							// Bottom-centers the icon: a 32x48 icon at (100, 200) is drawn from
							// (84, 152).
							canvas.translate(px - bs[0].getWidth() / 2, py - bs[0].getHeight());
							canvas.drawBitmap(bs[0], 0, 0, null);
							canvas.restore();
						}
					}

					if (bs[1] != null) {
						px = mapView.toPixelX(pathData.points.get(0).latitude, pathData.points.get(0).longitude);
						py = mapView.toPixelYFromLat(pathData.points.get(0).latitude, pathData.points.get(0).longitude);
						canvas.save();
						canvas.rotate(-mapView.getRotateData(), mapView.getCenterPointX(), mapView.getCenterPointY());
						canvas.translate(px - bs[1].getWidth() / 2, py - bs[1].getHeight());
						canvas.drawBitmap(bs[1], 0, 0, null);
						canvas.restore();
					}

					if (bs[2] != null) {
						// The end icon uses the last point, so with a single point the start and
						// end icons land together.
						px = mapView.toPixelX(pathData.points.get(pathData.points.size() - 1).latitude, pathData.points.get(pathData.points.size() - 1).longitude);
						py = mapView.toPixelYFromLat(pathData.points.get(pathData.points.size() - 1).latitude, pathData.points.get(pathData.points.size() - 1).longitude);
						canvas.save();
						canvas.rotate(-mapView.getRotateData(), mapView.getCenterPointX(), mapView.getCenterPointY());
						canvas.translate(px - bs[2].getWidth() / 2, py - bs[2].getHeight());
						canvas.drawBitmap(bs[2], 0, 0, null);
						canvas.restore();
					}
				} else {
					// Without rotation, the icons are drawn straight at the projected point.
					if (bs[0] != null) {
						len = pathData.passPoints.size();
						for (int i = 0; i < len; i++) {
							px = mapView.toPixelX(pathData.passPoints.get(i).latitude, pathData.passPoints.get(i).longitude);
							py = mapView.toPixelYFromLat(pathData.passPoints.get(i).latitude, pathData.passPoints.get(i).longitude);
							canvas.drawBitmap(bs[0], px - bs[0].getWidth() / 2, py - bs[0].getHeight(), null);
						}
					}

					if (bs[1] != null) {
						px = mapView.toPixelXFromLon(pathData.points.get(0).longitude, pathData.points.get(0).latitude);
						py = mapView.toPixelY(pathData.points.get(0).longitude, pathData.points.get(0).latitude);
						canvas.drawBitmap(bs[1], px - bs[1].getWidth() / 2, py - bs[1].getHeight(), null);
					}

					if (bs[2] != null) {
						px = mapView.toPixelXFromLon(pathData.points.get(pathData.points.size() - 1).longitude, pathData.points.get(pathData.points.size() - 1).latitude);
						py = mapView.toPixelY(pathData.points.get(pathData.points.size() - 1).longitude, pathData.points.get(pathData.points.size() - 1).latitude);
						canvas.drawBitmap(bs[2], px - bs[2].getWidth() / 2, py - bs[2].getHeight(), null);
					}
				}
			}
		}
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void attachTo(MapView map) {
		this.mapView = map;
		this.metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)map.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(this.metrics);

		float density = metrics.density;

		// The stroke style makes drawPath draw the route as a line, not a filled shape.
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);

		// Loads start.png, end.png and pass.png from the assets.
		startIcon = loadIcon("start", density);
		endIcon = loadIcon("end", density);
		passIcon = loadIcon("pass", density);
	}

	/**
	 * Opens the name plus ".png", decodes it and scales both sides by scale: density 1.5 turns a
	 * 20x30 image into 30x45. A failed decode returns null. A failure after decoding returns the
	 * unscaled bitmap.
	 */
	public final Bitmap loadIcon(String icon, float scale) {
		AssetManager assetManager = context.getResources().getAssets();
		Bitmap bitmap = null;
		try	{
			InputStream in = assetManager.open(icon + ".png", AssetManager.ACCESS_BUFFER);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), true);
		} catch (Exception ex) {}
		return bitmap;
	}
}
