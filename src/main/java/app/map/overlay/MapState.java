/*
 * Only a container for the nested RotationState, which holds one orientation value.
 */
package app.map.overlay;

public class MapState {

	/** orientation below 0 means tile rows run upward, so MapAnimator flips its y offset. */
	public static class RotationState {
		public int orientation = 1;
	}
}
