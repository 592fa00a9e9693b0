/*
 * Four text fields with no behaviour; all start null and stay null when no label is found.
 */
package app.map.overlay;

/**
 * What a reverse-label lookup hands to MapView.ReverseLabelClickListener: the label the service
 * gives for the point (the last, if it gives several), as text, latitude and longitude in decimal
 * degrees; none gives nulls.
 */
public class ReverseLabelResult {
	public String id;
	public String latitude;
	public String longitude;
	public String name;
}
