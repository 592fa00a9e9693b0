package app.map.overlay;

/** An item kept in MapView.overlayMap and MapView.overlays. */
public class MarkerItem {
}
