package app.map.overlay;

/** What a reverse-label lookup hands to MapView.ReverseLabelClickListener. */
public class ReverseLabelResult {
}
