/*
 * Only a container for RotationState, which adds tile count and maximum level fields.
 */
package app.map.overlay;

public class RotationHolder {

	/** tileCount 0 draws no tile grid; maxLevel is the last zoom whose tiles may stand in scaled up. */
	public static class RotationState extends MapState.RotationState {
		public int tileCount = 1;
		public int maxLevel = 19;
	}
}
