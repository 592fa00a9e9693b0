/*
 * Implements the three GLSurfaceView.Renderer callbacks with empty bodies, so surface creation,
 * resizing and each frame leave the GL surface untouched.
 */
package app.map.overlay;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the map library's GL renderer, which is not rebuilt: MapView must give its surface a
 * renderer, but the map itself is drawn on a Canvas in onDraw, so this one draws nothing.
 */
public class MapRenderer implements GLSurfaceView.Renderer {

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	/**
	 * Runs on the GL thread for every frame and does nothing.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
	}
}
