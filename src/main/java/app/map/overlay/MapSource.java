package app.map.overlay;

/** Where TileOverlay takes its tiles from (see MapConfigStore.MapConfigImpl). */
public interface MapSource {
}
