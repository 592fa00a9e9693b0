package app.map.overlay;

public class ProjectionHelper {
	
	public double easting;
	public double northing;
	
	// meridian arc length as a series in the latitude, with precomputed coefficients
	public double meridianArcLength(double radians)
	{
		// Expects latitude in radians, so convert degrees with toRadians first. An input of 0
		// gives 0.
		double t = 1.005037306048555 * radians - Math.sin(2.0 * radians) * 0.00252392462015;

		return (Math.sin(4.0 * radians) * 2.64094670775e-06 + t - Math.sin(radians * 6.0) * 3.4388869999999998e-09) * 6.3348320325206015E06;
	}
	
	/**
	 * Converts degrees to radians, e.g. 180 gives π.
	 */
	public double toRadians(double deg)
	{
		double rad = deg * Math.PI / 180.0;

		return (rad);
	}
}
