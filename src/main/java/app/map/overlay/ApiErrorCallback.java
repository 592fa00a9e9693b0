/*
 * Looks up three MotionEvent methods by reflection when built, and holds the pinch gesture's
 * mutable state. That state covers whether a scale is in progress, the current scale, the starting
 * finger distance and the midpoint between the fingers. It starts at scale 1 with no pinch.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Two-finger pinch state for MapView, which reads the pointers through the MotionEvent methods
 * found here. enabled is false when the platform lacks them.
 */
public class ApiErrorCallback {

	/** The view the pinch scales. */
	public interface Listener {
	}

	public boolean enabled = false;
	public boolean scaling = false;
	public float scale = 1f;
	public float startDistance = 1f;
	public PointF midPoint = new PointF();
	public Listener listener;
	public Method pointerCountMethod;
	public Method xMethod;
	public Method yMethod;

	public ApiErrorCallback(Context context, Listener listener) {
		this.listener = listener;
		try {
			pointerCountMethod = MotionEvent.class.getMethod("getPointerCount");
			xMethod = MotionEvent.class.getMethod("getX", int.class);
			yMethod = MotionEvent.class.getMethod("getY", int.class);
			// Set only after all three lookups succeed; a NoSuchMethodException leaves it false.
			enabled = true;
		} catch (NoSuchMethodException e) {
		}
	}
}
